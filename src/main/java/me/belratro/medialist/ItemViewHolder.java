/*
 * Adds to the base row holder the views that a video row needs.
 */
package me.belratro.medialist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** A video row: its thumbnail, the site label and the area that opens the video. */
class ItemViewHolder extends ViewHolder {
	ImageView thumbnail;
	TextView siteLabel;
	View clickArea;
}
