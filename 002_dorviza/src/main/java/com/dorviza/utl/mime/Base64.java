package com.dorviza.utl.mime;

/**
 * Base64 encoding (RFC 2045 alphabet, padded, no line breaks) for credentials sent in URLs and
 * HTTP headers.
 */
public class Base64
{
	private Base64()
	{
	}

	public static String encodeBytes(byte[] source)
	{
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
