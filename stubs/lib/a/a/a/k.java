/*
 * Replacement for the obfuscated JSON library's value class a.a.a.k, written for this project's
 * calls: it hands on to minimal-json's JsonValue (q = asObject, e = asArray, n = asString,
 * i = asInt, k = asFloat, l = asDouble), which throws where the value is of another type.
 */
package a.a.a;

import com.eclipsesource.json.JsonValue;

public class k
{
	final JsonValue value;

	k(JsonValue value) { this.value = value; }

	public e q() { return new e(value.asObject()); }

	public a_2 e() { return new a_2(value.asArray()); }

	public String n() { return value.asString(); }

	public int i() { return value.asInt(); }

	public float k() { return value.asFloat(); }

	public double l() { return value.asDouble(); }
}
