package me.belratro.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;

import java.io.File;

import me.belratro.App;
import me.belratro.R;

/** The Settings screen; {@link SettingsFragment} shows and manages its preferences. */
public class Preferences extends BaseActivity
{
	/** The folder preferences, which the folder picker tells apart by reference */
	Preference musicFolderPreference;
	Preference moviesFolderPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment(this)).commit();
	}

	/**
	 * Returns the download folder saved under the key ("music_folder" or "movies_folder"), or the
	 * public Music or Movies folder while none is saved.
	 */
	public static File getFolder(String key)
	{
		String path = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString(key, null);
		if (path != null)
			return new File(path);
		return Environment.getExternalStoragePublicDirectory(key.equals("movies_folder") ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_MUSIC);
	}

	/** Returns the preferred maximum video quality, an index into VideoQualityLabels.labels. */
	public static int getVideoQuality(Context context)
	{
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("video_quality", context.getString(R.string.video_quality_default)));
	}
}
