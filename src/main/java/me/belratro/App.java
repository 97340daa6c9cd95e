package me.belratro;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.vk.sdk.VKSdk;

/**
 * The application: keeps the context for the static callers and the build values, which live in
 * resources.
 */
public class App extends Application {
	public static final String FLAVOR_FIRST = "first";
	public static final String FLAVOR_SECOND = "second";
	public static final String FLAVOR_THIRD = "third";
	public static final String FLAVOR_FOURTH = "fourth";
	public static final String yandexStore = "yandex";
	public static final String defaultStore = "google";

	private static Context context;
	public static String packageName;
	public static String flavor;
	public static String store;
	public static String storeName;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		packageName = getPackageName();
		flavor = getString(R.string.flavor);
		store = getString(R.string.store);
		storeName = getString(R.string.store_name);
		VKSdk.initialize(this);
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isDebug() {
		return context.getResources().getBoolean(R.bool.debug);
	}

	public static boolean isDownloadDisabled() {
		return context.getResources().getBoolean(R.bool.download_disabled);
	}

	public static String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getInstallerPackageName() {
		String installer = context.getPackageManager().getInstallerPackageName(packageName);
		return installer == null ? "" : installer;
	}

	/** True when an installed activity handles the intent. */
	public static boolean canHandle(Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
