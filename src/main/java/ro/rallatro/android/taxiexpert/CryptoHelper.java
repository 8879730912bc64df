/*
 * Turns strings into Base64 AES ciphertext and back, with the key derived from a text seed.
 * encrypt and decrypt both call deriveKey on the seed, then aesEncrypt or aesDecrypt with the same
 * cipher mode and IV construction, so text only round-trips when both sides use the same seed. The
 * ForDevice variants use the shared static deviceKey as their seed. initDeviceKey builds that seed
 * from deviceId and must run before they are called. Every public String method reports failure by
 * returning an empty string rather than throwing.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper
{
	private static final int SALT_LENGTH = 17;
	/**
	 * Seed for the ForDevice methods; it stays null until initDeviceKey runs, and a null seed
	 * makes seed.getBytes in deriveKey throw a NullPointerException that deriveKey does not catch.
	 */
	static String	   deviceKey = null;

	/**
	 * Returns the telephony device id, falling back to ANDROID_ID when there is no phone radio or
	 * the id is null; an empty string means there was no telephony service or neither id was
	 * available.
	 */
	public static String deviceId(final Context context)
	{
		final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm == null)
			return "";

		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String deviceId = tm.getDeviceId();

		// Aparatele fara telefonie folosesc ANDROID_ID
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE || deviceId == null)
			deviceId = androidId;

		return (deviceId != null) ? deviceId : "";
	}
	
	/**
	 * Criptarea utilizeaza AES (symmetric-key encryption 256bit). 
	 * Cheia este derivata din seed.
	 * @param seed
	 * @param inputData
	 * @return Informatia criptata
	 */
	public static String encrypt(String seed, String inputData)
	{
		// A null key means deriveKey caught a provider or encoding exception; the empty result
		// signals that failure to callers.
		byte[] rawKey = deriveKey(seed);
		
		if (rawKey == null)
			return "";
		
		byte[] result;
		
		try
		{
			result = aesEncrypt(rawKey, inputData.getBytes("UTF8"));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		
		// NO_WRAP keeps the output on one line, and decrypt decodes with the same flag.
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
	
	@SuppressLint("TrulyRandom")
	public static byte[] deriveKey(String seed)
	{
		byte[] rawKey = null;
		
		try
		{
			byte[] keyStart = seed.getBytes("UTF8");

			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			SecureRandom sr = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		    } 
		    else
		    {
		    	sr = SecureRandom.getInstance("SHA1PRNG");
		    }

			// The seed bytes go into the PRNG before the key generator draws from it, and decrypt
			// relies on this producing the same 256-bit key again for the same seed.
			sr.setSeed(keyStart);
			kgen.init(256, sr);

			SecretKey skey = kgen.generateKey();
			rawKey = skey.getEncoded();	
		}
		catch (NoSuchAlgorithmException exc)
		{
			exc.printStackTrace();
		} catch (UnsupportedEncodingException exc)
		{
			exc.printStackTrace();
		} catch (NoSuchProviderException exc)
		{
			exc.printStackTrace();
		}
		
		return rawKey;
	}
	
	public static byte[] aesEncrypt(byte[] key, byte[] clear) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV is a new array of the cipher's block size, built the same way in aesDecrypt, so
		// no IV is stored alongside the ciphertext.
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
		return cipher.doFinal(clear);
	}
	
	/**
	 * Criptare cu cheia derivata din identificatorul aparatului
	 */
	public static String encryptForDevice(String clear)
	{
		return encrypt(deviceKey, clear);
	}
	
	/**
	 * Decriptarea textului 
	 */
	public static String decrypt(String seed, String encrypted)
	{
		byte[] rawKey = deriveKey(seed);
		
		if (rawKey == null)
			return "";
		
		if (encrypted == null)
			return "";
		
		byte[] enc;
		String s = "";
		
		try 
		{
			// Malformed Base64 or a wrong seed, which typically surfaces as a BadPaddingException,
			// lands in the catch and leaves s empty.
			enc = aesDecrypt(rawKey, Base64.decode(encrypted, Base64.NO_WRAP));
			s = new String(enc,"UTF8");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return s;		
	}
	
	public static void initDeviceKey(final Context context)
	{
		// Only the first call sets the key, and later calls keep it even with another context. If
		// deviceId returns an empty string, the seed is just the fixed prefix and suffix.
		if (deviceKey == null)
		{
			deviceKey = "TAX!" + deviceId(context) + "eXpert";
		}
	}

	public static byte[] aesDecrypt(byte[] key, byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
		return cipher.doFinal(encrypted);
	}
	
	/**
	 * Decriptare cu cheia derivata din identificatorul aparatului
	 */
	public static String decryptForDevice(String encrypted)
	{
		return decrypt(deviceKey, encrypted);
	}
}
