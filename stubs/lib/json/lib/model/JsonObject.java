/*
 * Replacement for json.lib's JsonObject, written for this project's calls (Place.fromJson): it is
 * a minimal-json JsonObject, so DispatchClient.readString/readDouble read it.
 */
package json.lib.model;

import com.eclipsesource.json.JsonValue;

public class JsonObject extends com.eclipsesource.json.JsonObject
{
	public JsonObject(com.eclipsesource.json.JsonObject object) { super(object); }

	/** The named member: a JsonObject for a JSON object, otherwise the plain value; null if absent. */
	public Object getValue(String name)
	{
		JsonValue value = get(name);
		return value != null && value.isObject() ? new JsonObject(value.asObject()) : value;
	}
}
