// Stand-in for the platform's tree data type (BG_TTree): a real in-memory tree, children by name, one data item per node.
package com.barco.bg.core.server.bgtypes;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class BG_TTree implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	private Object iData;
	private LinkedHashMap<String, BG_TTree> iChildren;

	public BG_TTree()
	{
		iChildren = new LinkedHashMap<String, BG_TTree>();
	}

	/** An empty tree sized for pCapacity children. */
	public BG_TTree(int pCapacity)
	{
		iChildren = new LinkedHashMap<String, BG_TTree>(Math.max(pCapacity, 1));
	}

	public BG_TTree(Object pData)
	{
		this();
		iData = pData;
	}

	public Object GetData()
	{
		return iData;
	}

	public void SetData(Object pData)
	{
		iData = pData;
	}

	/** The direct child named pName, or null. */
	public BG_TTree GetChild(String pName)
	{
		return pName == null ? null : iChildren.get(pName);
	}

	/** The node at pPath, its parts separated by pSeparator (e.g. '/'), or null; an empty path is this node. */
	public BG_TTree GetChild(String pPath, int pSeparator)
	{
		if (pPath == null)
			return null;
		BG_TTree lNode = this;
		for (String lPart : pPath.split(java.util.regex.Pattern.quote(String.valueOf((char) pSeparator))))
		{
			if (lPart.length() == 0)
				continue;
			lNode = lNode.iChildren.get(lPart);
			if (lNode == null)
				return null;
		}
		return lNode;
	}

	public Object GetDataOfChild(String pName)
	{
		BG_TTree lChild = GetChild(pName);
		return lChild == null ? null : lChild.iData;
	}

	public Object GetDataOfChild(String pPath, int pSeparator)
	{
		BG_TTree lChild = GetChild(pPath, pSeparator);
		return lChild == null ? null : lChild.iData;
	}

	public String[] GetChildrenList()
	{
		return iChildren.keySet().toArray(new String[iChildren.size()]);
	}

	/** Adds (or replaces) the direct child pName. */
	public void Add(String pName, BG_TTree pChild)
	{
		iChildren.put(pName, pChild);
	}

	/** Puts pChild at pPath, making the missing nodes on the way. */
	public void Add(String pPath, BG_TTree pChild, int pSeparator)
	{
		String lSep = String.valueOf((char) pSeparator);
		String lPath = pPath;
		while (lPath.endsWith(lSep) && lPath.length() > 1)
			lPath = lPath.substring(0, lPath.length() - 1);
		int lPos = lPath.lastIndexOf(lSep);
		BG_TTree lParent = this;
		if (lPos > 0)
		{
			for (String lPart : lPath.substring(0, lPos).split(java.util.regex.Pattern.quote(lSep)))
			{
				if (lPart.length() == 0)
					continue;
				BG_TTree lNext = lParent.iChildren.get(lPart);
				if (lNext == null)
				{
					lNext = new BG_TTree();
					lParent.iChildren.put(lPart, lNext);
				}
				lParent = lNext;
			}
		}
		lParent.iChildren.put(lPath.substring(lPos + 1), pChild);
	}

	public BG_TTree Remove(String pName)
	{
		return iChildren.remove(pName);
	}

	public BG_TTree Remove(String pPath, int pSeparator)
	{
		String lSep = String.valueOf((char) pSeparator);
		String lPath = pPath;
		while (lPath.endsWith(lSep) && lPath.length() > 1)
			lPath = lPath.substring(0, lPath.length() - 1);
		int lPos = lPath.lastIndexOf(lSep);
		BG_TTree lParent = lPos > 0 ? GetChild(lPath.substring(0, lPos), pSeparator) : this;
		return lParent == null ? null : lParent.iChildren.remove(lPath.substring(lPos + 1));
	}

	/** A deep copy of the nodes (data items are shared). */
	@Override
	public BG_TTree clone()
	{
		BG_TTree lCopy = new BG_TTree(iData);
		for (Map.Entry<String, BG_TTree> lEntry : iChildren.entrySet())
			lCopy.iChildren.put(lEntry.getKey(), lEntry.getValue() == null ? null : lEntry.getValue().clone());
		return lCopy;
	}

	@Override
	public boolean equals(Object pOther)
	{
		if (!(pOther instanceof BG_TTree))
			return false;
		BG_TTree lOther = (BG_TTree) pOther;
		return (iData == null ? lOther.iData == null : iData.equals(lOther.iData)) && iChildren.equals(lOther.iChildren);
	}

	@Override
	public int hashCode()
	{
		return (iData == null ? 0 : iData.hashCode()) * 31 + iChildren.hashCode();
	}

	@Override
	public String toString()
	{
		StringBuilder lBuf = new StringBuilder();
		if (iData != null)
			lBuf.append(iData);
		if (!iChildren.isEmpty())
			lBuf.append(iChildren);
		return lBuf.toString();
	}
}
