/*
 * Base adapter for side-list rows. A click closes the list if it is showing as a dialog, then
 * queues a SelectItemAction for that row's position on the parent QueuedFragment. Subclasses
 * decide how items are filled in.
 */
package me.belratro.medialist;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

import me.belratro.R;

public abstract class SideListAdapter extends ArrayAdapter implements AdapterView.OnItemClickListener
{
    final SideListFragment fragment;
    public SideListAdapter(SideListFragment fragment) {
        // Reads fragment.activity, which is set in onAttach, so the adapter must be built after
        // attach.
        super(fragment.activity,
                R.layout.simple_list_item_activated_1);
        this.fragment = fragment;
    }

    public abstract void updateItems(final List items);

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        // The side list must be a child of a QueuedFragment, or this cast throws.
        QueuedFragment parentFragment = (QueuedFragment) fragment
                .getParentFragment();

        if (fragment.getShowsDialog())
            fragment.dismissAllowingStateLoss();
        // Queued rather than run directly, so it waits until the parent's content list exists.
        parentFragment.enqueue(new SelectItemAction(this, position));
    }
}
