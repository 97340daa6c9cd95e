/*
 * Hosts a media tab with four child lists: search, the user's own, friends and groups. The
 * constructor picks the music or video classes and tags by whether the instance is a MusicFragment
 * or a VideoFragment. showFragment switches between the lists inside the child fragment manager
 * taken in onAttach, so no list can be shown before attach. Each list is created the first time it
 * is asked for and found again later by its tag. The options menu wires a search field with
 * provider-backed suggestions, and the user, friends and groups items ask for authorization before
 * any content loads.
 */
package me.belratro.medialist;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;

import me.belratro.R;
import me.belratro.method.AuthenticatedMethod;
import me.belratro.media.player.AudioPlaylist;
import me.belratro.model.playlist.FriendPlaylist;
import me.belratro.model.playlist.GroupPlaylist;
import me.belratro.media.player.PlaybackController;
import me.belratro.model.playlist.UserPlaylist;
import me.belratro.provider.MySuggestionProvider;

public abstract class MediaTabFragment extends Fragment 
{
	/**
	 * For a subclass that is neither MusicFragment nor VideoFragment, all eight stay null.
	 */
	private Class primaryClass, secondaryClass, tertiaryClass, quaternaryClass;
	private String primaryTag, secondaryTag, tertiaryTag, quaternaryTag;
	private String[] tags;
	protected Activity activity;
	protected FragmentManager childManager;
	private Object data;
	public Object getData() { return data; }
	
	public MediaTabFragment() {
		if (this instanceof MusicFragment) {
			primaryClass = MusicSearchFragment.class;
			primaryTag = MusicSearchFragment.TAG;
			secondaryClass = MyMusicFragment.class;
			secondaryTag = MyMusicFragment.TAG;
			tertiaryClass = MusicFriendsFragment.class;
			tertiaryTag = MusicFriendsFragment.TAG;
			quaternaryClass = MusicGroupsFragment.class;
			quaternaryTag = MusicGroupsFragment.TAG;
		} else if (this instanceof VideoFragment) {
			primaryClass = VideoSearchFragment.class;
			primaryTag = VideoSearchFragment.TAG;
			secondaryClass = MyVideoFragment.class;
			secondaryTag = MyVideoFragment.TAG;
			tertiaryClass = VideoFriendsFragment.class;
			tertiaryTag = VideoFriendsFragment.TAG;
			quaternaryClass = VideoGroupsFragment.class;
			quaternaryTag = VideoGroupsFragment.TAG;
		}
		// Holds the same String objects as the four tag fields, which lets showFragment compare by
		// reference.
		tags = new String[] { primaryTag, secondaryTag, tertiaryTag, quaternaryTag };
	}

	// shows the fragment with the given tag and hides all others
	private QueuedFragment showFragment(String tag, Class fragmentClass) {
		Fragment fragment = childManager.findFragmentByTag(tag);
		// A fragment that is already present, attached and shown is returned unchanged, and no
		// transaction runs.
		if (fragment == null || fragment.isDetached() || fragment.isHidden()) {
			FragmentTransaction ft = childManager.beginTransaction();
			for (int index = 0; index < tags.length; index++) {
				final String otherTag = tags[index];
				// Reference equality works only because each accessor passes the very tag object
				// stored in tags. An equal but distinct string would hide the target along with
				// the others.
				if (otherTag == tag) {
					continue;
				}
				Fragment hide = childManager.findFragmentByTag(otherTag);
				if (hide != null) {
					ft.hide(hide);
				}
			}
			if (fragment == null) {
				// Created with no arguments and added under its tag into R.id.content_subtype, so
				// the next findFragmentByTag call returns it instead of creating a second copy.
				fragment = Fragment.instantiate(getActivity(),
						fragmentClass.getName());
				ft.add(R.id.content_subtype, fragment, tag);
			} else {
				ft.show(fragment);
			}
			// commit only schedules the transaction, so a newly added list has no view yet when it
			// is returned. This is why callers queue work on it instead of calling into it
			// directly.
			ft.commit();
		}
		// Every configured class must extend QueuedFragment, or this cast throws.
		return (QueuedFragment) fragment;
	}
	/**
	 * Package-private so that SearchExpandListener can bring the search list forward.
	 */
	SortableListFragment primaryFragment()
	{ return (SortableListFragment) showFragment(primaryTag, primaryClass);	}
	private UserListFragment secondaryFragment()
	{ return (UserListFragment) showFragment(secondaryTag, secondaryClass); }
	private FriendsListFragment tertiaryFragment()
	{ return (FriendsListFragment) showFragment(tertiaryTag, tertiaryClass); }
	private GroupsListFragment quaternaryFragment()
	{ return (GroupsListFragment) showFragment(quaternaryTag, quaternaryClass); }

	protected QueuedFragment fragmentFor(PlaybackController controller) {
		if (controller instanceof AudioPlaylist) return primaryFragment();
		else if (controller instanceof UserPlaylist) return secondaryFragment();
		else if (controller instanceof FriendPlaylist) return tertiaryFragment();
		else if (controller instanceof GroupPlaylist) return quaternaryFragment();
		// Any other controller type matches no list, and nothing is shown.
		return null;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void search(String query) {
		// Showing the search list first ensures it exists. The SearchAction then waits in its
		// queue until its content is ready.
		primaryFragment().enqueue(new SearchAction(this, query));
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// showFragment depends on this field, so it must be set before any list is shown.
		this.childManager = getChildFragmentManager();
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.media, menu);

		final MenuItem searchItem = menu.findItem(R.id.action_search);
		final MenuItem userItem = menu.findItem(R.id.action_user);

		final View searchView = searchItem.getActionView();
		final AutoCompleteTextView searchField = (AutoCompleteTextView) searchView
				.findViewById(R.id.autocomplete_view);

		searchItem.setOnActionExpandListener(new SearchExpandListener(this, userItem, searchField));

		final ImageButton submitButton = (ImageButton) searchView
				.findViewById(R.id.search_button);

		final SearchSubmitListener submitListener = new SearchSubmitListener(
				this, searchField, searchItem);

		// listen for search requests, either by search key or button
		submitButton.setOnClickListener(submitListener);
		searchField.setOnKeyListener(submitListener);

		final Uri.Builder uriBuilder = new Uri.Builder();
		// Produces a content URI with the provider's authority and a single path segment
		// "suggestions". The builder calls can come in any order.
		uriBuilder.authority(MySuggestionProvider.AUTHORITY).appendPath(
				"suggestions").scheme(ContentResolver.SCHEME_CONTENT);
		final String[] columns = { "query" };
		int[] to = new int[] { R.id.text1 };
		// Starts with no cursor. Rows come from the SuggestionQueryProvider as the user types, and
		// the "query" column is bound to text1.
		SimpleCursorAdapter suggestionAdapter = new SimpleCursorAdapter(activity
				.getApplicationContext(), R.layout.dropdown_item, null, columns,
				to, 0);
		suggestionAdapter
				.setFilterQueryProvider(new SuggestionQueryProvider(this, uriBuilder.build(), columns));

		// Sets the cursor adapter to the autocomplete text view
		suggestionAdapter.setStringConversionColumn(0);
		searchField.setAdapter(suggestionAdapter);
		
		// This is the same item as userItem. Its title is set per subclass.
		MenuItem myMusic = menu.findItem(R.id.action_user);
		if (this instanceof MusicFragment)
			myMusic.setTitle(getResources().getString(R.string.my_music));
		else if (this instanceof VideoFragment)
			myMusic.setTitle(getResources().getString(R.string.my_video));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_content, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean handled = false;
		// All three items count as handled and return true, whether or not the user is authorized.
		if (id == R.id.action_user || id == R.id.action_friends || id == R.id.action_groups) {
			if (AuthenticatedMethod.isAuthorized()) {
				QueuedFragment fragment = null;
				if (id == R.id.action_user)
					fragment = secondaryFragment();
				else if (id == R.id.action_friends)
					fragment = tertiaryFragment();
				else if (id == R.id.action_groups)
					fragment = quaternaryFragment();
				// fragment cannot be null here, because id matched one of the three branches
				// above.
				fragment.loadContent();
			} else {
				// Nothing is loaded in this case. The user has to choose the item again after
				// authorizing.
				AuthenticatedMethod.authorize(activity);
			}
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
