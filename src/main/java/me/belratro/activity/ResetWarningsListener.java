package me.belratro.activity;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

/** Clears the stored warnings: the quality warning's "don't show again" tick and the video warning. */
class ResetWarningsListener implements Preference.OnPreferenceClickListener
{
	final SettingsFragment fragment;

	ResetWarningsListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		fragment.preferences.getSharedPreferences("warning_settings", Context.MODE_PRIVATE).edit().clear().apply();
		((CheckBoxPreference) fragment.findPreference("video_warning")).setChecked(false);
		return true;
	}
}
