/*
 * Replacement for json.lib's JsonObject, written for this project's calls (Place.fromJson): it is
 * an a.a.a.e, so DispatchClient.readString/readDouble read it, and it hands on to minimal-json.
 */
package json.lib.model;

import com.eclipsesource.json.JsonValue;

public class JsonObject extends a.a.a.e
{
	public JsonObject(com.eclipsesource.json.JsonObject object) { super(object); }

	/** The named member: a JsonObject for a JSON object, otherwise the plain value; null if absent. */
	public Object getValue(String name)
	{
		JsonValue value = object.get(name);
		return value != null && value.isObject() ? new JsonObject(value.asObject()) : c(name);
	}
}
