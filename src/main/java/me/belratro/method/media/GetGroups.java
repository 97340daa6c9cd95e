/*
 * Requests groups with extended set to 1 and builds a Group from each returned object's id and
 * name.
 */
package me.belratro.method.media;

import me.belratro.method.CachedMethod;
import me.belratro.media.Group;
import me.belratro.media.Item;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGroups extends CachedMethod {
	public GetGroups() {
		requestParams.addParam("extended", 1);
		
		methodName = "groups.get";
	}

	@Override
	protected Item parseItem(JSONObject o) throws JSONException {
		return parseGroup(o);
	}

	/**
	 * A missing id or name makes getLong or getString throw JSONException.
	 */
	protected Group parseGroup(JSONObject o) throws JSONException {
		return new Group(o.getLong("id"), o.getString("name"));
	}
}
