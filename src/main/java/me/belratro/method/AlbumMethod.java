/*
 * Passes search as the cacheable flag, sends a null count, and sets the offset only when one is
 * given.
 */
package me.belratro.method;

/** A list of albums. The view settings of the site's album page are not sent. */
public abstract class AlbumMethod extends PagedCachedMethod {
	protected AlbumMethod(boolean search, Integer shortView, Integer inRow, Integer selectedRow, Integer offset) {
		super(search, null);
		if (offset != null)
			setOffset(offset);
	}
}
