// Stand-in for the platform's text form reader (BG_THumanReadableInputStream): reads back what BG_THumanReadableOutputStream wrote; BG_EHRSyntaxError on text it does not allow.
package com.barco.bg.core.server.bgtypes;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.lang.reflect.Array;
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

public class BG_THumanReadableInputStream
{
	private final StreamTokenizer iIn;

	/** Reads from a tokenizer set up by another reader of this text form (a nested BG_ReadFrom). */
	public BG_THumanReadableInputStream(StreamTokenizer pIn)
	{
		iIn = pIn;
	}

	public BG_THumanReadableInputStream(InputStream pIn)
	{
		this(new InputStreamReader(pIn, StandardCharsets.UTF_8));
	}

	public BG_THumanReadableInputStream(Reader pIn)
	{
		iIn = new StreamTokenizer(pIn);
		iIn.resetSyntax();
		iIn.whitespaceChars(0, ' ');
		iIn.wordChars('a', 'z');
		iIn.wordChars('A', 'Z');
		iIn.wordChars('0', '9');
		iIn.wordChars(128, 0xFFFF);
		for (char c : "_.$-+:".toCharArray())
			iIn.wordChars(c, c);
		iIn.quoteChar('"');
	}

	private BG_EHRSyntaxError Error(String pExpected)
	{
		String lFound = iIn.ttype == StreamTokenizer.TT_WORD || iIn.ttype == '"' ? iIn.sval
				: iIn.ttype == StreamTokenizer.TT_EOF ? "end of text" : String.valueOf((char) iIn.ttype);
		return new BG_EHRSyntaxError("Line " + iIn.lineno() + ": " + pExpected + " expected, found " + lFound);
	}

	private String Word() throws IOException, BG_EHRSyntaxError
	{
		if (iIn.nextToken() != StreamTokenizer.TT_WORD)
			throw Error("a value");
		return iIn.sval;
	}

	private String Quoted() throws IOException, BG_EHRSyntaxError
	{
		if (iIn.nextToken() != '"')
			throw Error("a quoted text");
		return iIn.sval;
	}

	private void Expect(char pChar) throws IOException, BG_EHRSyntaxError
	{
		if (iIn.nextToken() != pChar)
			throw Error("'" + pChar + "'");
	}

	/** Whether the next token is '}' (it is consumed then). */
	private boolean AtEnd() throws IOException
	{
		if (iIn.nextToken() == '}')
			return true;
		iIn.pushBack();
		return false;
	}

	private List<Object> Items(List<Object> pList) throws IOException, BG_EHRSyntaxError
	{
		Expect('{');
		while (!AtEnd())
			pList.add(ReadObject());
		return pList;
	}

	private Map<Object, Object> Entries(Map<Object, Object> pMap) throws IOException, BG_EHRSyntaxError
	{
		Expect('{');
		while (!AtEnd())
		{
			Object lKey = ReadObject();
			Expect('=');
			pMap.put(lKey, ReadObject());
		}
		return pMap;
	}

	private Object Packed() throws IOException, BG_EHRSyntaxError
	{
		try
		{
			return new BG_TInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(Quoted()))).ReadObject();
		}
		catch (IllegalArgumentException e)
		{
			throw new BG_EHRSyntaxError("Line " + iIn.lineno() + ": bad packed value");
		}
	}

	private byte[] Bytes() throws IOException, BG_EHRSyntaxError
	{
		try
		{
			return Base64.getDecoder().decode(Quoted());
		}
		catch (IllegalArgumentException e)
		{
			throw new BG_EHRSyntaxError("Line " + iIn.lineno() + ": bad binary value");
		}
	}

	/** Skips what a BG_ReadFrom left unread of the object's body, up to its closing brace. */
	private void SkipToEnd() throws IOException, BG_EHRSyntaxError
	{
		int lDepth = 0;
		for (;;)
		{
			int lToken = iIn.nextToken();
			if (lToken == StreamTokenizer.TT_EOF)
				throw Error("'}'");
			if (lToken == '{')
				lDepth++;
			else if (lToken == '}' && lDepth-- == 0)
				return;
		}
	}

	public Object ReadObject() throws IOException, BG_EHRSyntaxError
	{
		int lToken = iIn.nextToken();
		if (lToken == StreamTokenizer.TT_EOF)
			throw new EOFException("End of text");
		if (lToken == '"')
			return iIn.sval;
		if (lToken != StreamTokenizer.TT_WORD)
			throw Error("a value");
		String lType = iIn.sval;
		try
		{
			switch (lType)
			{
				case "null": return null;
				case "int": return Integer.valueOf(Word());
				case "short": return Short.valueOf(Word());
				case "byte": return Byte.valueOf(Word());
				case "long": return Long.valueOf(Word());
				case "double": return Double.valueOf(Word());
				case "float": return Float.valueOf(Word());
				case "bool": return Boolean.valueOf(Word());
				case "char":
				{
					String lChar = Quoted();
					if (lChar.length() != 1)
						throw Error("one character");
					return lChar.charAt(0);
				}
				case "date": return new Date(Long.parseLong(Word()));
				case "url": return new BG_TURL(Quoted());
				case "uint32": return new BG_TUInt32(Long.parseLong(Word()));
				case "uint16": return new BG_TUInt16(Integer.parseInt(Word()));
				case "uint8": return new BG_TUInt8(Integer.parseInt(Word()));
				case "block": return new BG_TDataBlock(Bytes());
				case "bytes": return Bytes();
				case "anynull": return BG_TAnyNull.sInstance;
				case "packed": return Packed();
				case "user":
				{
					List<Object> lParts = Items(new ArrayList<Object>());
					return new BG_TUserInfo((String) lParts.get(0), (String) lParts.get(1), (String) lParts.get(2), (String) lParts.get(3));
				}
				case "fileinfo":
				{
					List<Object> lParts = Items(new ArrayList<Object>());
					return new BG_TFileInfo((BG_TURL) lParts.get(0), (String) lParts.get(1), (Long) lParts.get(2), (Date) lParts.get(3));
				}
				case "exception":
				{
					List<Object> lParts = Items(new ArrayList<Object>());
					return new BG_EException((String) lParts.get(0), (String) lParts.get(1), (String) lParts.get(2));
				}
				case "tree":
				{
					Expect('{');
					BG_TTree lTree = new BG_TTree(ReadObject());
					while (!AtEnd())
					{
						String lName = Quoted();
						Expect('=');
						lTree.Add(lName, (BG_TTree) ReadObject());
					}
					return lTree;
				}
				case "obj":
				{
					String lClass = Word();
					Expect('{');
					Object lObject = BG_TInputStream.NewInstance(lClass);
					if (!(lObject instanceof BG_IHumanReadable))
						throw new BG_EHRSyntaxError("Line " + iIn.lineno() + ": " + lClass + " has no text form");
					((BG_IHumanReadable) lObject).BG_ReadFrom(iIn);
					SkipToEnd();
					return lObject;
				}
				case "bglist": return Items(new BG_TList());
				case "vector": return Items(new Vector<Object>());
				case "list": return Items(new ArrayList<Object>());
				case "hashtable": return Entries(new Hashtable<Object, Object>());
				case "hashmap": return Entries(new HashMap<Object, Object>());
				case "linkedmap": return Entries(new LinkedHashMap<Object, Object>());
				case "array":
				{
					String lClass = Quoted();
					List<Object> lItems = Items(new ArrayList<Object>());
					Object[] lArray = (Object[]) Array.newInstance(BG_TInputStream.FindClass(lClass), lItems.size());
					return lItems.toArray(lArray);
				}
				default:
					throw Error("a type name");
			}
		}
		catch (IllegalArgumentException | ClassCastException | IndexOutOfBoundsException | ArrayStoreException | ClassNotFoundException e)
		{
			throw new BG_EHRSyntaxError("Line " + iIn.lineno() + ": bad " + lType + " value (" + e.getMessage() + ")");
		}
	}
}
