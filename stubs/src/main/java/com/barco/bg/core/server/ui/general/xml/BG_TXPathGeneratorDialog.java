// Stand-in for the platform's XPath generator (BG_TXPathGeneratorDialog): builds an XPath to an element of the input XML files; the root nodes provider chooses where it starts.
package com.barco.bg.core.server.ui.general.xml;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class BG_TXPathGeneratorDialog
{
	/** The nodes of a document the generated paths start from. */
	public interface RootNodesProvider
	{
		public List<Node> getRootNodes(Document pDocument);
	}

	private BG_TFileInfo[] iInputs;
	private RootNodesProvider iRootNodesProvider;

	public void setInputs(BG_TFileInfo[] pInputs)
	{
		iInputs = pInputs;
	}

	public void setRootNodesProvider(RootNodesProvider pProvider)
	{
		iRootNodesProvider = pProvider;
	}

	/** The path of a node from its document root, as /a/b[2]/c. */
	public static String PathOf(Node pNode)
	{
		StringBuilder lPath = new StringBuilder();
		for (Node lNode = pNode; lNode != null && lNode.getNodeType() == Node.ELEMENT_NODE; lNode = lNode.getParentNode())
		{
			int lIndex = 1;
			for (Node lSibling = lNode.getPreviousSibling(); lSibling != null; lSibling = lSibling.getPreviousSibling())
			{
				if (lSibling.getNodeType() == Node.ELEMENT_NODE && lSibling.getNodeName().equals(lNode.getNodeName()))
					lIndex++;
			}
			lPath.insert(0, "/" + lNode.getNodeName() + (lIndex > 1 ? "[" + lIndex + "]" : ""));
		}
		return lPath.toString();
	}

	private boolean iSelectSiblings;

	/** Whether choosing an element also chooses its siblings of the same name (the path then has no index at that step). */
	public void setSelectSiblingsSelected(boolean pSelected)
	{
		iSelectSiblings = pSelected;
	}

	public boolean isSelectSiblingsSelected()
	{
		return iSelectSiblings;
	}
}
