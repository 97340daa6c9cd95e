/*
 * Robolectric tests of the settings fragment that Preferences shows at android.R.id.content: the
 * summaries set on opening, the quality list's summary and stored value, the folder picker dialog,
 * and resetting the stored warning answers. setUp turns palau off, builds a resumed activity for
 * each test, and keeps its fragment.
 */
package me.belratro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import me.ads.view.AdFrame;
import me.belratro.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen through Preferences. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/**
	 * The SettingsFragment of the activity built in setUp.
	 */
	private SettingsFragment fragment;

	@Before
	public void setUp() {
		// The ad frame is covered by AdFrameTest; here it stays empty.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("palau", false).commit();
		// setup takes the activity to resumed, so the fragment and its preferences exist before
		// any test reads them.
		Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
		fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void opensWithSummariesAndFollowsQuality() {
		ListPreference quality = (ListPreference) fragment.findPreference("video_quality");
		// With nothing saved, the quality summary shows the highest entry.
		assertEquals("720p", quality.getSummary());
		assertEquals(App.getVersion(), fragment.findPreference("version").getSummary());
		// The store summary defaults to Google Play.
		assertEquals("Google Play", fragment.findPreference("store").getSummary());
		assertEquals(Preferences.getFolder("movies_folder").getPath(), fragment.findPreference("movies_folder").getSummary());
		// The screen has no prefs_storage entry.
		assertNull(fragment.findPreference("prefs_storage"));
		ViewGroup listParent = (ViewGroup) fragment.getView().findViewById(android.R.id.list).getParent();
		// The ad frame is still added as the last child of the list's parent, even though it is
		// empty.
		assertTrue(listParent.getChildAt(listParent.getChildCount() - 1) instanceof AdFrame);

		// Value 1 moves the summary to the second label and stores the index that getVideoQuality
		// returns.
		quality.setValue("1");
		assertEquals("360p", quality.getSummary());
		assertEquals(1, Preferences.getVideoQuality(fragment.getActivity()));
	}

	@Test
	public void folderPickerNavigatesAndSaves() {
		// The default music folder; Rock is made inside it so that the picker has exactly one
		// subfolder.
		File music = Preferences.getFolder("music_folder");
		File rock = new File(music, "Rock");
		// mkdirs gives false if the folder already exists, which would fail the test.
		assertTrue(rock.mkdirs());
		Preference preference = fragment.findPreference("music_folder");
		// A click opens the picker as an AlertDialog.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView list = (ListView) shadowOf(dialog).getView();
		// The positive button shows the path of the folder being browsed.
		assertEquals(music.getAbsolutePath(), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// Row 0 is the way up, and subfolders follow it.
		assertEquals("..", text(list, 0));
		assertEquals("Rock", text(list, 1));

		// Entering Rock, which has no subfolders, leaves only the way up.
		list.performItemClick(null, 1, 1);
		assertEquals(1, list.getAdapter().getCount());
		// Confirming saves the browsed folder, updates the summary and closes the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(rock, Preferences.getFolder("music_folder"));
		assertEquals(rock.getAbsolutePath(), preference.getSummary());
		assertFalse(dialog.isShowing());

		// A saved folder that can no longer be listed opens with only the way up.
		assertTrue(rock.delete());
		// The picker opens again on the deleted folder.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		list = (ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void resetWarningsClearsStoredAnswers() {
		// Warning answers live in their own warning_settings file, apart from the default
		// preferences.
		SharedPreferences warnings = fragment.getActivity().getSharedPreferences("warning_settings", Context.MODE_PRIVATE);
		warnings.edit().putBoolean("quality_warning_1", true).commit();
		CheckBoxPreference videoWarning = (CheckBoxPreference) fragment.findPreference("video_warning");
		// Ticked first, so that the reset can be seen to clear it.
		videoWarning.setChecked(true);

		Preference reset = fragment.findPreference("reset_warnings");
		// Reset removes the stored answer and unticks video_warning.
		reset.getOnPreferenceClickListener().onPreferenceClick(reset);
		assertFalse(warnings.getBoolean("quality_warning_1", false));
		// The read's default of true means video_warning must be stored as false, not just
		// removed.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).getBoolean("video_warning", true));
	}

	/**
	 * Asks the adapter for a fresh row view and reads its text1, with no layout pass needed.
	 */
	private static String text(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
	}
}
