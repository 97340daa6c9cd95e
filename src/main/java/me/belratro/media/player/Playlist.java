package me.belratro.media.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Observable;

import me.belratro.App;
import me.belratro.R;
import me.belratro.lifecycle.LoadCallback;
import me.belratro.media.ItemList;
import me.belratro.media.MediaItem;
import me.belratro.method.PagedCachedMethod;
import me.belratro.method.SearchMethod;
import me.belratro.method.media.SearchAudios;
import me.belratro.method.media.SearchVideos;

/** An observable list of media items loaded from a {@link PagedCachedMethod}.
 *  Observers are notified about any additions/removals of items.*/
public abstract class Playlist extends Observable
{
    /** The label for saved items. */
    static String savedLabel = App.getContext().getString(R.string.saved);

	/** The item count reported by the last loaded batch.
	 * Used by {@link #hasMore()}.
	 */
	private long totalCount;

	/**
	 * The items in this playlist.
	 */
	private ArrayList items = new ArrayList();

	/** The method used to load the items. */
    PagedCachedMethod source;

    public Playlist(PagedCachedMethod source)
    {
        this.source = source;
    }

	/**
	 * Loads a list of items from the source method into the playlist.
	 *
	 * @param parent	The activity that this list exists in, or null if it is detached.
	 */
	private void load(Activity parent, LoadCallback onLoad)
	{
		// Results arrive through PlaylistCallback. parent may be null when the list is detached.
		source.execute(parent, new PlaylistCallback(this, onLoad));
	}

	/**
	 * Removes the item at the specified offset in the list.
	 * @param position      the integer location of the target item within the list.
	 */
	public void removeAt(int position)
	{
		// The int overload removes by index, unlike removeItem, which removes by object.
		items.remove(position);
		setChanged();
		notifyObservers(PlayerEvent.LIST);
	}

    public void reload(Activity parent, LoadCallback onLoad)
    {
        load(parent, onLoad);
    }

	/**
	 * Sets the sort option of the source method and loads it again.
	 *
	 * @param sort The sort parameter of the call.
	 * @param parent The activity that needs updating, where the playlist will be attached.
	 */
	void sort(Activity parent, LoadCallback onLoad, byte sort)
	{
		// The byte is widened to int for applyOption.
		applyOption("sort", parent, onLoad, sort);
	}

	/**
	 * Sets the option specified on the source method and loads it into a new playlist of the same kind.
	 *
	 * @param optionName The name of the API call option which to modify.
	 * @param parent The activity that needs updating, where the playlist will be attached.
	 * @param optionValue The value assigned to the option specified.
	 */
	void applyOption(String optionName, Activity parent, LoadCallback onLoad, int optionValue)
	{
		// "hd" and "duration" need a SearchVideos source, and "sort" needs a SearchMethod, or the
		// cast throws. An unknown name changes nothing but still reloads.
		switch (optionName)
		{
			case "hd":
				((SearchVideos) source).setQuality(optionValue);
				break;
			case "duration":
				((SearchVideos) source).setDuration(optionValue);
				break;
			case "sort":
				((SearchMethod) source).setSort(optionValue);
		}

		// Results go into a new playlist of the same kind that shares this source object. This
		// playlist's items are left untouched.
		Playlist list = null;
		if (this instanceof AudioPlaylist)
			list = new AudioPlaylist((SearchAudios) source);
		else if (this instanceof VideoPlaylist)
			list = new VideoPlaylist((SearchVideos) source);

		list.load(parent, onLoad);
	}

	/**
	 * Removes the item given from the list.
	 *
	 * @param target    The {@link MediaItem} to remove.
	 */
	public void removeItem(MediaItem target)
	{
		items.remove(target);
		setChanged();
		notifyObservers(PlayerEvent.LIST);
	}

	/**
	 * Adds an entire list of items to the end of the list.
	 *
	 * @param newItems      The new items to append to the list.
	 */
	public void addItems(ItemList newItems)
	{
		// Example: a batch of 20 reporting 150 keeps hasMore true while size is below 150. An
		// empty batch sets the total to the current size, so paging stops.
		items.addAll(newItems);

		/* Use the total reported by the new batch, or the current size when the batch is empty. */
		totalCount = newItems.size() != 0 ? newItems.getTotal() : size();

		setChanged();
		notifyObservers(PlayerEvent.LIST);
	}

	/** Fetches the next batch of items from the source method, starting after the items
	 * already in the list.
	 *
	 * @param parent    The parent activity to run checks against, or null if calling from outside one.
	 */
	public void loadMore(Activity parent, LoadCallback callback)
	{
        // The offset equals the number of items held, e.g. 40 items means the next request starts
        // at 40.
        source.setOffset(size());
        load(parent, callback);
	}

	/**
	 * Gets the object at the specified position in the playlist.
	 *
	 * @param position the index at which to retrieve the object.
	 * @return		A {@link MediaItem} object.
	 * @see #items
	 */
	public MediaItem getItem(int position)
	{
		return (MediaItem) items.get(position);
	}

	/**
	 * Clears all the items from the playlist.
	 *
	 * @see #items
	 */
	public void clear()
	{
		items.clear();
		setChanged();
		notifyObservers(PlayerEvent.LIST);
	}

	/**
	 * Fetches the number of items currently on the playlist.
	 * @return      the number of items in the list.
	 * @see #items
	 */
	public int size()
	{
		return items.size();
	}

	/** Determines whether more items can be loaded.
	 *
	 * @return True if the number of items in the playlist is less than the total reported on load.
	 */
	public boolean hasMore()
	{
		// The int size is widened to long for this comparison.
		return size() < totalCount;
	}

	/** Passes the items to the source method and notifies observers that the list changed.
	 */
	public void matchFilesOnDisk()
	{
		// The source receives the playlist's own list, not a copy.
		source.matchFilesOnDisk(items);
        setChanged();
        notifyObservers(PlayerEvent.LIST);
	}
}
