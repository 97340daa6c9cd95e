package me.belratro.activity;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import me.belratro.lifecycle.ServiceListener;

/** An activity that passes its resume, pause and destroy on to the listeners added to it. */
public class BaseActivity extends FragmentActivity {
	private final List<ServiceListener> lifecycleListeners = new ArrayList<ServiceListener>();

	public void addLifecycleListener(ServiceListener listener) {
		lifecycleListeners.add(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (ServiceListener listener : lifecycleListeners) listener.onResume();
	}

	@Override
	protected void onPause() {
		for (ServiceListener listener : lifecycleListeners) listener.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		for (ServiceListener listener : lifecycleListeners) listener.onDestroy();
		super.onDestroy();
	}
}
