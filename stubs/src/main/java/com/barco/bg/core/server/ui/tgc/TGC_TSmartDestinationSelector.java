// Stand-in for the task widgets' destination selector (TGC_TSmartDestinationSelector): a file or folder location (text that may hold smart names) with a browse button; bound to one option.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.GenChooser.ResourceFilter;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class TGC_TSmartDestinationSelector extends JPanel
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private final TGC_TTemplateTextField iField;
	private final JButton iBrowse = new JButton("...");
	private final Vector<ResourceFilter> iFilters = new Vector<ResourceFilter>();
	private ResourceFilter iSelectedFilter;
	private boolean iAcceptAll = true;
	private BG_TBG_TURL.BrowseMode iBrowseMode = BG_TBG_TURL.BrowseMode.FILES_AND_DIRECTORIES;
	private BG_TURL iStartPoint;
	private BG_TFileInfo[] iInputs;
	private String iJID;

	public TGC_TSmartDestinationSelector(TGF_IOptions pModel, String pOption)
	{
		this(pModel, pOption, false, false);
	}

	/** pFiles, pFolders: whether files and folders may be chosen. */
	public TGC_TSmartDestinationSelector(TGF_IOptions pModel, String pOption, boolean pFiles, boolean pFolders)
	{
		super(new BorderLayout(2, 0));
		setOpaque(false);
		iModel = pModel;
		iOption = pOption;
		if (pFiles && !pFolders)
			iBrowseMode = BG_TBG_TURL.BrowseMode.FILES_ONLY;
		else if (pFolders && !pFiles)
			iBrowseMode = BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY;
		iField = new TGC_TTemplateTextField(pModel, pOption, (SN_TModel) null);
		add(iField.getScrollPane(), BorderLayout.CENTER);
		add(iBrowse, BorderLayout.EAST);
		iBrowse.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				browse();
			}
		});
	}

	private void browse()
	{
		JFileChooser lChooser = new JFileChooser(iStartPoint != null ? iStartPoint.toString() : null);
		lChooser.setFileSelectionMode(iBrowseMode == BG_TBG_TURL.BrowseMode.FILES_ONLY ? JFileChooser.FILES_ONLY : iBrowseMode == BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_AND_DIRECTORIES);
		lChooser.setAcceptAllFileFilterUsed(iAcceptAll);
		if (lChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			iField.setText(lChooser.getSelectedFile().getPath());
		}
	}

	/** The job whose folder browsing starts in. */
	public void SetJID(String pJID)
	{
		iJID = pJID;
	}

	public void setTemplate(T_TName pTemplate)
	{
	}

	public void setBrowseMode(BG_TBG_TURL.BrowseMode pMode)
	{
		iBrowseMode = pMode;
	}

	public void setBrowseStartPoint(BG_TURL pURL, String pLabel)
	{
		iStartPoint = pURL;
	}

	public void setAcceptAllFileFilterUsed(boolean pAcceptAll)
	{
		iAcceptAll = pAcceptAll;
	}

	public void addFilter(ResourceFilter pFilter)
	{
		iFilters.add(pFilter);
	}

	public void setSelectedFilter(ResourceFilter pFilter)
	{
		iSelectedFilter = pFilter;
	}

	public void setInputs(BG_TFileInfo[] pInputs)
	{
		iInputs = pInputs;
	}

	public void setColumns(int pColumns)
	{
		iField.setColumns(pColumns);
	}

	public void setToolTipText(String pText)
	{
		super.setToolTipText(pText);
		iField.setToolTipText(pText);
	}

	public void setDisplayName(String pName)
	{
		iField.setDisplayName(pName);
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iField.setEnabled(pEnabled);
		iBrowse.setEnabled(pEnabled);
	}

	public void update()
	{
		iField.update();
	}

	private String[] iSupportedSchemes;

	/** The schemes (e.g. xpath:) a value may be given in besides a plain value. */
	public void setSupportedSchemes(String[] pSchemes)
	{
		iSupportedSchemes = pSchemes;
	}

	/** Offers an XPath editor for values in the xpath scheme (the value is typed into the field here). */
	public void installXPathEditor()
	{
		if (iSupportedSchemes == null)
			iSupportedSchemes = new String[] { "xpath:" };
	}

	/** Shown (as the tip) while no destination is set. */
	public void setPlaceholderText(String pText)
	{
		setToolTipText(pText);
	}

	private com.barco.bg.core.server.ui.GenChooser.IResourceMgr iResourceMgr;

	/** The resource manager the browse dialog lists destinations with (e.g. the files of an agent). */
	public void setResourceMgr(com.barco.bg.core.server.ui.GenChooser.IResourceMgr pResourceMgr)
	{
		iResourceMgr = pResourceMgr;
	}
}
