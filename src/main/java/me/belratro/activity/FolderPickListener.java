package me.belratro.activity;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.ListView;

/** Opens the folder picker for the clicked folder preference. */
class FolderPickListener implements Preference.OnPreferenceClickListener
{
	final SettingsFragment fragment;

	FolderPickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		ListView list = new ListView(fragment.getActivity());
		// The positive button's label is replaced by the listed folder's path.
		AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
				.setTitle(preference.getTitle())
				.setView(list)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		// The adapter needs the shown dialog's button.
		FolderPickerAdapter adapter = new FolderPickerAdapter(this, dialog, preference);
		list.setAdapter(adapter);
		list.setOnItemClickListener(adapter);
		return true;
	}
}
