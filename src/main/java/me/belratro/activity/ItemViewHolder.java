package me.belratro.activity;

import android.widget.TextView;

/** Holds the views of one folder picker row. */
class ItemViewHolder
{
	final FolderPickerAdapter adapter;
	TextView text;

	ItemViewHolder(FolderPickerAdapter adapter)
	{
		this.adapter = adapter;
	}
}
