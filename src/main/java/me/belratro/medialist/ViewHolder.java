/*
 * Base row holder whose fields the music and video holders inherit.
 */
package me.belratro.medialist;

import android.view.View;
import android.widget.TextView;

/** The views of one list row, kept in the row's tag. */
class ViewHolder {
	TextView label;
	View menu;
	TextView title;
	TextView duration;
	View downloaded;
}
