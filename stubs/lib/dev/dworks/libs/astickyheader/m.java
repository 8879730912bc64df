/*
 * Replacement for astickyheader's grid section (m), written for this project's calls
 * (PoiGridAdapter): the wrapped adapter's position where a section starts, and its title.
 */
package dev.dworks.libs.astickyheader;

public class m
{
	final int firstPosition;
	final CharSequence title;

	public m(int firstPosition, CharSequence title)
	{
		this.firstPosition = firstPosition;
		this.title = title;
	}
}
