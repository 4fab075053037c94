// Stand-in for the platform's binary packing stream (BG_TOutputStream): each object is written as a type tag and its value; BG_TInputStream reads it back.
package com.barco.bg.core.server.bgtypes;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BG_TOutputStream implements BG_IOutputStream
{
	static final int NULL = 0, STRING = 1, INT = 2, SHORT = 3, BYTE = 4, LONG = 5, DOUBLE = 6, FLOAT = 7, BOOL = 8, DATE = 9, URL = 10,
			UINT32 = 11, UINT16 = 12, UINT8 = 13, BLOCK = 14, BYTES = 15, USER = 16, BGLIST = 17, VECTOR = 18, ARRAYLIST = 19,
			HASHTABLE = 20, HASHMAP = 21, LINKEDMAP = 22, TREE = 23, ANYNULL = 24, PACKABLE = 25, EXCEPTION = 26, CHAR = 27,
			ARRAY = 28, FILEINFO = 29, SERIAL = 30, ANY = 31, ANYEND = 32;

	private final DataOutputStream iOut;

	public BG_TOutputStream(OutputStream pOut)
	{
		iOut = new DataOutputStream(pOut);
	}

	public void PushBG_TInt32(int pValue) throws IOException
	{
		iOut.writeInt(pValue);
	}

	public void WriteBG_TAnyPrefix(Object pObject) throws IOException
	{
		iOut.writeByte(ANY);
	}

	public void WriteBG_TAnyPostfix() throws IOException
	{
		iOut.writeByte(ANYEND);
	}

	private void WriteString(String pText) throws IOException
	{
		byte[] lBytes = pText.getBytes(StandardCharsets.UTF_8);
		iOut.writeInt(lBytes.length);
		iOut.write(lBytes);
	}

	private void WriteBytes(byte[] pBytes) throws IOException
	{
		iOut.writeInt(pBytes.length);
		iOut.write(pBytes);
	}

	private void WriteMap(int pTag, Map<?, ?> pMap) throws IOException
	{
		iOut.writeByte(pTag);
		iOut.writeInt(pMap.size());
		for (Map.Entry<?, ?> lEntry : pMap.entrySet())
		{
			WriteObject(lEntry.getKey());
			WriteObject(lEntry.getValue());
		}
	}

	private void WriteList(int pTag, List<?> pList) throws IOException
	{
		iOut.writeByte(pTag);
		iOut.writeInt(pList.size());
		for (Object lItem : pList)
			WriteObject(lItem);
	}

	private void WriteTree(BG_TTree pTree) throws IOException
	{
		iOut.writeByte(TREE);
		WriteObject(pTree.GetData());
		String[] lNames = pTree.GetChildrenList();
		iOut.writeInt(lNames.length);
		for (String lName : lNames)
		{
			WriteString(lName);
			BG_TTree lChild = pTree.GetChild(lName);
			if (lChild == null)
				iOut.writeByte(NULL);
			else
				WriteTree(lChild);
		}
	}

	public void WriteObject(Object pObject) throws IOException
	{
		Object o = pObject;
		if (o == null)
			iOut.writeByte(NULL);
		else if (o instanceof String)
		{
			iOut.writeByte(STRING);
			WriteString((String) o);
		}
		else if (o instanceof Integer)
		{
			iOut.writeByte(INT);
			iOut.writeInt((Integer) o);
		}
		else if (o instanceof Short)
		{
			iOut.writeByte(SHORT);
			iOut.writeShort((Short) o);
		}
		else if (o instanceof Byte)
		{
			iOut.writeByte(BYTE);
			iOut.writeByte((Byte) o);
		}
		else if (o instanceof Long)
		{
			iOut.writeByte(LONG);
			iOut.writeLong((Long) o);
		}
		else if (o instanceof Double)
		{
			iOut.writeByte(DOUBLE);
			iOut.writeDouble((Double) o);
		}
		else if (o instanceof Float)
		{
			iOut.writeByte(FLOAT);
			iOut.writeFloat((Float) o);
		}
		else if (o instanceof Boolean)
		{
			iOut.writeByte(BOOL);
			iOut.writeBoolean((Boolean) o);
		}
		else if (o instanceof Character)
		{
			iOut.writeByte(CHAR);
			iOut.writeChar((Character) o);
		}
		else if (o.getClass() == Date.class)
		{
			iOut.writeByte(DATE);
			iOut.writeLong(((Date) o).getTime());
		}
		else if (o instanceof BG_TURL)
		{
			iOut.writeByte(URL);
			WriteString(o.toString());
		}
		else if (o instanceof BG_TUInt32)
		{
			iOut.writeByte(UINT32);
			iOut.writeLong(((BG_TUInt32) o).longValue());
		}
		else if (o instanceof BG_TUInt16)
		{
			iOut.writeByte(UINT16);
			iOut.writeInt(((BG_TUInt16) o).intValue());
		}
		else if (o instanceof BG_TUInt8)
		{
			iOut.writeByte(UINT8);
			iOut.writeInt(((BG_TUInt8) o).intValue());
		}
		else if (o instanceof BG_TDataBlock)
		{
			iOut.writeByte(BLOCK);
			WriteBytes(((BG_TDataBlock) o).GetData());
		}
		else if (o instanceof byte[])
		{
			iOut.writeByte(BYTES);
			WriteBytes((byte[]) o);
		}
		else if (o instanceof BG_TUserInfo)
		{
			BG_TUserInfo lUser = (BG_TUserInfo) o;
			iOut.writeByte(USER);
			WriteObject(lUser.GetUserId());
			WriteObject(lUser.GetDomain());
			WriteObject(lUser.GetFullName());
			WriteObject(lUser.GetEMail());
		}
		else if (o instanceof BG_TFileInfo)
		{
			BG_TFileInfo lInfo = (BG_TFileInfo) o;
			iOut.writeByte(FILEINFO);
			WriteObject(lInfo.GetURL());
			WriteObject(lInfo.GetFileType());
			iOut.writeLong(lInfo.GetSize());
			WriteObject(lInfo.GetModificationTime());
		}
		else if (o instanceof BG_TAnyNull)
			iOut.writeByte(ANYNULL);
		else if (o instanceof BG_TTree)
			WriteTree((BG_TTree) o);
		else if (o instanceof BG_IPackable)
		{
			iOut.writeByte(PACKABLE);
			WriteString(o.getClass().getName());
			((BG_IPackable) o).BG_Pack(this);
		}
		else if (o instanceof BG_EException)
		{
			iOut.writeByte(EXCEPTION);
			WriteObject(((BG_EException) o).GetSubClassName());
			WriteObject(((BG_EException) o).getMessage());
			WriteObject(((BG_EException) o).GetData());
		}
		else if (o instanceof BG_TList)
			WriteList(BGLIST, (List<?>) o);
		else if (o.getClass() == Vector.class)
			WriteList(VECTOR, (List<?>) o);
		else if (o.getClass() == ArrayList.class || o.getClass().getName().equals("java.util.Arrays$ArrayList"))
			WriteList(ARRAYLIST, (List<?>) o);
		else if (o.getClass() == Hashtable.class)
			WriteMap(HASHTABLE, (Map<?, ?>) o);
		else if (o.getClass() == HashMap.class)
			WriteMap(HASHMAP, (Map<?, ?>) o);
		else if (o.getClass() == LinkedHashMap.class)
			WriteMap(LINKEDMAP, (Map<?, ?>) o);
		else if (o instanceof Object[])
		{
			Object[] lArray = (Object[]) o;
			iOut.writeByte(ARRAY);
			WriteString(o.getClass().getComponentType().getName());
			iOut.writeInt(lArray.length);
			for (Object lItem : lArray)
				WriteObject(lItem);
		}
		else if (o instanceof Serializable)
		{
			ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
			ObjectOutputStream lOut = new ObjectOutputStream(lBytes);
			lOut.writeObject(o);
			lOut.close();
			iOut.writeByte(SERIAL);
			WriteBytes(lBytes.toByteArray());
		}
		else
			throw new IOException("Cannot pack " + o.getClass().getName());
		iOut.flush();
	}
}
