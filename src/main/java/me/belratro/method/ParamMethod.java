/*
 * Base for paged list methods that send an owner and an album id, naming the owner param by
 * useNewApi.
 */
package me.belratro.method;

/**
 * A list of an owner (the user when ownerId is null; a group's id is negative), optionally of one
 * album. Only the user's own lists (search true) are cacheable.
 */
public abstract class ParamMethod extends PagedCachedMethod {
	protected ParamMethod(Boolean search, Long ownerId, Long albumId, Long offset) {
		// Boolean.TRUE.equals turns a null search into false.
		super(Boolean.TRUE.equals(search), null);
		requestParams.addParam(useNewApi ? "owner_id" : "id", ownerId);
		requestParams.addParam("album_id", albumId);
		// A null offset keeps whatever starting offset the superclass set.
		if (offset != null)
			setOffset(offset);
	}
}
