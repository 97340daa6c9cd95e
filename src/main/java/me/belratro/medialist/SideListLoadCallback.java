/*
 * Shows a progress footer in the side list while its items load. It stores the loaded ItemList on
 * the fragment and passes it to the adapter.
 */
package me.belratro.medialist;

import android.view.View;

import me.belratro.R;
import me.belratro.lifecycle.LoadCallback;
import me.belratro.media.ItemList;

class SideListLoadCallback extends LoadCallback {
		private final View progressView;
		final SideListFragment fragment;
		SideListLoadCallback(SideListFragment fragment) {
			super();
			this.fragment = fragment;
			// Inflated once, with no parent, so the same view can be added as the footer and later
			// removed.
			progressView = fragment.activity.getLayoutInflater().inflate(
					R.layout.side_list_progress, null);
		}
		@Override
		public void onStart() {
			// The false argument keeps the footer from being selected.
			fragment.listView.addFooterView(progressView, null, false);
		}
		@Override
		public void onResult(Object result) {
			onItemsLoaded((ItemList) result);
		}
		public void onItemsLoaded(ItemList loaded) {
			// Storing the list on the fragment lets the next onViewCreated skip the reload.
			fragment.setItems(loaded);
			fragment.sideAdapter.updateItems(fragment.getItems());
		}
		@Override
		public void onFinish() {
			fragment.listView.removeFooterView(progressView);
		}
	}
