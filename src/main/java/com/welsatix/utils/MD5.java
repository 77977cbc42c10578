/*
 * Computes MD5 digests and formats bytes as hex; encrypt returns null when MD5 is unavailable.
 */
package com.welsatix.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{

	public static byte[] encrypt(byte[] d)
	{
		MessageDigest md = null;
		byte[] digest = null;

		try
		{
			md = MessageDigest.getInstance("MD5");
			md.update(d);
			digest = md.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		return digest;
	}

	public static String encrypt(byte[] d, String separator)
	{
		byte[] digest = encrypt(d);
		return toHexString(digest, separator);
	}

	public static String toHexString(byte[] bytes, String separator)
	{
		StringBuilder hexString = new StringBuilder();
		for (byte b : bytes)
		{
			// Hex digits are not zero-padded, and every byte is followed by separator, so {0x0a,
			// 0xff} with ":" gives "a:ff:".
			hexString.append(Integer.toHexString(0xFF & b)).append(separator);
		}
		return hexString.toString();
	}

}
