package me.belratro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A list adapter for picking a folder as part of an {@link AlertDialog}.
 */
class FolderPickerAdapter extends ArrayAdapter implements AdapterView.OnItemClickListener
{
	/** Whether to include hidden files */
	private boolean showHiddenFiles;

	/** Whether to exclude files and only show folders */
	private boolean directoriesOnly;

	/** Whether the first item is the parent folder, i.e. the external storage root has not been reached */
	private boolean hasParentEntry;

	/** The items shown in the content area of the dialog */
	private ArrayList items;

	/** An inflater object used to instantiate views for content area of dialog */
	private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	/** A reference to the Folder-picker dialog's parent container */
	final FolderPickListener owner;

	/** The dialog this adapter is shown in */
	AlertDialog dialog;

	/**
	 * Creates a new folder picker using given configuration options.
	 *
	 * @param parent                The click listener that created this adapter.
	 * @param dialog    The dialog hosting the list.
	 * @param startPreference       A reference to the preference that this picker is initialized for.
	 */
	public FolderPickerAdapter(final FolderPickListener  parent,
							   AlertDialog dialog, Preference startPreference)
	{
		// Resource id 0 is never used, because getView inflates its own row layout.
		super(dialog.getContext(), 0);

		this.owner = parent;
		this.dialog = dialog;

		// getButton returns null until the dialog has been shown, so the dialog must already be
		// showing when this adapter is built.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ConfirmClickListener(this, startPreference));

		// startPreference must be one of the two folder preferences on the parent activity, and it
		// is matched by reference.
		File startDirectory = null;
		if (startPreference == parent.fragment.preferences.musicFolderPreference)      // Music folder
			startDirectory = Preferences.getFolder("music_folder");

		else if (startPreference == parent.fragment.preferences.moviesFolderPreference) // Video folder
			startDirectory = Preferences.getFolder("movies_folder");

		navigateTo(startDirectory);
	}

	/**
	 * Generates an ArrayList from the specified array of {@link File} objects, applying a set
	 * of custom filters if requested. This implementation is called from {@link #navigateTo} in
	 * order to generate a file listing for the dialog box.
	 *
	 * @param files                 The array of {@link File} objects to filter.
	 * @param directoriesOnly		Whether to exclude files and only show folders.
	 * @param showHiddenFiles		Whether to include hidden files.
	 * @return An {@link ArrayList} of {@link File} objects filtered and sorted as requested.
	 */
	private ArrayList filterFiles(File[] files, boolean directoriesOnly, boolean showHiddenFiles)
	{
		// Hidden entries are kept only when showHiddenFiles is set. With directoriesOnly, plain
		// files are dropped as well.
		ArrayList filteredFiles = new ArrayList();

		for (File file : files)
			if (directoriesOnly)
				if (file.isDirectory() && (showHiddenFiles || !file.isHidden()))
					filteredFiles.add(file);
				else continue;
			else if (showHiddenFiles || !file.isHidden())
				filteredFiles.add(file);
		// Sorting uses File's natural order, which compares path names.
		Collections.sort(filteredFiles);
		return filteredFiles;
	}

	/**
	 * Generates and displays a folder listing for the specified {@link File} object.
	 *
	 * @param directory    The folder object to navigate to.
	 **/
	private void navigateTo(File directory)
	{
		// The list is rebuilt on every navigation. The parent entry is inserted after sorting, so
		// it always stays at index 0. A folder that cannot be listed shows as empty.
		File[] files = directory.listFiles();
		items = filterFiles(files != null ? files : new File[0], directoriesOnly, showHiddenFiles);
		// The external storage root gets no parent entry, so navigation cannot go above it.
		hasParentEntry = !directory.equals(Environment.getExternalStorageDirectory());

		if (hasParentEntry)
			items.add(0, directory.getParentFile());

		// The positive button's label shows the directory currently being listed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(directory.getAbsolutePath());
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ItemViewHolder holder;
		// A recycled view is reused only if it already carries a holder tag.
		if (view != null && view.getTag() != null)
			holder = (ItemViewHolder) view.getTag();
		else
		{
			view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			holder = new ItemViewHolder(this);
			holder.text = (TextView) view.findViewById(android.R.id.text1);
			view.setTag(holder);
		}

		// The parent entry shows as ".." rather than the parent directory's own name.
		holder.text.setText((hasParentEntry && position == 0) ? ".." : ((File) items.get(position)).getName());

		// Before Honeycomb, each row gets an explicit dark background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			view.setBackgroundColor(owner.fragment.getResources().getColor(android.R.color.background_dark));

		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Clicking a plain file does nothing. After a directory is opened, notifyDataSetChanged is
		// needed because items was replaced.
		File file = (File) items.get(position);
		if (file.isDirectory())
		{
			navigateTo(file);
			notifyDataSetChanged();
		}
	}
}
