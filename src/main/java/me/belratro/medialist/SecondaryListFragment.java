/*
 * Side list loaded through GetGroups whose items are read from and stored on the activity's
 * secondary list, not kept in this fragment.
 */
package me.belratro.medialist;

import android.os.Bundle;

import java.util.List;

import me.belratro.method.media.GetGroups;

public class SecondaryListFragment extends SideListFragment {

	public SecondaryListFragment() {
		loader = new GetGroups();
	}
	
	public static final String TAG = SecondaryListFragment.class.getName();
	
	@Override
	public List getItems() {
		return activity.getSecondaryList();
	}
	@Override
	public void setItems(List items) {
		activity.setSecondaryList(items);
	}
	@Override
    public void onCreate(Bundle state) { 
		// The adapter is assigned before super.onCreate runs.
		sideAdapter = new SecondaryListAdapter(this);
        super.onCreate(state);
    }	
}
