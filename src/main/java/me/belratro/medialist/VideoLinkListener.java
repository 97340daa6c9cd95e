/*
 * Handles a click on a video row. Nothing happens while disabled is set. Playable items start
 * their play intent. Otherwise, if the video_warning preference is on, a dialog names the site's
 * host and offers OK or Cancel before anything opens. With the preference off, the page opens
 * directly in an ACTION_VIEW activity.
 */
package me.belratro.medialist;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;

import me.belratro.R;
import me.belratro.media.VideoItem;

/**
 * Click handler for a video row. Downloaded and VK items play, and everything else opens its page
 * in an external viewer.
 */
class VideoLinkListener extends VideoCallback {

	private boolean disabled;
	private final VideoItem item;
	final VideoListFragment owner;
	
	VideoLinkListener(VideoListFragment fragment, VideoListFragment owner, VideoItem item) {
		super(fragment);
		this.owner = owner;
		this.item = item;
	}

	final void openLink()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(item.getPageUrl()));
        owner.activity.startActivity(intent);

    }
	
	@Override
	public void onResult(Object result) {
		handleClick((VideoItem) result);
	}
	
	public void handleClick(VideoItem clicked) {
        if(disabled)
        {
            return;
        }
        if(clicked.isPlayable())
        {
            owner.activity.startActivity(clicked.createPlayIntent());
        }
        else if(PreferenceManager.getDefaultSharedPreferences(owner.activity).getBoolean("video_warning", false))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
            String host = Uri.parse(clicked.getPageUrl()).getHost();
            // keep only the last two labels of the host
            String[] parts = host.split("\\.");
            // For example, "m.example.com" splits into three labels, and the last two give
            // "example.com".
            host = parts[parts.length - 2] + "." + parts[parts.length - 1];
            builder.setMessage(Html.fromHtml(owner.activity.getString(R.string.watch_on) + " <u>" + host + "</u>"));
            // OK is handled by an OpenLinkClickListener built with this listener. Cancel, with no
            // listener, only closes the dialog.
            builder.setPositiveButton(android.R.string.ok, new OpenLinkClickListener(this));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
        else {
            openLink();
        }
	}


}
