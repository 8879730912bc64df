/*
 * Stand-in for a part of the device: the "Crypto" security provider that Android shipped until
 * version 9, whose SHA1PRNG CryptoHelper asks for by name. The JVM that hosts the app under
 * Robolectric has no provider of that name; this one hands SHA1PRNG to the JDK's own
 * implementation, which, seeded before use, is just as deterministic.
 */
package standin;

import java.security.Provider;
import java.security.Security;

public final class CryptoProvider extends Provider
{
	private CryptoProvider()
	{
		super("Crypto", "1.0", "SHA1PRNG for the hosted app");
		put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
	}

	/** Adds the provider once; the start and the tests call this before the app runs. */
	public static synchronized void install()
	{
		if (Security.getProvider("Crypto") == null)
			Security.addProvider(new CryptoProvider());
	}
}
