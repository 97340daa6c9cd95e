package me.belratro.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;

import me.belratro.App;
import me.belratro.R;
import me.belratro.method.VideoQualityLabels;
import me.ads.view.AdFrame;

/** This is the portion of {@link Preferences} responsible for displaying and managing the
 * Settings screen.
 *
 * @see Preferences
 */
public class SettingsFragment extends PreferenceFragment
{
	/** The parent activity, whose preferences this class modifies. Also used as a reference for
	 * all parent instance-held variables. */
	final Preferences preferences;

	/** A listener for when certain preferences with associated data are changed */
	SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);

	/** Constructs and attaches the object to its parent activity instance.
	 *
	 * @param parent	This activity's parent instance.
	 */
	SettingsFragment(Preferences parent)
	{
		preferences = parent;
	}

	/** Displays the preferred maximum quality on the settings page. Note that this functions assumes
	 * the preference group holding maximum quality's summary and value members maps directly to the
	 * list of quality strings kept by {@link VideoQualityLabels}. */
	final void updateQualitySummary()
	{
		// The stored quality value is used directly as an index, so it must lie within the bounds
		// of VideoQualityLabels.labels.
		findPreference("video_quality").setSummary(VideoQualityLabels.labels[Preferences.getVideoQuality(preferences)]);
	}

	/**
	 * Constructs the Settings screen and attaches listeners to its various elements.
	 *
	 * @param savedInstanceState    Not used.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// This must run after addPreferencesFromResource, because findPreference only finds
		// preferences once the XML has been inflated.
		updateQualitySummary();
		findPreference("version").setSummary(App.getVersion());

		PreferenceScreen root = getPreferenceScreen();
		Preference store = findPreference("store");
		if (!App.isDebug())
			root.removePreference(findPreference("debug"));
		else
		{
			// App.storeName must hold at least one character, or reading index 0 throws.
			char[] storeNameChars = App.storeName.toCharArray();
			storeNameChars[0] = Character.toUpperCase(storeNameChars[0]);
			store.setSummary(new String(storeNameChars));
		}

		Preference resetWarnings = findPreference("reset_warnings");
		// These are kept on the parent activity so that FolderPickerAdapter can tell, by
		// reference, which preference opened the picker.
		preferences.musicFolderPreference = findPreference("music_folder");
		preferences.moviesFolderPreference = findPreference("movies_folder");

		// With downloads disabled the whole download category is removed. Otherwise only the
		// storage entry inside it goes.
		if (App.isDownloadDisabled())
			((PreferenceScreen) findPreference("prefs_screen")).removePreference(findPreference("prefs_download"));
		else
		{
			((PreferenceCategory) findPreference("prefs_download")).removePreference(findPreference("prefs_storage"));

			// One listener serves both folder preferences, and the picker tells them apart by
			// reference.
			FolderPickListener listener = new FolderPickListener(this);
			preferences.musicFolderPreference.setOnPreferenceClickListener(listener);
			preferences.moviesFolderPreference.setOnPreferenceClickListener(listener);
			preferences.musicFolderPreference.setSummary(Preferences.getFolder("music_folder").getPath());
			preferences.moviesFolderPreference.setSummary(Preferences.getFolder("movies_folder").getPath());
		}

		resetWarnings.setOnPreferenceClickListener(new ResetWarningsListener(this));
	}

	@Override
	public void onPause()
	{
		// The listener is registered only between onResume and onPause, so these two calls must
		// stay paired.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The ad frame is added to the list's parent, so it sits beside the list rather than
		// inside it.
		ViewGroup listParent = (ViewGroup) view.findViewById(android.R.id.list).getParent();
		listParent.addView(new AdFrame(getActivity()));
	}
}
