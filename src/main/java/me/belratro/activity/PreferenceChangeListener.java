package me.belratro.activity;

import android.content.SharedPreferences;

/** Updates the summaries of preferences whose shown data follows their value. */
class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	final SettingsFragment fragment;

	PreferenceChangeListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if ("video_quality".equals(key))
			fragment.updateQualitySummary();
	}
}
