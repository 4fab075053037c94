// Stand-in for the platform's BGM wire support: one block is a 4-byte length followed by a packed object (BG_TOutputStream).
package com.barco.bg.core.server.bgmware;

import com.barco.bg.core.server.bgtypes.BG_TOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;

public class BGM_TSupport
{
	private BGM_TSupport()
	{
	}

	/** Packs pRequest into pBuffer and sends it as one block. */
	public static void WriteBlock(Socket pSocket, BGM_TByteArrayOutputStream pBuffer, Map<String, Object> pRequest)
		throws IOException
	{
		pBuffer.reset();
		new BG_TOutputStream(pBuffer).WriteObject(pRequest);
		DataOutputStream lOut = new DataOutputStream(pSocket.getOutputStream());
		lOut.writeInt(pBuffer.size());
		pBuffer.writeTo(lOut);
		lOut.flush();
	}

	/** The bytes of the next block. */
	public static byte[] ReadBlock(Socket pSocket) throws IOException
	{
		DataInputStream lIn = new DataInputStream(pSocket.getInputStream());
		byte[] lBlock = new byte[lIn.readInt()];
		lIn.readFully(lBlock);
		return lBlock;
	}
}
