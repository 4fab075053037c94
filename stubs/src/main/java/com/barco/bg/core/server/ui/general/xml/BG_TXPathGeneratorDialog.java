// Stand-in for the platform's XPath generator (BG_TXPathGeneratorDialog): a dialog showing an XML text as a tree; the chosen element's XPath is shown below it; the root nodes provider chooses where paths start.
package com.barco.bg.core.server.ui.general.xml;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.StringReader;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class BG_TXPathGeneratorDialog extends BG_TOptionDialog
{
	/** The nodes of a document the generated paths start from. */
	public interface RootNodesProvider
	{
		public List<Node> getRootNodes(Document pDocument);
	}

	private BG_TFileInfo[] iInputs;
	private RootNodesProvider iRootNodesProvider;
	private final JTree iTree = new JTree(new DefaultTreeModel(null));
	private final JTextField iXPath = new JTextField(40);

	public BG_TXPathGeneratorDialog()
	{
		this(null);
	}

	public BG_TXPathGeneratorDialog(Window pOwner)
	{
		super(pOwner);
		setTitle("XPath");
		iXPath.setEditable(false);
		JPanel lContent = new JPanel(new BorderLayout(0, 6));
		lContent.add(new JScrollPane(iTree), BorderLayout.CENTER);
		lContent.add(iXPath, BorderLayout.SOUTH);
		setContent(lContent);
		getYesButton().setVisible(true);
		getCancelButton().setVisible(true);
		iTree.addTreeSelectionListener(pEvent -> {
			Object lNode = pEvent.getPath().getLastPathComponent();
			iXPath.setText(PathOf((Node) ((DefaultMutableTreeNode) lNode).getUserObject()));
		});
	}

	/** Shows the elements of an XML text (none for null or text that does not parse). */
	public void setXML(String pXML)
	{
		DefaultMutableTreeNode lRoot = null;
		try
		{
			if (pXML != null)
				lRoot = treeOf(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(pXML))).getDocumentElement());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		((DefaultTreeModel) iTree.getModel()).setRoot(lRoot);
		iXPath.setText("");
	}

	private static DefaultMutableTreeNode treeOf(Node pElement)
	{
		DefaultMutableTreeNode lNode = new DefaultMutableTreeNode(pElement)
		{
			public String toString()
			{
				return ((Node) getUserObject()).getNodeName();
			}
		};
		for (Node lChild = pElement.getFirstChild(); lChild != null; lChild = lChild.getNextSibling())
		{
			if (lChild.getNodeType() == Node.ELEMENT_NODE)
				lNode.add(treeOf(lChild));
		}
		return lNode;
	}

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
