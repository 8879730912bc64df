/*
 * Replacement for the obfuscated JSON library's object class a.a.a.e, written for this project's
 * calls: it hands on to minimal-json's JsonObject (a = parse, c = get; c gives null for a name
 * the object lacks).
 */
package a.a.a;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.eclipsesource.json.ParseException;

public class e
{
	protected final JsonObject object;

	protected e(JsonObject object) { this.object = object; }

	public static e a(String text) throws m
	{
		try
		{
			return new e(Json.parse(text).asObject());
		}
		catch (ParseException failure)
		{
			throw new m(failure);
		}
	}

	public k c(String name)
	{
		JsonValue value = object.get(name);
		return value == null ? null : new k(value);
	}
}
