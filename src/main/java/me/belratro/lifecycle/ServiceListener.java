package me.belratro.lifecycle;

/** Follows the lifecycle of the activity it is registered with. */
public interface ServiceListener {
	void onResume();

	void onPause();

	void onDestroy();
}
