// Stand-in for the platform's text form writer (BG_THumanReadableOutputStream): each object as a type word and its value, nested objects in braces; BG_THumanReadableInputStream reads it back.
package com.barco.bg.core.server.bgtypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

public class BG_THumanReadableOutputStream
{
	/** Indentation level and whether it is on, shared by every stream writing to one writer. */
	private static final Map<PrintWriter, int[]> sIndents = new WeakHashMap<PrintWriter, int[]>();

	private final PrintWriter iOut;

	public BG_THumanReadableOutputStream(PrintWriter pOut)
	{
		iOut = pOut;
	}

	public BG_THumanReadableOutputStream(OutputStream pOut)
	{
		iOut = new PrintWriter(new OutputStreamWriter(pOut, StandardCharsets.UTF_8));
	}

	private int[] Indent()
	{
		synchronized (sIndents)
		{
			int[] lIndent = sIndents.get(iOut);
			if (lIndent == null)
			{
				lIndent = new int[] { 0, 1 };
				sIndents.put(iOut, lIndent);
			}
			return lIndent;
		}
	}

	public void IncrementIndent()
	{
		Indent()[0]++;
	}

	public void DecrementIndent()
	{
		int[] lIndent = Indent();
		if (lIndent[0] > 0)
			lIndent[0]--;
	}

	public void SetIndentEnabled(boolean pEnabled)
	{
		Indent()[1] = pEnabled ? 1 : 0;
	}

	/** One tab per level, "" while indentation is off. */
	public String IndentString()
	{
		int[] lIndent = Indent();
		StringBuilder lBuf = new StringBuilder();
		for (int i = 0; lIndent[1] != 0 && i < lIndent[0]; i++)
			lBuf.append('\t');
		return lBuf.toString();
	}

	public void WriteRaw(String pText)
	{
		iOut.print(pText);
		iOut.flush();
	}

	public void WriteRawln(String pText)
	{
		iOut.println(pText);
		iOut.flush();
	}

	/** pObject followed by a line end. */
	public void WriteObject(Object pObject) throws IOException
	{
		WriteObject(pObject, true);
	}

	/** pObject followed by a line end where pNewLine, else by a space. */
	public void WriteObject(Object pObject, boolean pNewLine) throws IOException
	{
		Write(pObject);
		if (pNewLine)
			iOut.println();
		else
			iOut.print(' ');
		iOut.flush();
	}

	static String Quote(String pText)
	{
		StringBuilder lBuf = new StringBuilder("\"");
		for (int i = 0; i < pText.length(); i++)
		{
			char c = pText.charAt(i);
			switch (c)
			{
				case '"': lBuf.append("\\\""); break;
				case '\\': lBuf.append("\\\\"); break;
				case '\n': lBuf.append("\\n"); break;
				case '\r': lBuf.append("\\r"); break;
				case '\t': lBuf.append("\\t"); break;
				default: lBuf.append(c);
			}
		}
		return lBuf.append('"').toString();
	}

	private void Items(String pType, Iterable<?> pItems) throws IOException
	{
		iOut.print(pType + " { ");
		for (Object lItem : pItems)
		{
			Write(lItem);
			iOut.print(' ');
		}
		iOut.print('}');
	}

	private void Entries(String pType, Map<?, ?> pMap) throws IOException
	{
		iOut.print(pType + " { ");
		for (Map.Entry<?, ?> lEntry : pMap.entrySet())
		{
			Write(lEntry.getKey());
			iOut.print(" = ");
			Write(lEntry.getValue());
			iOut.print(' ');
		}
		iOut.print('}');
	}

	private void Write(Object o) throws IOException
	{
		if (o == null)
			iOut.print("null");
		else if (o instanceof String)
			iOut.print(Quote((String) o));
		else if (o instanceof Integer)
			iOut.print("int " + o);
		else if (o instanceof Short)
			iOut.print("short " + o);
		else if (o instanceof Byte)
			iOut.print("byte " + o);
		else if (o instanceof Long)
			iOut.print("long " + o);
		else if (o instanceof Double)
			iOut.print("double " + o);
		else if (o instanceof Float)
			iOut.print("float " + o);
		else if (o instanceof Boolean)
			iOut.print("bool " + o);
		else if (o instanceof Character)
			iOut.print("char " + Quote(o.toString()));
		else if (o.getClass() == Date.class)
			iOut.print("date " + ((Date) o).getTime());
		else if (o instanceof BG_TURL)
			iOut.print("url " + Quote(o.toString()));
		else if (o instanceof BG_TUInt32)
			iOut.print("uint32 " + o);
		else if (o instanceof BG_TUInt16)
			iOut.print("uint16 " + o);
		else if (o instanceof BG_TUInt8)
			iOut.print("uint8 " + o);
		else if (o instanceof BG_TDataBlock)
			iOut.print("block " + Quote(Base64.getEncoder().encodeToString(((BG_TDataBlock) o).GetData())));
		else if (o instanceof byte[])
			iOut.print("bytes " + Quote(Base64.getEncoder().encodeToString((byte[]) o)));
		else if (o instanceof BG_TAnyNull)
			iOut.print("anynull");
		else if (o instanceof BG_TUserInfo)
		{
			BG_TUserInfo lUser = (BG_TUserInfo) o;
			Items("user", java.util.Arrays.asList(lUser.GetUserId(), lUser.GetDomain(), lUser.GetFullName(), lUser.GetEMail()));
		}
		else if (o instanceof BG_TFileInfo)
		{
			BG_TFileInfo lInfo = (BG_TFileInfo) o;
			Items("fileinfo", java.util.Arrays.asList(lInfo.GetURL(), lInfo.GetFileType(), lInfo.GetSize(), lInfo.GetModificationTime()));
		}
		else if (o instanceof BG_EException)
			Items("exception", java.util.Arrays.asList(((BG_EException) o).GetSubClassName(), ((BG_EException) o).getMessage(), ((BG_EException) o).GetData()));
		else if (o instanceof BG_TTree)
		{
			BG_TTree lTree = (BG_TTree) o;
			iOut.print("tree { ");
			Write(lTree.GetData());
			for (String lName : lTree.GetChildrenList())
			{
				iOut.print(' ' + Quote(lName) + " = ");
				Write(lTree.GetChild(lName));
			}
			iOut.print(" }");
		}
		else if (o instanceof BG_IHumanReadable)
		{
			iOut.print("obj " + o.getClass().getName() + " { ");
			iOut.flush();
			((BG_IHumanReadable) o).BG_WriteTo(iOut);
			iOut.print(" }");
		}
		else if (o instanceof BG_IPackable)
		{
			ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
			new BG_TOutputStream(lBytes).WriteObject(o);
			iOut.print("packed " + Quote(Base64.getEncoder().encodeToString(lBytes.toByteArray())));
		}
		else if (o instanceof BG_TList)
			Items("bglist", (List<?>) o);
		else if (o.getClass() == Vector.class)
			Items("vector", (List<?>) o);
		else if (o.getClass() == ArrayList.class || o.getClass().getName().equals("java.util.Arrays$ArrayList"))
			Items("list", (List<?>) o);
		else if (o.getClass() == Hashtable.class)
			Entries("hashtable", (Map<?, ?>) o);
		else if (o.getClass() == HashMap.class)
			Entries("hashmap", (Map<?, ?>) o);
		else if (o.getClass() == LinkedHashMap.class)
			Entries("linkedmap", (Map<?, ?>) o);
		else if (o instanceof Object[])
		{
			iOut.print("array " + Quote(o.getClass().getComponentType().getName()));
			Items("", java.util.Arrays.asList((Object[]) o));
		}
		else
		{
			// any other Serializable value travels in its packed form
			ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
			new BG_TOutputStream(lBytes).WriteObject(o);
			iOut.print("packed " + Quote(Base64.getEncoder().encodeToString(lBytes.toByteArray())));
		}
	}
}
