// Stand-in for the platform's BGM middleware buffer: a reusable byte array output stream.
package com.barco.bg.core.server.bgmware;

import java.io.ByteArrayOutputStream;

public class BGM_TByteArrayOutputStream extends ByteArrayOutputStream
{
	public BGM_TByteArrayOutputStream(int pSize)
	{
		super(pSize);
	}
}
