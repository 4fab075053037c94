// Stand-in for the base of the platform's config editors of named entries (merge queues, WebCenter sites): the root lists the branches under one config server path; an entry is a branch named in the tree, stored on Consolidate, moved on Rename, deleted on removal.
package standin.cfsedt;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TUtl;
import com.barco.bg.core.server.ui.general.BG_IFreeable;

import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class CFS_TNamedEntries extends DefaultMutableTreeNode implements CFS_IPlugIn, BG_IFreeable
{
	private final String iPath;
	private final String iNewName;
	private final boolean iRoot;
	private boolean iLoaded;

	/** The root, shown as pCaption: its entries are the branches under pPath (ending in '/'); a new one is named pNewName and its number. */
	protected CFS_TNamedEntries(String pCaption, String pPath, String pNewName)
	{
		this(pCaption, pPath, pNewName, true);
	}

	private CFS_TNamedEntries(String pName, String pPath, String pNewName, boolean pRoot)
	{
		super(pName, pRoot);
		iPath = pPath;
		iNewName = pNewName;
		iRoot = pRoot;
	}

	/** The stored branch pPath, or null when none is stored. */
	private static BG_TTree Fetch(String pPath)
	{
		try
		{
			return (BG_TTree) Finder.getConfigServer().Get(pPath);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private String Name()
	{
		return (String) getUserObject();
	}

	public String GetLicense()
	{
		return null;
	}

	public JPanel GetConfigPanel()
	{
		return CFS_TUtl.CreateDefaultInfoPanel(Name());
	}

	public void RecallConfigPanel(JPanel pPanel)
	{
	}

	public String Consolidate() throws Exception
	{
		if (!iRoot && Fetch(iPath + Name()) == null)
			Finder.getConfigServer().BranchAt(iPath + Name());
		return null;
	}

	public int getChildCount()
	{
		if (iRoot && !iLoaded)
		{
			iLoaded = true;
			BG_TTree lStored = Fetch(iPath);
			String[] lNames = lStored == null ? new String[0] : lStored.GetChildrenList();
			Arrays.sort(lNames, String.CASE_INSENSITIVE_ORDER);
			for (String lName : lNames)
				add(new CFS_TNamedEntries(lName, iPath, iNewName, false));
		}
		return super.getChildCount();
	}

	public CFS_IPlugIn CreateChild() throws Exception
	{
		if (!iRoot)
			return null;
		CFS_TNamedEntries lChild = new CFS_TNamedEntries(iNewName + (getChildCount() + 1), iPath, iNewName, false);
		add(lChild);
		return lChild;
	}

	public boolean RemoveFromParent() throws Exception
	{
		if (iRoot)
			return false;
		removeFromParent();
		try
		{
			Finder.getConfigServer().Delete(iPath + Name());
		}
		catch (CFS_TProxy.CFS_EValueNotSet e)
		{
			// never stored
		}
		return true;
	}

	/** A stored entry moves to the new name; a name already stored is refused. */
	public boolean Rename(String pNewName) throws Exception
	{
		if (iRoot || pNewName.length() == 0)
			return false;
		if (pNewName.equals(Name()))
			return true;
		if (Fetch(iPath + pNewName) != null)
			throw new Exception("\"" + pNewName + "\" is already in use.");
		BG_TTree lStored = Fetch(iPath + Name());
		if (lStored != null)
		{
			Finder.getConfigServer().Delete(iPath + Name());
			Finder.getConfigServer().SetAt(iPath + pNewName, lStored);
		}
		setUserObject(pNewName);
		return true;
	}

	public Object CopyTo() throws Exception
	{
		return null;
	}

	public boolean PasteFrom(Object pCopy) throws Exception
	{
		return false;
	}

	public void BGFree()
	{
	}
}
