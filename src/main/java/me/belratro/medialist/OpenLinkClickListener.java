/*
 * Passes the dialog's button click to VideoLinkListener.openLink. The dialog and the button index
 * are not read.
 */
package me.belratro.medialist;

import android.content.DialogInterface;

/** The "watch on" dialog's OK: opens the video's page. */
class OpenLinkClickListener implements DialogInterface.OnClickListener {

	final VideoLinkListener owner;

	OpenLinkClickListener(VideoLinkListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.openLink();
	}
}
