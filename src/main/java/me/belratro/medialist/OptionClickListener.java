/*
 * Handles a choice in a duration or quality option dialog. A choice equal to the owner's checked
 * index only closes the dialog. Any other choice is stored in MediaSettings, shown as the menu
 * item's title and, when there is a target playlist, used to reload it. Choosing quality 0 first
 * shows a warning with a checkbox that, when ticked, keeps the warning from appearing again.
 */
package me.belratro.medialist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import me.belratro.R;
import me.belratro.media.player.VideoPlaylist;
import me.belratro.method.MediaSettings;

class OptionClickListener implements DialogInterface.OnClickListener {

	final OptionsMenuListener owner;
	private final int actionId;
	private final VideoPlaylist target;
	private final MenuItem menuItem;	
	
	OptionClickListener(OptionsMenuListener owner, int actionId, MenuItem targetItem, VideoPlaylist target) {
		this.owner = owner;
		this.actionId = actionId;
		this.menuItem = targetItem;
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialog, int value) {
		if (value != owner.checkedIndex) {
			if (actionId == R.id.action_duration) {
				applySelection(value);
				
			} else if (actionId == R.id.action_quality) {
				final SharedPreferences prefs = owner.context.getSharedPreferences("warning_settings", Context.MODE_PRIVATE);
				// The warning appears for value 0 until the flag is saved, and the choice is
				// applied only when OK is pressed.
				if (value == 0 && !prefs.getBoolean("quality_warning_1", false)) {
					final LayoutInflater inflater = (LayoutInflater) owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View cbView = inflater.inflate(R.layout.d_quality_warning, null);
					final CheckBox cb = (CheckBox) cbView.findViewById(R.id.checkbox);
					final AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
					builder.setView(cbView);
					builder.setTitle(android.R.string.dialog_alert_title);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (cb.isChecked()) {
								prefs.edit().putBoolean("quality_warning_1", true).apply();
							}
							applySelection(0);
						}
					});
					builder.show();

				} else {
					applySelection(value);
				}
			}
		}		
		// The option dialog is closed in every case, even while the warning dialog stays open.
		dialog.cancel();
	}

	void applySelection(int which) {
		// which is used as an index into owner.options, so it must lie within that array.
		menuItem.setTitle(owner.options[which]);
		if (actionId == R.id.action_duration) {
			MediaSettings.setDuration(which);
		} else if (actionId == R.id.action_quality) {
			MediaSettings.setQuality(which);
		}
		// Without a target, only the setting and the title change; with one, OptionCallback passes
		// the reloaded playlist to the fragment.
		if (target != null) {
			final OptionCallback callback = new OptionCallback(this);
			if (actionId == R.id.action_duration) {
				target.changeDuration(owner.context, callback, which);
			} else if (actionId == R.id.action_quality) {
				target.changeQuality(owner.context, callback, which);
			}
		}
	}
}
