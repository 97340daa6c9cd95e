/*
 * Adds a sort choice to the search lists. The stored sort preference belongs to SearchAudios or
 * SearchVideos, chosen by whether this is a music or a video search fragment. The menu title shows
 * the name of the current sort. Picking the item opens a single-choice dialog whose
 * SortChoiceListener receives the current content playlist.
 */
package me.belratro.medialist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import me.belratro.R;
import me.belratro.activity.Main;
import me.belratro.method.media.SearchAudios;
import me.belratro.method.media.SearchVideos;
import me.belratro.model.playlist.SortablePlaylist;

public abstract class SortableListFragment extends QueuedFragment {

    protected Main activity;
    protected String[] sortNames;

    public void setSortOrder(int index) {
        if (this instanceof MusicSearchFragment)
            SearchAudios.setSortPref(index);
        else if (this instanceof VideoSearchFragment)
            SearchVideos.setSortPref(index);
    }

    /**
     * Any other subclass reports 0, which is still a valid index into sortNames when that array is
     * not empty.
     */
    public int getSortOrder() {
        if (this instanceof MusicSearchFragment)
            return SearchAudios.getSortPref();
        else if (this instanceof VideoSearchFragment)
            return SearchVideos.getSortPref();
        else
            return 0;
    }
    
    @Override
    public void onAttach(Activity activity) {
        // The activity must be a Main, or this cast throws.
        this.activity = (Main) activity;
        super.onAttach(activity);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        
        MenuItem sort = menu.findItem(R.id.action_sort);
        // sortNames must be set by the subclass before the menu is built and must have an entry at
        // the current index.
        sort.setTitle(sortNames[getSortOrder()]);

        super.onCreateOptionsMenu(menu,inflater);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean ret;

        if (id == R.id.action_sort) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // contentFragment is assigned in onViewCreated, and its playlist must be a
            // SortablePlaylist.
            final DialogInterface.OnClickListener listener = new SortChoiceListener(this, item, (SortablePlaylist) contentFragment.getPlaylist());

            builder.setSingleChoiceItems(sortNames
                    , getSortOrder()
                    , listener);

            builder.create().show();

            ret = true;
        } else ret = super.onOptionsItemSelected(item);
        return ret;
    }
}
