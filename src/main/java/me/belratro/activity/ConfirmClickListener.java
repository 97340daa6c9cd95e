package me.belratro.activity;

import android.preference.Preference;
import android.view.View;
import android.widget.Button;

/** Saves the folder shown on the picker's positive button to the preference and its summary. */
class ConfirmClickListener implements View.OnClickListener
{
	final FolderPickerAdapter adapter;
	private final Preference preference;

	ConfirmClickListener(FolderPickerAdapter adapter, Preference preference)
	{
		this.adapter = adapter;
		this.preference = preference;
	}

	@Override
	public void onClick(View button)
	{
		String path = ((Button) button).getText().toString();
		preference.getEditor().putString(preference.getKey(), path).apply();
		preference.setSummary(path);
		adapter.dialog.dismiss();
	}
}
