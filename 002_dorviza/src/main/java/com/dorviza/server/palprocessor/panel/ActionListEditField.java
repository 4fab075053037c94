/*
 * Edits one option holding the slash-separated path of a file, without its extension, below a
 * folder that is resolved through the configuration server. The button next to the text field
 * commits any typed text and opens a modal tree dialog, preselecting the current value. If the
 * user picks YES, the path of the chosen leaf is written back to the option. The tree model is
 * kept in a field and reused on each opening until F5 clears it. Its nodes fetch their children
 * from the file server only when a node is expanded, filtered or walked during preselection.
 */
package com.dorviza.server.palprocessor.panel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ticket.AT_TRPCType;
import com.barco.bg.core.server.ui.general.BG_TIconButtonUI;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSelectionDialog;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ActionListEditField extends TGC_TTemplateTextField
{
	/**
	 * The share name and subfolder locate the root folder; mExt is appended to the option value to
	 * form a URL and is stripped from file names shown in the tree.
	 */
	private SN_TModel mSNModel;
	private String mShareName;
	private String mSubFolder;
	private String mExt;
	
	/**
	 * Stays null until getFolderURL succeeds, so a failed lookup is tried again on the next call.
	 */
	private BG_TURL mFolderURL;
	/**
	 * Shared by every dialog opening; null means the next button press builds a fresh tree, so F5
	 * forces a new listing from the file server.
	 */
	private FilteredTreeModel mTreeModel;
	
	public ActionListEditField(TGF_IOptions inOptions, String inOptionName, SN_TModel inSNModel, String inShareName, String inSubFolder, String inExt)
	{
		super(inOptions, inOptionName, inSNModel);
		
		mSNModel = inSNModel;
		mShareName = inShareName;
		mSubFolder = inSubFolder;
		mExt = inExt;
		mFolderURL = null;
		
		AT_TRPCType lType = new AT_TRPCType("ndlserver", "ListPALFiles");
		lType.setSmart(true);
		lType.setResultType(AT_TRPCType.TResultType.ListOfStrings);
		setTypeInfo(lType);

		JButton lSelectBtn = new JButton(BG_TImageIcon.LoadImageFor("stringbrowser_textfield_button"));
		lSelectBtn.setUI(new BG_TIconButtonUI());
		lSelectBtn.setFocusable(false);
		getScrollPane().addButton(lSelectBtn);
		
		lSelectBtn.addActionListener(new SelectActionListHandler());
		
		registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ActionListEditField.this.Save();
			}
		}, KeyStroke.getKeyStroke('\n', 0), JComponent.WHEN_FOCUSED);
		
		registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mTreeModel = null;
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), JComponent.WHEN_FOCUSED);
	}
	
	/**
	 * Reads the value stored under the server tree name and share name, expands its RootDirectory
	 * entry into a URL and appends mSubFolder. Any throwable is printed and null is returned.
	 */
	public BG_TURL getFolderURL()
	{
		if (mFolderURL == null) {
			try {
				CFS_TProxy lServer = Finder.getConfigServer();
				
				mFolderURL = ((BG_TURL)lServer.Expand("Resources/" + (String)lServer.Get("Resources/" + lServer.GetServerTreeName() + "/Resources/" + mShareName) + "/RootDirectory")).Child(mSubFolder);
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		return mFolderURL;
	}
	
	/**
	 * Returns null when the option is empty or the folder cannot be resolved; for option "Job" and
	 * extension ".ext" the result is the folder's child "Job.ext".
	 */
	public BG_TURL getURL()
	{
		BG_TURL lURL = null;		
		String lFileName = (String)getModel().getOption(getOptionName());
		if (lFileName != null && !lFileName.isEmpty()) {
			BG_TURL lFolderURL = getFolderURL();
			if (lFolderURL != null) {
				lURL = lFolderURL.Child(lFileName + mExt);
			}
		}
		return lURL;
	}
	
	@Override protected ActionListEditField createEditorComponent(TGF_IOptions inOptions, String inName)
	{
		// A subclass inheriting this method would get a plain ActionListEditField copy, so any
		// subclass is made to override it.
		if (!getClass().equals(ActionListEditField.class)) {
			throw new RuntimeException("Wrong editor component for " + getClass().getSimpleName()
				+ ". Please override createEditorComponent() for " + getClass().getSimpleName());
		}
		return new ActionListEditField(inOptions, inName, mSNModel, mShareName, mSubFolder, mExt);
	}
	
	private class SelectActionListHandler implements ActionListener
	{
		@Override public void actionPerformed(ActionEvent e)
		{
			if (mTreeModel == null) {
				// The root's own name never enters a path, because getTreeURL and getSelected both
				// start after it. Only the top level is loaded here; deeper levels load on demand.
				ActionListTreeNode lRoot = new ActionListTreeNode("ROOT", true);
				mTreeModel = new FilteredTreeModel(lRoot);
				lRoot.loadChildren();
			}
			
			// Commit changes so far
			commitEdit();

			// Commits first so the option already holds the typed text that setSelected uses to
			// preselect a node.
			Window lWindow = SwingUtilities.getWindowAncestor(ActionListEditField.this);
			ActionListSelectionDialog lSelDlg = new ActionListSelectionDialog(lWindow, mTreeModel);
			lSelDlg.pack();
			lSelDlg.setLocationRelativeTo(null);
			
			// The model is reused, so a filter left from a previous opening is cleared before
			// showing.
			mTreeModel.setFilter(null);
			lSelDlg.setSelected(mTreeModel, (String)getModel().getOption(getOptionName()));
			lSelDlg.setVisible(true);
			if (lSelDlg.getOption() == BG_TOptionPane.Option.YES) {
				getModel().setOption(getOptionName(), lSelDlg.getSelected());
				update();
				requestFocusInWindow();
			}
			// Detaches the long-lived model from the disposed dialog's tree so the model no longer
			// notifies that tree.
			lSelDlg.mTree.setModel(null);
			lSelDlg.dispose();
		}
	}
	
	/**
	 * When the filter is non-blank, leaves are visible only if their name contains it (ignoring
	 * case), and folders only if they have a visible descendant. Index and count are recomputed by
	 * scanning the real children on every call.
	 */
	private static class FilteredTreeModel extends DefaultTreeModel
	{
		private String mFilter;
		
		public FilteredTreeModel(ActionListTreeNode inRoot)
		{
			super(inRoot);
		}

		@Override public Object getChild(Object inParent, int inIndex)
		{
			if (mFilter == null || mFilter.isEmpty()) {
				return super.getChild(inParent, inIndex);
			} else {
				// Counts only visible children; with children a, b (hidden), c, index 1 returns c.
				// An index past the last visible child yields null.
				int lChildIndex = 0;
				for (Enumeration<?> lEnum = ((ActionListTreeNode)inParent).children(); lEnum.hasMoreElements();) {
					ActionListTreeNode lChild = (ActionListTreeNode)lEnum.nextElement();
					if (filterNode(lChild)) {
						if (lChildIndex++ == inIndex) {
							return lChild;
						}
					}
				}
				return null;
			}
		}
		
		@Override public int getIndexOfChild(Object inParent, Object inChild)
		{
			if (mFilter == null || mFilter.isEmpty()) {
				return super.getIndexOfChild(inParent, inChild);
			} else {
				int lChildIndex = 0;
				for (Enumeration<?> lEnum = ((ActionListTreeNode)inParent).children(); lEnum.hasMoreElements();) {
					ActionListTreeNode lChild = (ActionListTreeNode)lEnum.nextElement();
					if (filterNode(lChild)) {
						if (lChild == inChild) {
							return lChildIndex;
						}
						lChildIndex++;
					}
				}
				return -1;
			}
		}
		
		@Override public int getChildCount(Object inParent)
		{
			if (mFilter == null || mFilter.isEmpty()) {
				return super.getChildCount(inParent);
			} else {
				int lCount = 0;
				for (Enumeration<?> lEnum = ((ActionListTreeNode)inParent).children(); lEnum.hasMoreElements();) {
					ActionListTreeNode lChild = (ActionListTreeNode)lEnum.nextElement();
					if (filterNode(lChild)) {
						lCount++;
					}
				}
				return lCount;
			}
		}
		
		/**
		 * Filtering a folder loads it and recurses through getChildCount, so typing a filter reads
		 * the whole subtree from the file server and hides empty folders.
		 */
		private boolean filterNode(ActionListTreeNode inNode)
		{
			if (inNode.isLeaf()) {
				return inNode.toString().toLowerCase().indexOf(mFilter.toLowerCase()) >= 0;
			} else {
				inNode.loadChildren();
				return getChildCount(inNode) > 0;
			}
		}
		
		public void setFilter(String inFilter)
		{
			// Trimming turns a blank search into an empty filter, which the model methods treat
			// like no filter. setRoot then makes the tree rebuild its view.
			mFilter = (inFilter == null) ? null : inFilter.trim();
			setRoot(root);
		}
	}

	/**
	 * Inner class because it needs the outer field's folder URL and extension. Folders report
	 * non-leaf even when empty, so they still get an expand handle.
	 */
	private class ActionListTreeNode extends DefaultMutableTreeNode
	{
		private boolean mIsFolder;
		private boolean mLoaded;
		
		public ActionListTreeNode(String inPathName, boolean inIsFolder)
		{
			super(inPathName);
			mIsFolder = inIsFolder;
			mLoaded = false;
		}
		
		@Override public boolean isLeaf()
		{
			return !mIsFolder;
		}
		
		public void loadChildren()
		{
			if (mLoaded) return;
			// Marked loaded before fetching, so a failed fetch is not retried and the node keeps
			// whatever children were added before the exception.
			mLoaded = true;

			try {
				FS_TProxy lServer = Finder.getFileServer();
				
				BG_TURL lFolder = getTreeURL(getPath());
				// Kind 1: folders
				BG_TList lFolderList = lServer.Children(lFolder, "*", "*", false, 1);
				for (int i = 0; i < lFolderList.size(); i++) {
					add(new ActionListTreeNode(((BG_TFileInfo)lFolderList.elementAt(i)).GetURL().FilePart(), true));
				}
				
				// Kind 2: files
				BG_TList lFileList = lServer.Children(lFolder, "*", "*"+mExt, false, 2);
				for (int i = 0; i < lFileList.size(); i++) {
					String lName = ((BG_TFileInfo)lFileList.elementAt(i)).GetURL().FilePart();
					// Turns "Job.ext" into "Job" for display. The guard leaves names that do not
					// end in mExt unchanged.
					if (lName.endsWith(mExt)) {
						lName = lName.substring(0, lName.length() - mExt.length());
					}
					add(new ActionListTreeNode(lName, false));
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * For path ROOT, A, B this returns folder/A/B; element 0 is the root and is skipped.
		 */
		private BG_TURL getTreeURL(TreeNode[] inPath)
		{
			BG_TURL lFolderURL = getFolderURL();
			if (inPath != null) {
				for (int i = 1; i < inPath.length; i++) {
					lFolderURL = lFolderURL.Child(inPath[i].toString());
				}
			}
			return lFolderURL;
		}
	}
	
	private static class ActionListSelectionDialog extends BG_TSelectionDialog
	{
		private JTree mTree;
		
		public ActionListSelectionDialog(Window inParent, FilteredTreeModel inTreeModel)
		{
			super(inParent);
			
			mTree = new JTree(inTreeModel);
			// One node at a time; the hidden root lets the top-level folders and files appear as
			// the first visible rows.
			mTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			mTree.setRootVisible(false);
			mTree.setShowsRootHandles(true);
			mTree.setExpandsSelectedPaths(true);
			
			// Children must be loaded before expansion so the tree sees them when it opens the
			// node.
			mTree.addTreeWillExpandListener(new TreeWillExpandListener() {
				@Override public void treeWillExpand(TreeExpansionEvent inEvent) throws ExpandVetoException
				{
					TreePath lPath = inEvent.getPath();
					if (lPath.getLastPathComponent() instanceof ActionListTreeNode) {
						((ActionListTreeNode)lPath.getLastPathComponent()).loadChildren();
					}
				}
				@Override public void treeWillCollapse(TreeExpansionEvent inEvent) throws ExpandVetoException { }
			});
			
			DefaultTreeCellRenderer lRenderer = (DefaultTreeCellRenderer)mTree.getCellRenderer();
			lRenderer.setLeafIcon(BG_TImageIcon.LoadImageFor("palprocessor_actionitem"));
			lRenderer.setBorder(new EmptyBorder(0, 2, 0, 0));
			
			BG_TScrollPane lScrollPane = new BG_TScrollPane(mTree);

			setMessage(Msg.getString("PALProcessor.SelectActionList"));
			setSelectionComponent(lScrollPane);
			
			getSearchField().setVisible(true);
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			
			pack();	
			
	        getSearchField().getDocument().addDocumentListener(new SearchStringChangeHandler(inTreeModel));
			mTree.addMouseListener(new DoubleClickHandler());
		}
		
		/**
		 * Joins the names after the root with '/', so ROOT > A > Job gives "A/Job". An empty
		 * string means nothing is selected.
		 */
		public String getSelected()
		{
			StringBuilder lNameBuff = new StringBuilder();
			TreePath lPath = mTree.getSelectionPath();
			if (lPath != null) {
				boolean lSkipRoot = true;
				boolean lFirst = true;
				Object[] lPathElements = lPath.getPath();
				for (int i = lSkipRoot ? 1 : 0; i < lPathElements.length; i++) {
					if (!lFirst) lNameBuff.append('/');
					lNameBuff.append(lPathElements[i].toString());
					lFirst = false;
				}
			}
			return lNameBuff.toString();
		}
		
		/**
		 * expandsSelectedPaths makes the tree open the ancestors of the found node.
		 */
		public void setSelected(TreeModel inModel, String inName)
		{
			ActionListTreeNode lNode = findNode(inModel, inName);
			if (lNode != null) {
				mTree.setSelectionPath(new TreePath(lNode.getPath()));
			}
		}
		
		/**
		 * Walks one path segment per level, loading each folder first. A missing segment yields
		 * null; an empty or null name returns the root.
		 */
		private ActionListTreeNode findNode(TreeModel inModel, String inName)
		{
			ActionListTreeNode lFolder = (ActionListTreeNode)inModel.getRoot();
			if (inName != null && !inName.isEmpty()) {
				for (String lName : inName.split("/")) {
					if (lFolder == null) break;
					lFolder.loadChildren();
					lFolder = findNodeChild(lFolder, lName);
				}
			}
			return lFolder;
		}

		/**
		 * Exact, case-sensitive match on the unfiltered children.
		 */
		private ActionListTreeNode findNodeChild(ActionListTreeNode inParent, String inName)
		{
			for (Enumeration<?> lEnum = inParent.children(); lEnum.hasMoreElements();) {
				ActionListTreeNode lNode = (ActionListTreeNode)lEnum.nextElement();
				if (lNode.toString().equals(inName)) {
					return lNode;
				}
			}
			return null;
		}
		
		private class SearchStringChangeHandler implements DocumentListener
		{
			private FilteredTreeModel mModel;
			
			public SearchStringChangeHandler(FilteredTreeModel inModel)
			{
				mModel = inModel;
			}
			@Override public void insertUpdate(DocumentEvent e)
			{
				update();
			}

			@Override public void removeUpdate(DocumentEvent e)
			{
				update();
			}

			@Override public void changedUpdate(DocumentEvent e)
			{
				update();
			}

			/**
			 * Reapplies the filter on every document change; an empty field removes it.
			 */
			private void update()
			{
				if (getSearchField().getText().length() == 0) {
					mModel.setFilter(null);
				}
				else {
					mModel.setFilter(getSearchField().getText());
				}
			}
		}

		private class DoubleClickHandler extends MouseAdapter
		{
			/**
			 * Acts on the currently selected node, not on the row under the pointer. Only a left
			 * double-click on a leaf accepts the dialog, and only while YES is enabled.
			 */
			@Override public void mouseClicked(MouseEvent inEvent)
			{
				DefaultMutableTreeNode lNode = (DefaultMutableTreeNode)mTree.getLastSelectedPathComponent();
				if ((lNode == null) || !lNode.isLeaf()) {
					return;
				}
				if (inEvent.getButton() == MouseEvent.BUTTON1 && inEvent.getClickCount() == 2) {
					if (getYesButton().isEnabled()) {
						yes();
					}
				}
			}
		}
	}
}
