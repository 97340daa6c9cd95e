/*
 * Ties a request to an activity task. attach picks the parent, borrows the nearest ref counter up
 * the parent chain and launches. retain and onResult acquire and release that counter.
 */
package me.belratro.network;

import me.belratro.lifecycle.RefCounter;
import me.belratro.method.AbstractActivityTask;

public class AttachableRequest extends BaseRequest {
	protected AbstractActivityTask parent;

	protected RefCounter refCounter;

	@Override
	public void onResult(Object result, Exception e) {
		super.onResult(result, e);
		if (refCounter != null) refCounter.release();
	}

	@Override
	public void launch() {
		new RequestStarter(this).launch();
	}

	public void attach(AbstractActivityTask activityTask) {
		// When this request is an instance of the task's own class, it attaches one level higher,
		// to that task's parent.
		if (activityTask.getClass().isInstance(this)) {
			parent = activityTask.parent;
		} else {
			parent = activityTask;
		}

		// Take the first ref counter found up the parent chain
		for (AbstractActivityTask task = activityTask; task != null && refCounter == null; task = task.parent) {
			refCounter = task.refCounter;
		}

		launch();
	}

	protected void retain() {
		if (refCounter != null) refCounter.acquire();
	}
}
