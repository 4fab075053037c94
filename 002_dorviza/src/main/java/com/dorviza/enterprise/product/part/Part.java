package com.dorviza.enterprise.product.part;

import com.dorviza.enterprise.backstagebridge.ProxyFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A node of a product: a project, a document of a project, or a proof. The repository side of the
 * node is its WCRPart, the local (backstage job folder) side its BSPart. Repository calls go
 * through the caller that ProxyFactory hands out. A project's children are its documents, loaded
 * by updateChildren; a selection is a clone of its first member holding every selected member as
 * child.
 */
public class Part implements Cloneable
{
	/** Attribute indexes; the first seven are the product table's columns in their order. */
	public static final int DOCUMENT = 0;
	public static final int FOLDER = 1;
	public static final int BS = 2;
	public static final int DATE = 3;
	public static final int APPROVALCYCLE = 4;
	public static final int OWNER = 5;
	public static final int VERSION = 6;
	public static final int VIEWER = 7;
	public static final int THUMBNAIL = 8;
	public static final int ICON = 9;
	public static final int BSSTATUS = 10;
	public static final int APPROVALICON = 11;
	public static final int APPROVALINFO = 12;

	public static final String PROJECTTYPE = "project";
	public static final String DOCUMENTTYPE = "document";
	public static final String PROOFTYPE = "proof";

	private static int sCacheLimit = 100;
	/** Thumbnails by document version ID, the least recently used dropped beyond the limit. */
	private static Map<String, Icon> sThumbnails = new LinkedHashMap<String, Icon>(16, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<String, Icon> eldest)
		{
			return size() > sCacheLimit;
		}
	};

	public Part[] children;
	private boolean iChildrenLoaded = false;
	private String iType;
	private String iName;
	private String iProject;
	private String iApprovalState;
	private Integer iMaxItems = Integer.MAX_VALUE;
	private Hashtable<Integer, Object> iAttrs = new Hashtable<Integer, Object>();
	private BSPart iBS;
	private WCRPart iWC;

	public Part()
	{
		this(DOCUMENTTYPE);
	}

	public Part(String type)
	{
		iType = type;
	}

	public static void limitCache(int limit)
	{
		synchronized (sThumbnails) {
			sCacheLimit = limit;
			Vector<String> keys = new Vector<String>(sThumbnails.keySet());
			for (int i = 0; i < keys.size() - limit; i++)
				sThumbnails.remove(keys.get(i));
		}
	}

	public String getType()
	{
		return iType;
	}

	public Part[] getChildren()
	{
		return children;
	}

	public void addChild(Part child)
	{
		if (children == null)
			children = new Part[] { child };
		else {
			children = Arrays.copyOf(children, children.length + 1);
			children[children.length - 1] = child;
		}
		iChildrenLoaded = true;
	}

	public boolean hasChildrenLoaded()
	{
		return iChildrenLoaded;
	}

	/** Loads the documents of this project from the repository. */
	public void updateChildren() throws Exception
	{
		children = ProxyFactory.getHandler().getDocuments(this);
		iChildrenLoaded = true;
	}

	public Vector getVector()
	{
		return children == null ? new Vector<Part>() : new Vector<Part>(Arrays.asList(children));
	}

	public void setVector(Vector vector)
	{
		children = (Part[]) vector.toArray(new Part[vector.size()]);
	}

	public Integer getMaxItems()
	{
		return iMaxItems;
	}

	public void setMaxItems(Integer maxItems)
	{
		iMaxItems = maxItems == null ? Integer.MAX_VALUE : maxItems;
	}

	/** The document name for DOCUMENT, otherwise the attribute stored under the index. */
	public Object getAttr(int index)
	{
		if (index == DOCUMENT)
			return iName;
		return iAttrs.get(index);
	}

	public void setAttr(int index, Object value)
	{
		if (value == null)
			iAttrs.remove(index);
		else
			iAttrs.put(index, value);
	}

	public String getName()
	{
		return iName;
	}

	public void setName(String name)
	{
		iName = name;
	}

	/** The project the part belongs to; a proof without one belongs to its backstage job. */
	public String getProject()
	{
		if (iProject == null && iBS != null)
			return iBS.getJobName();
		return iProject;
	}

	public void setProject(String project)
	{
		iProject = project;
	}

	public String getApprovalState()
	{
		return iApprovalState;
	}

	public void setApprovalState(String state)
	{
		iApprovalState = state;
	}

	public BSPart getBS()
	{
		return iBS;
	}

	public void setBS(BSPart bs)
	{
		iBS = bs;
	}

	public WCRPart getWC()
	{
		return iWC;
	}

	public void setWC(WCRPart wc)
	{
		iWC = wc;
	}

	/** True when the repository holds the part's document. */
	public boolean aExists() throws Exception
	{
		return ProxyFactory.getHandler().exists(this);
	}

	public void push() throws Exception
	{
		ProxyFactory.getHandler().push(this);
	}

	public Icon getThumbnail() throws Exception
	{
		String id = iWC == null ? null : iWC.getVersionID();
		if (id != null) {
			synchronized (sThumbnails) {
				Icon icon = sThumbnails.get(id);
				if (icon != null)
					return icon;
			}
		}
		ImageIcon icon = ProxyFactory.getHandler().getThumbnail(this);
		if (id != null && icon != null) {
			synchronized (sThumbnails) {
				sThumbnails.put(id, icon);
			}
		}
		return icon;
	}

	/** The local copy's URL as text, or "" when there is none. */
	public String getURL()
	{
		if (iBS == null || iBS.getURL() == null)
			return "";
		return iBS.getURL().toString();
	}

	/** The extension of the name, lower case, or "". */
	public String getFileType()
	{
		if (iName == null)
			return "";
		int dot = iName.lastIndexOf('.');
		return dot < 0 ? "" : iName.substring(dot + 1).toLowerCase();
	}

	public Boolean isViewable()
	{
		return Boolean.TRUE.equals(iAttrs.get(VIEWER));
	}

	public void openViewer() throws Exception
	{
		ProxyFactory.getHandler().openViewer(this);
	}

	public File[] download() throws Exception
	{
		return ProxyFactory.getHandler().download(this);
	}

	/** A copy without children, sharing the BS and WC sides. */
	public Object clone()
	{
		try {
			Part copy = (Part) super.clone();
			copy.children = null;
			copy.iChildrenLoaded = false;
			copy.iAttrs = new Hashtable<Integer, Object>(iAttrs);
			return copy;
		}
		catch (CloneNotSupportedException ex) {
			throw new InternalError(ex.toString());
		}
	}

	public String toString()
	{
		return iType + " " + iName;
	}
}
