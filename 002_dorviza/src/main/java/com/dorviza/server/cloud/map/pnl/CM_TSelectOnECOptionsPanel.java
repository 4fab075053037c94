/*
 * A Swing options panel for a selection task that edits three model options: "names", "path" and
 * "deep". Its widgets are built on the first update() call, and every update() refreshes them from
 * the model and passes the model's chain inputs to both template fields. Two browse buttons open a
 * cloud file-pick dialog, and BrowseAction turns the chosen entries into a comma-joined "names"
 * value and a root-relative "path" value, which it writes back to the model. An option-change
 * listener re-runs the parameter manager so that enabled states follow later option changes.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGFS_TCloudFilePickDialog;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.server.cloud.map.clt.CM_TFolderEntry;
import com.dorviza.server.cloud.map.clt.CM_TProxy;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class CM_TSelectOnECOptionsPanel extends TGF_TAbstractOptionsPanel {
	/**
	 * Every widget field below stays null until the first update() call builds them, so no other
	 * method may touch those fields before update() has run once.
	 */
	private boolean mInitialized = false;
	private SN_TModel mTemplateModel;
	private TGC_TTemplateTextField mNames;
	private TGC_TTemplateTextField mPath;
	private TGC_TCheckBox mIncludeSubfolders;
	private TGC_TParameterManager mParameterManager;

	static {
		// ensure loading cloudmapper
		Loc.addDatabase("cloudmapper");
	}

	/**
	 * Uses the private OptionsModel defined below. Subclasses pass their own model through the
	 * second constructor, which must be a TGF_TDefaultOptionsModel because initialize() casts to
	 * that type to register the listener.
	 */
	public CM_TSelectOnECOptionsPanel() {
		super(new OptionsModel());
	}

	public CM_TSelectOnECOptionsPanel(TGF_TDefaultOptionsModel model) {
		super(model);
	}

	@Override
	public void update() {
		// The panel is built lazily here rather than in the constructor. After that, each call
		// re-reads the current option values into the fields and then recomputes enabled states.
		if (!mInitialized) {
			initialize();
			mInitialized = true;
		}
		mNames.update();
		mPath.update();
		mIncludeSubfolders.update();
		mParameterManager.update();
		// The chain inputs are set again on every update, so both template fields always receive
		// the model's current inputs rather than the ones present at construction.
		mNames.setInputs(getModel().getChainInputs());
		mPath.setInputs(getModel().getChainInputs());
	}
	@Override
	public boolean isPackable() {
		return true;
	}
	private void initialize() {
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		mParameterManager = new TGC_TParameterManager();
		mTemplateModel = new SN_TModel(getModel().getTemplateNames());
		// In the names field's button (false), a chosen folder also adds "regex:.*" to the names.
		// In the path field's button (true), a folder only sets the path, but chosen files still
		// fill the names.
		AbstractAction action = new BrowseAction(false);
		JButton browseButton = new JButton(action);
		browseButton.setToolTipText(Loc.translate("applications.tooltip.Browse"));
		browseButton.setIcon(BG_TImageIcon.LoadImageFor("filebrowser_textfield_button"));
		browseButton.setBorderPainted(false);
		browseButton.setBorder(BorderFactory.createEmptyBorder());
		browseButton.setContentAreaFilled(false);
		browseButton.setFocusable(false);
		AbstractAction folderAction = new BrowseAction(true);
		JButton folderButton = new JButton(folderAction);
		folderButton.setToolTipText(Loc.translate("applications.tooltip.Browse"));
		folderButton.setIcon(BG_TImageIcon.LoadImageFor("filebrowser_textfield_button"));
		folderButton.setBorderPainted(false);
		folderButton.setBorder(BorderFactory.createEmptyBorder());
		folderButton.setContentAreaFilled(false);
		folderButton.setFocusable(false);
		// Both template fields share one SN_TModel, built from the model's template names, and
		// each is bound to its option key ("names" here, "path" below).
		mNames = new TGC_TTemplateTextField(getModel(), "names", mTemplateModel);
		mNames.setColumns(20);
		mNames.setDisplayName(Loc.translate("cm.publishable.names"));
		// Names accept jsonpath: and regex: values and get editors for both, while the path field
		// accepts only jsonpath:.
		mNames.setSupportedSchemes(new String[] { "jsonpath:", "regex:" });
		mNames.getScrollPane().addButton(browseButton);
		mNames.installJsonPathEditor();
		mNames.installRegexEditor();
		mNames.getRegexEditor().setFlags(8);
		BG_TInfoPane pane1 = new BG_TInfoPane(mNames.getScrollPane(), Loc.translate("cm.info.names"));
		mPath = new TGC_TTemplateTextField(getModel(), "path", mTemplateModel);
		mPath.setColumns(20);
		mPath.setDisplayName(Loc.translate("cm.publishable.path"));
		mPath.setSupportedSchemes(new String[] { "jsonpath:" });
		mPath.getScrollPane().addButton(folderButton);
		mPath.installJsonPathEditor();
		BG_TInfoPane pane2 = new BG_TInfoPane(mPath.getScrollPane(), Loc.translate("cm.info.path"));
		// The subfolder checkbox is bound to the "deep" option.
		mIncludeSubfolders = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.includesubfolders"), "deep");
		// All three rows share one parameter group. The option-change listener is registered as
		// the last step, after every field it depends on exists.
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(new TGC_TParameterContainer(group, pane1, Loc.translate("cm.label.names"), true));
		add(new TGC_TParameterContainer(group, pane2, Loc.translate("cm.label.path"), true));
		add(new TGC_TParameterContainer(group, mIncludeSubfolders));
		((TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());
	}
	/**
	 * Allows public parameters, reports the output section as disabled, and hands ticket creation
	 * to GroupedLaunching.
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel {
		public OptionsModel() {
			// we need to allow public parameters !!!
			setAllowPublicParameters(true);
		}
		public boolean IsOutputSectionDisabled() {
			return true;
		}
		@Override
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] filter, AT_TTicket ib_ticket, TGFS_ITaskLaunchOptionsModel options) {
			return GroupedLaunching(filter, ib_ticket, options);
		}
	}
	private class OptionChangeHandler implements TGF_IOptionChangeListener {
		@Override
		public void optionChange(TGF_TOptionChangeEvent anEvent) {
			// fix enabled states on option changes
			mParameterManager.update();
		}
	}
	private class BrowseAction extends AbstractAction {
		private boolean mFolderOnly;
		public BrowseAction(boolean aFolderOnly) {
			mFolderOnly = aFolderOnly;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// The job id is handed to the dialog before it is shown. Its getFiles result is read
			// only after setVisible returns, and a null result leaves the model untouched.
			String jobid = getModel().GetJID();
			Window window = SwingUtilities.getWindowAncestor(CM_TSelectOnECOptionsPanel.this);
			TGFS_TCloudFilePickDialog browser = new TGFS_TCloudFilePickDialog(window);
			browser.setJobId(jobid);
			browser.setVisible(true);
			CM_TFolderEntry[] entries = browser.getFiles();
			if (entries != null) {
				try {
					String path = null;
					List<String> names = new ArrayList<>();
					// Only the first entry that sets it decides the path. A folder ends the scan,
					// so entries after the first folder are ignored. For example, [a.pdf, b.pdf]
					// gives names "a.pdf,b.pdf" and a path taken from a.pdf.
					for (CM_TFolderEntry entry : entries) {
						if (entry.isFolder()) {
							if (!mFolderOnly) {
								// slektuj første folder og alle files i samme folder
								names.add("regex:.*");
							}
							if (path == null) {
								// first path
								String folder = entry.getFullPath();
								// A folder with no full path is treated as the empty string before
								// it is relativized against the dialog's root and decoded.
								if (folder == null)
									folder = "";
								path = CM_TProxy.decodePath(CM_TProxy.relativizePath(browser.getRootPath(), folder));
							}
							break;
						} else {
							String name = entry.getName();
							// Commas are escaped because the names are joined with commas below.
							// For example, "x,y.pdf" becomes "x\,y.pdf".
							name = name.replace(",", "\\,");
							names.add(name);
							if (path == null) {
								// first path
								path = entry.getPath();
								path = CM_TProxy.decodePath(CM_TProxy.relativizePath(browser.getRootPath(), path));
							}
						}
					}
					// "names" is overwritten only when something was collected, but "path" is
					// written unconditionally, so an empty selection stores null as the path.
					if (!names.isEmpty()) {
						StringBuilder sb = new StringBuilder();
						for (String name : names) {
							if (sb.length() > 0) {
								sb.append(",");
							}
							sb.append(name);
						}
						getModel().setOption("names", sb.toString());
						// Each field is refreshed right after its option is set, so that it shows
						// the new value.
						mNames.update();
					}
					getModel().setOption("path", path);
					mPath.update();
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		}
	}
}
