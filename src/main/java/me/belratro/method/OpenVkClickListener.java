/*
 * Opens NetworkRequestTask.DESKTOP_URL in a browser through the task's activity, whatever button
 * index the dialog reports.
 */
package me.belratro.method;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** The "open VK" button of the VK blocked dialog: opens VK's site in the browser. */
class OpenVkClickListener implements DialogInterface.OnClickListener {
	private final AbstractActivityTask task;

	OpenVkClickListener(AbstractActivityTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(NetworkRequestTask.DESKTOP_URL)));
	}
}
