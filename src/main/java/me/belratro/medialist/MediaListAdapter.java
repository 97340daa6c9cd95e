/*
 * Base list adapter that reads its rows from the fragment's current playlist and fills reusable
 * row views for two adapter subtypes. Count, item and id all index straight into the playlist, so
 * the adapter reflects whichever playlist the fragment holds at that moment. getView inflates a
 * row and tags a holder only when no view is recycled, then rebinds title, duration and the
 * downloaded marker on every call. As an Observer it redraws the whole list on each notification.
 */
package me.belratro.medialist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import me.belratro.R;
import me.belratro.media.MediaItem;

abstract class MediaListAdapter extends BaseAdapter implements Observer {

	final MediaListFragment owner;
	protected LayoutInflater inflater;
	
	private Object cache;
	
	MediaListAdapter(MediaListFragment fragment) {
		owner = fragment;
		inflater = owner.activity.getLayoutInflater();
	}
	
	/**
	 * Resolves the cache lazily and stores it on the grandparent tab fragment, so it outlives this
	 * adapter: the first adapter to ask builds it with createCache and later ones reuse the stored
	 * object. The fragment must sit two levels under a MediaTabFragment, or the cast fails.
	 */
	protected Object getCache() {
		if (cache == null) {
			final MediaTabFragment parent = (MediaTabFragment) owner.getParentFragment().getParentFragment();
			cache = parent.getData();
			if (cache == null) {
				cache = createCache();
				parent.setData(cache);
	        }
		}
		return cache;
	}
	
	protected abstract Object createCache();
	
	public MediaItem getItemAt(int position) {
		return owner.playlist.getItem(position);
	}
	
    @Override
    public int getCount() {
        return owner.playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return getItemAt(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
    	if (view == null) {

        	int layout = 0; // какой макет надувать
            // Only these two subtypes are handled; each needs its own row layout and its own
            // holder type.
            if (this instanceof ThumbnailAdapter) {
                layout = R.layout.list_row_video;
            } else if (this instanceof MusicAdapter) {
                layout = R.layout.list_row_music;
            }
            view = inflater.inflate(layout, parent, false);

            if (this instanceof ThumbnailAdapter) {
                holder = new VideoViewHolder();
                ((VideoViewHolder) holder).thumbnail = (ImageView) view.findViewById(R.id.preview);
                ((VideoViewHolder) holder).siteLabel = (TextView) view.findViewById(R.id.site_label);
                ((VideoViewHolder) holder).clickArea = view.findViewById(R.id.click_area);

            } else if (this instanceof MusicAdapter) {
                holder = new MusicViewHolder();
                MusicViewHolder musHolder = (MusicViewHolder) holder;
                
                musHolder.playPause = (Button) view.findViewById(R.id.playpause);
                musHolder.seekBar = (SeekBar) view.findViewById(R.id.seekbar);                
            }
            
            // Filled for both holder types, so both row layouts must contain these ids; the fields
            // are used below without null checks.
            holder.label = (TextView) view.findViewById(R.id.label);
            holder.menu = view.findViewById(R.id.menu);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.duration = (TextView) view.findViewById(R.id.duration);
            holder.downloaded = view.findViewById(R.id.downloaded);

            view.setTag(holder);
            
        } else {        	
        	// A recycled row keeps the holder tagged at inflation, which saves repeating the
        	// findViewById lookups.
        	holder = (ViewHolder) view.getTag();
        }


        final MediaItem item = getItemAt(position);

        holder.title.setText(item.getTitle());
        holder.duration.setText(item.getDurationText());

        // Set both ways on every call because a recycled view keeps the previous row's visibility;
        // GONE also removes the marker's space.
        holder.downloaded.setVisibility(item.hasFile() ? View.VISIBLE : View.GONE);
        return view;
    }

	/**
	 * Any observed change redraws all rows; subclasses can filter events before calling this.
	 */
	@Override
	public void update(Observable observable, Object data) {
		notifyDataSetChanged();
	}
}
