// Stand-in for the platform's binary unpacking stream (BG_TInputStream): reads back what BG_TOutputStream wrote.
package com.barco.bg.core.server.bgtypes;

import static com.barco.bg.core.server.bgtypes.BG_TOutputStream.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BG_TInputStream implements BG_IInputStream
{
	private final DataInputStream iIn;

	public BG_TInputStream(InputStream pIn)
	{
		iIn = new DataInputStream(pIn);
	}

	private String ReadString() throws IOException
	{
		return new String(ReadBytes(), StandardCharsets.UTF_8);
	}

	private byte[] ReadBytes() throws IOException
	{
		byte[] lBytes = new byte[iIn.readInt()];
		iIn.readFully(lBytes);
		return lBytes;
	}

	static Class<?> FindClass(String pName) throws ClassNotFoundException
	{
		ClassLoader lLoader = Thread.currentThread().getContextClassLoader();
		return Class.forName(pName, false, lLoader != null ? lLoader : BG_TInputStream.class.getClassLoader());
	}

	/** A new instance of pName made with its no-argument constructor. */
	static Object NewInstance(String pName) throws IOException
	{
		try
		{
			Constructor<?> lConstructor = FindClass(pName).getDeclaredConstructor();
			lConstructor.setAccessible(true);
			return lConstructor.newInstance();
		}
		catch (Exception e)
		{
			throw new IOException("Cannot make a " + pName + ": " + e, e);
		}
	}

	private Map<Object, Object> ReadMap(Map<Object, Object> pMap) throws IOException
	{
		int lCount = iIn.readInt();
		for (int i = 0; i < lCount; i++)
		{
			Object lKey = ReadObject();
			pMap.put(lKey, ReadObject());
		}
		return pMap;
	}

	private List<Object> ReadList(List<Object> pList) throws IOException
	{
		int lCount = iIn.readInt();
		for (int i = 0; i < lCount; i++)
			pList.add(ReadObject());
		return pList;
	}

	private BG_TTree ReadTree() throws IOException
	{
		BG_TTree lTree = new BG_TTree(ReadObject());
		int lCount = iIn.readInt();
		for (int i = 0; i < lCount; i++)
		{
			String lName = ReadString();
			int lTag = iIn.readUnsignedByte();
			lTree.Add(lName, lTag == NULL ? null : ReadTree());
		}
		return lTree;
	}

	public int PullBG_TInt32() throws IOException
	{
		return iIn.readInt();
	}

	public Object ReadObject() throws IOException
	{
		int lTag = iIn.readUnsignedByte();
		switch (lTag)
		{
			case NULL: return null;
			case STRING: return ReadString();
			case INT: return iIn.readInt();
			case SHORT: return iIn.readShort();
			case BYTE: return iIn.readByte();
			case LONG: return iIn.readLong();
			case DOUBLE: return iIn.readDouble();
			case FLOAT: return iIn.readFloat();
			case BOOL: return iIn.readBoolean();
			case CHAR: return iIn.readChar();
			case DATE: return new Date(iIn.readLong());
			case URL: return new BG_TURL(ReadString());
			case UINT32: return new BG_TUInt32(iIn.readLong());
			case UINT16: return new BG_TUInt16(iIn.readInt());
			case UINT8: return new BG_TUInt8(iIn.readInt());
			case BLOCK: return new BG_TDataBlock(ReadBytes());
			case BYTES: return ReadBytes();
			case USER:
			{
				String lId = (String) ReadObject();
				String lDomain = (String) ReadObject();
				String lFullName = (String) ReadObject();
				return new BG_TUserInfo(lId, lDomain, lFullName, (String) ReadObject());
			}
			case FILEINFO:
			{
				BG_TURL lURL = (BG_TURL) ReadObject();
				String lType = (String) ReadObject();
				long lSize = iIn.readLong();
				return new BG_TFileInfo(lURL, lType, lSize, (Date) ReadObject());
			}
			case ANYNULL: return BG_TAnyNull.sInstance;
			case TREE: return ReadTree();
			case PACKABLE:
			{
				BG_IPackable lObject = (BG_IPackable) NewInstance(ReadString());
				lObject.BG_UnPack(this);
				return lObject;
			}
			case EXCEPTION:
			{
				String lSubClass = (String) ReadObject();
				String lMessage = (String) ReadObject();
				return new BG_EException(lSubClass, lMessage, (String) ReadObject());
			}
			case BGLIST: return ReadList(new BG_TList());
			case VECTOR: return ReadList(new Vector<Object>());
			case ARRAYLIST: return ReadList(new ArrayList<Object>());
			case HASHTABLE: return ReadMap(new Hashtable<Object, Object>());
			case HASHMAP: return ReadMap(new HashMap<Object, Object>());
			case LINKEDMAP: return ReadMap(new LinkedHashMap<Object, Object>());
			case ARRAY:
			{
				String lType = ReadString();
				int lCount = iIn.readInt();
				Object[] lArray;
				try
				{
					lArray = (Object[]) Array.newInstance(FindClass(lType), lCount);
				}
				catch (ClassNotFoundException e)
				{
					throw new IOException("Unknown array type " + lType, e);
				}
				for (int i = 0; i < lCount; i++)
					lArray[i] = ReadObject();
				return lArray;
			}
			case SERIAL:
			{
				ObjectInputStream lIn = new ObjectInputStream(new ByteArrayInputStream(ReadBytes()))
				{
					@Override
					protected Class<?> resolveClass(ObjectStreamClass pDesc) throws IOException, ClassNotFoundException
					{
						try
						{
							return FindClass(pDesc.getName());
						}
						catch (ClassNotFoundException e)
						{
							return super.resolveClass(pDesc);
						}
					}
				};
				try
				{
					return lIn.readObject();
				}
				catch (ClassNotFoundException e)
				{
					throw new IOException(e);
				}
			}
			case ANY:
			{
				Object lObject = ReadObject();
				if (iIn.readUnsignedByte() != ANYEND)
					throw new IOException("BG_TAny frame not closed");
				return lObject;
			}
			default:
				throw new IOException("Unknown type tag " + lTag);
		}
	}
}
