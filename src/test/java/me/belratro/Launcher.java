/*
 * Prints a text picture of the launcher screen: the title, the action bar tabs with the selected
 * one in brackets, the visible options menu titles, and the texts of the visible views under
 * main_content, depth first.
 */
package me.belratro;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.belratro.activity.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

/**
 * The start (README): does the host's part only. It starts the stand-in server, lets Robolectric
 * create the Application, builds and sets up the launcher activity Main, and prints what the first
 * screen shows. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		// Started before the activity is built, so that the requests it makes have a server to
		// answer them.
		StandInServer.start();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Runs what setup posted to the main looper, so the screen has settled before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		StringBuilder screen = new StringBuilder("\n== " + main.getTitle() + " ==\n");
		ActionBar bar = main.getActionBar();
		// With Music selected out of Music and Video, this prints "[Music]  Video  ".
		for (int i = 0; i < bar.getTabCount(); i++)
			screen.append(i == bar.getSelectedNavigationIndex() ? "[" : " ")
					.append(bar.getTabAt(i).getText())
					.append(i == bar.getSelectedNavigationIndex() ? "]" : " ").append(' ');
		screen.append("\nmenu:");
		// The shadow's options menu holds the items Main created; hidden items are skipped.
		Menu menu = shadowOf(main).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible())
				screen.append(" | ").append(menu.getItem(i).getTitle());
		screen.append("\ncontent:");
		appendTexts(main.findViewById(R.id.main_content), screen);
		System.out.println(screen.append('\n'));
	}

	private static void appendTexts(View view, StringBuilder out) {
		// Returns at the first view that is not visible, so nothing under a hidden or gone group
		// is printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out, so an empty label adds no separator.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(" | ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				appendTexts(((ViewGroup) view).getChildAt(i), out);
	}
}
