/*
 * Runs as a list shown either as a dialog or embedded. Subclasses must set sideAdapter and loader
 * before onViewCreated. The first time, items are loaded through loader with a
 * SideListLoadCallback. Once stored, items are handed straight to the adapter on later view
 * creations.
 */
package me.belratro.medialist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import me.belratro.R;
import me.belratro.activity.Main;
import me.belratro.method.CachedMethod;

public abstract class SideListFragment extends DialogFragment {
	protected SideListAdapter sideAdapter;
	protected ListView listView;
	protected Main activity;
	protected CachedMethod loader;

	private List items;
	public List getItems() { return items; }
	protected void setItems(List items) { this.items = items; }
	
    @Override
    public void onAttach(Activity activity)
    {
        this.activity = (Main) activity;
        // Set during attach, which comes before the dialog is created.
        setStyle(STYLE_NO_TITLE, 0);
        super.onAttach(activity);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_side_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listView = (ListView) view.findViewById(R.id.side_listview);
		// Items are null until the callback stores them, so a recreated view reuses what was
		// already loaded.
		if (getItems() == null) {
			loader.load(activity, new SideListLoadCallback(this));
		} else {
			sideAdapter.updateItems(getItems());
		}
		listView.setAdapter(sideAdapter);
		listView.setOnItemClickListener(sideAdapter);
	}
}
