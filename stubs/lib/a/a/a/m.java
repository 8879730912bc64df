/*
 * Replacement for the obfuscated JSON library's exception a.a.a.m, written for this project's
 * calls: a.a.a.e.a throws it when minimal-json cannot parse the text; it carries minimal-json's
 * ParseException as its cause.
 */
package a.a.a;

public class m extends RuntimeException
{
	m(Throwable cause) { super(cause.getMessage(), cause); }
}
