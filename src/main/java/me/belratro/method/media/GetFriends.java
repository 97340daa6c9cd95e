/*
 * Requests the friends list with first and last names, ordered by hints, and turns each returned
 * JSON object into a Friend.
 */
package me.belratro.method.media;

import me.belratro.method.CachedMethod;
import me.belratro.media.Friend;
import me.belratro.media.Item;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFriends extends CachedMethod {
	private static final String LAST_NAME = "last_name";

	private static final String FIRST_NAME = "first_name";

	public GetFriends() {
		requestParams.addParam("fields", FIRST_NAME + "," + LAST_NAME);
		requestParams.addParam("order", "hints");

		methodName =  "friends.get";
	}

	@Override
	protected Item parseItem(JSONObject o) throws JSONException {
		return parseFriend(o);
	}

	/**
	 * getLong and getString throw JSONException when id, first_name or last_name is missing, so
	 * one incomplete entry fails parsing instead of yielding a partial Friend.
	 */
	protected Friend parseFriend(JSONObject o) throws JSONException {
		return new Friend(o.getLong("id"), o.getString(FIRST_NAME), o.getString(LAST_NAME));
	}
}
