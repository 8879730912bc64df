/*
 * Replacement for the obfuscated JSON library's array class a.a.a.a_2, written for this project's
 * calls: it hands on to minimal-json's JsonArray (a = parse, a_ = size, c = get, iterator gives
 * each element as an a.a.a.k).
 */
package a.a.a;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class a_2
{
	final JsonArray array;

	a_2(JsonArray array) { this.array = array; }

	public static a_2 a(String text) { return new a_2(Json.parse(text).asArray()); }

	public int a_() { return array.size(); }

	public k c(int index) { return new k(array.get(index)); }

	public Iterator<k> iterator()
	{
		List<k> values = new ArrayList<k>();
		for (JsonValue value : array)
			values.add(new k(value));
		return values.iterator();
	}
}
