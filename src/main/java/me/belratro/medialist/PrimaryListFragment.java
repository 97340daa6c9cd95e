/*
 * Side list loaded through GetFriends whose items are read from and stored on the activity's
 * primary list, not kept in this fragment.
 */
package me.belratro.medialist;

import android.os.Bundle;

import java.util.List;

import me.belratro.method.media.GetFriends;

public class PrimaryListFragment extends SideListFragment {

	public PrimaryListFragment() {
		loader = new GetFriends();
	}
	
	public static final String TAG = PrimaryListFragment.class.getName();

	@Override
	public List getItems() {
		return activity.getPrimaryList();
	}

	@Override
	public void setItems(List items) {
		activity.setPrimaryList(items);
	}
	
	@Override
    public void onCreate(Bundle state) { 
		// The adapter is assigned before super.onCreate runs.
		sideAdapter = new PrimaryListAdapter(this);
        super.onCreate(state);
    }	
}
