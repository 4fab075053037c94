/*
 * Builds a Swing options panel for a processing step that runs in one of two modes: a
 * template-based "smart name" field, or a fixed action list file together with a generated panel
 * of that list's parameters. The constructor only lays out controls. update() must run afterwards,
 * because it creates the panel builder, reads the model's options, and starts listening for
 * "ActionList" changes. Choosing, refreshing or changing an action list reloads it through the
 * model and rebuilds the parameter panel with the builder. launch() copies the builder's values
 * back into the model. A nested dialog creates a new empty action list file, either on a local
 * path or by uploading a temporary file when the "bgm.usetunnel" system property is "1".
 */
package com.dorviza.server.approcessor.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TFileUploader;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TRadioButton;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TCustomSettingFileSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ISimpleUIServiceProvider;
import com.barco.bg.core.server.ui.tgf.TGFS_TSimplePanelBuilder;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class ArtProProcessor_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Registers this panel's localization database once, when the class loads; a failure is only
	 * printed and the class still loads.
	 */
	static
		{
		try
			{
			Loc.addDatabase("artproprocessor");
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	/**
	 * Appended to each name typed in the create dialog, and passed to the file selector as the
	 * action list file extension.
	 */
	private static final String ART_PRO_ACTION_LIST_EXTENSION = ".aal";
	/**
	 * Minimal XML written into every newly created action list.
	 */
	private static final String EMPTY_ACTION_LIST_CONTENT = "<?xml version=\"1.0\"?>\n<aws.activities Version=\"1.0\"/>";

	/**
	 * iBuilder stays null until update() runs, so launch() and updateActionListParameters(), which
	 * the button handlers call, depend on update() having been called first.
	 */
	public ArtProProcessor_TOptionsPanel() throws Exception
		{
		super(new ArtProProcessor_TOptionsModel());

		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		iModel = (ArtProProcessor_TOptionsModel) getModel();
		
		iRadioSmartName = new BG_TRadioButton(Loc.translate("artproprocessor.radio.smartname"));
		iRadioSmartName.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				updateControls();
				}
			});

		iRadioActionList = new BG_TRadioButton(Loc.translate("artproprocessor.radio.actionlist"));
		iRadioActionList.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				updateControls();
				}
			});

		// Grouping makes the two radio buttons mutually exclusive, so selecting one clears the
		// other.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(iRadioSmartName);
		buttonGroup.add(iRadioActionList);

		iActionListSmartName = new TGC_TTemplateText(getModel(), "SmartActionList");
		iActionListSmartName.setAllowPublicParameterSupport(false);
		// Pressing the mouse in the smart name field switches to smart-name mode, updates the
		// enabled controls and gives the field focus.
		iActionListSmartName.getSNField().addMouseListener(new MouseAdapter()
			{
			@Override
			public void mousePressed(MouseEvent e)
				{
				super.mousePressed(e);

				iRadioSmartName.setSelected(true);
				updateControls();
				iActionListSmartName.getSNField().requestFocus();
				}
			});

		iActionListSelector = new TGC_TCustomSettingFileSelector(getModel(), "ActionList", "bg_data_custom", "dat/ArtPro Action Lists", ART_PRO_ACTION_LIST_EXTENSION);
		iActionListSelector.setAllowPublicParameterSupport(true);
		iActionListSelector.setMinimumSize(new Dimension(200, 20));
		// Pressing the mouse on the selector switches to action-list mode, the same way the smart
		// name field switches to smart-name mode.
		iActionListSelector.addMouseListener(new MouseAdapter()
			{
			@Override
			public void mousePressed(MouseEvent e)
				{
				super.mousePressed(e);

				iRadioActionList.setSelected(true);
				updateControls();
				iActionListSelector.requestFocus();
				}
			});

		iRefreshButton = new BG_TButton(BG_TImageIcon.LoadImageFor("synchronize"));
		iRefreshButton.setToolTipText(Loc.translate("artproprocessor.tooltip.refresh"));
		iRefreshButton.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				// Holding Shift while clicking skips launch(), so the builder's current values are
				// not pushed into the model, and passes quiet=true to the model's loader.
				boolean quiet = (e.getModifiers() & ActionEvent.SHIFT_MASK) == ActionEvent.SHIFT_MASK;
				if (!quiet)
					{
					launch();
					}
				// Refreshes the selector's file list before its URL is read, so a file added on
				// disk can be picked up.
				iActionListSelector.refresh();
				// The parameter panel is rebuilt only when loading succeeds; a failed load keeps
				// the previous panel.
				if (loadActionList(iActionListSelector.getURL(), quiet))
					{
					updateActionListParameters();
					}
				}
			});

		iLaunchEditorButton = new BG_TButton(Loc.translate("artproprocessor.button.launchEditor"));
		iLaunchEditorButton.setToolTipText(Loc.translate("artproprocessor.tooltip.launchEditor"));
		iLaunchEditorButton.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				editActionList(iActionListSelector.getURL());
				}
			});

		iCreateActionListButton = new BG_TButton(Loc.translate("artproprocessor.button.createActionList"));
		iCreateActionListButton.setToolTipText(Loc.translate("artproprocessor.tooltip.createActionList"));
		iCreateActionListButton.addActionListener(new CreateActionListHandler());

		iParametersContainer = new JPanel(new BorderLayout());
		iParametersContainer.setOpaque(false);

		TGC_TLabel actionListLabel = new TGC_TLabel(Loc.translate("artproprocessor.label.actionlist"));
		actionListLabel.setLabelFor(iActionListSelector);

		BG_TLineBox actionListButtonsPanel = new BG_TLineBox(4);
		actionListButtonsPanel.add(iLaunchEditorButton);
		actionListButtonsPanel.add(iRefreshButton);
		actionListButtonsPanel.add(iCreateActionListButton);

		BG_TLineBox smartNamePanel = new BG_TLineBox(3);
		// The 16-pixel strut indents the mode control under its radio button.
		smartNamePanel.add(Box.createHorizontalStrut(16));
		smartNamePanel.add(iActionListSmartName, "Horizontal");

		BG_TLineBox actionListPanel = new BG_TLineBox(3);
		actionListPanel.add(Box.createHorizontalStrut(16));
		actionListPanel.add(iActionListSelector, "None");
		// The glue takes up the spare width, so the buttons sit at the right end of the row.
		actionListPanel.add(Box.createHorizontalGlue(), "Horizontal");
		actionListPanel.add(actionListButtonsPanel, "None");

		TGC_TParameterGroup group = new TGC_TParameterGroup(true);

		setLayout(new BG_TPageBoxLayout());
		add(new TGC_TParameterContainer(group, actionListLabel));
		add(new TGC_TParameterContainer(group, iRadioSmartName));
		add(new TGC_TParameterContainer(group, smartNamePanel, null, true));
		add(new TGC_TParameterContainer(group, iRadioActionList));
		add(new TGC_TParameterContainer(group, actionListPanel, null, true));
		add(Box.createVerticalStrut(23));
		add(iParametersContainer, "Vertical");
		}

	/**
	 * Creates a new builder on each call, and each call also adds another "ActionList" listener to
	 * the model.
	 */
	public void update()
		{
		iBuilder = TGFS_TSimplePanelBuilder.createDefaultBuilder(getModel().GetProxyProvider());
		iBuilder.setSimpleUIServiceProvider(new SimpleUIServiceProvider(getModel().GetProxyProvider(), getModel().GetJID()));
		iBuilder.setInputs(getModel().getChainInputs());

		// set the template names for the smart name field
		try
			{
			iActionListSmartName.setTemplate(iBuilder.getSimpleUIServiceProvider().getTemplateNames());
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}

		Boolean fixedSelection = (Boolean)getModel().getOption("FixedSelection");
		// An unset "FixedSelection" option defaults to action-list mode: the action list radio is
		// selected and the smart-name radio is cleared.
		iRadioActionList.setSelected(fixedSelection != null ? fixedSelection : true);
		iRadioSmartName.setSelected(!iRadioActionList.isSelected());

		String actionList = (String)getModel().getOption("ActionList");
		// The selector shows its message only in action-list mode and only when a non-empty
		// "ActionList" option is stored.
		iActionListSelector.showMessage(iRadioActionList.isSelected() && actionList != null && !actionList.isEmpty());

		iActionListSelector.update();
		iActionListSmartName.update();

		// The parameter panel is built before updateControls(), so the enabled state set for the
		// current mode also applies to the new panel.
		updateActionListParameters();
		updateControls();

		getModel().addPropertyChangeListener("ActionList", new ActionListChangedHandler());
		}

	public void launch()
		{
		// Runs the builder, then copies its values into the model.
		iBuilder.launch();
		iModel.applyValues(iBuilder.getValues());
		// Stores true when action-list mode is active; update() reads this option back to restore
		// the radio state.
		getModel().setOption("FixedSelection", !iRadioSmartName.isSelected());
		}

	/**
	 * Update the ui according to the settings in the model.
	 * This will enable/disable controls.
	 */
	private void updateControls()
		{
		// For example, in smart-name mode only the template field is enabled. In action-list mode
		// with an empty "ActionList" option, the selector, refresh button and parameters are
		// enabled, but the editor button is not, because it needs a list.
		boolean fixedSelection = iRadioActionList.isSelected();
		String actionListURL = (String)getModel().getOption("ActionList");
		boolean hasActionList = actionListURL != null && !actionListURL.isEmpty();
		iActionListSmartName.setEnabled(!fixedSelection);
		iActionListSelector.setEnabled(fixedSelection);
		iRefreshButton.setEnabled(fixedSelection);
		iLaunchEditorButton.setEnabled(fixedSelection && hasActionList);
		BGUtilities.setEnabled(iParametersContainer, fixedSelection);
		}

	private void updateActionListParameters()
		{
		// The container is emptied first, so the old panel is detached before the builder destroys
		// it.
		iParametersContainer.removeAll();

		// recreate the panel
		iBuilder.destroyPanel(iParameters);
		// Cleared so that a missing or parameterless list leaves no stale panel behind.
		iParameters = null;

		// if there is an action list try to create a panel
		String actionListURL = (String)getModel().getOption("ActionList");
		if (actionListURL != null && !actionListURL.isEmpty())
			{
			iBuilder.setPublicParameters(iModel.getActionListParameters());
			// A panel is created only when the loaded list reports at least one parameter;
			// otherwise iParameters stays null and the container stays empty.
			iParameters = !iModel.getActionListParameters().isEmpty() ? iBuilder.createPanel(iModel.getActionListValues(), getModel().getPublicParametersModel()) : null;
			}

		// if the panel is successfully created update/show it
		if (iParameters != null)
			{
			iParametersContainer.add(iParameters, BorderLayout.CENTER);
			// The builder is updated only after the panel is added, so the fresh panel shows the
			// current values.
			iBuilder.update();
			iBuilder.setGroupsVisible(true);
			}

		// if the panel is removed it will not trigger the container to be layed out again
		iParametersContainer.revalidate();
		iParametersContainer.repaint();
		}

	/**
	 * Returns true only when the model loads the list. A false result shows an error naming the
	 * file part of the URL. An exception is only printed and returns false without a dialog.
	 */
	private boolean loadActionList(BG_TURL actionListURL, boolean quiet)
		{
		boolean result = false;
		try
			{
			result = iModel.loadActionList(actionListURL, quiet);
			if (!result)
				{
				Msg.err(SwingUtilities.getWindowAncestor(this), Loc.translate("artproprocessor.failedToLoadActionList.message", actionListURL.FilePart()), Loc.translate("artproprocessor.failedToLoadActionList.info"));
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		return result;
		}

	/**
	 * Does nothing when the selector has no folder. The dialog is modal, so setVisible blocks
	 * until it closes, and getUrl() is null after a cancel or a failed create.
	 */
	private void createActionList()
		{
		BG_TURL actionListURL = null;
		BG_TURL folderURL = iActionListSelector.getFolderURL();
		if (folderURL != null)
			{
			Window dialogOwner = SwingUtilities.getWindowAncestor(this);
			String name = Loc.translate("artproprocessor.untitledActionList");
			CreateActionListDialog dialog = new CreateActionListDialog(dialogOwner, folderURL, name);
			dialog.setModal(true);
			dialog.setVisible(true);
			actionListURL = dialog.getUrl();
			}
		if (actionListURL != null)
			{
			// A new list is opened in the editor first, then the selector is refreshed so the new
			// file appears in it.
			editActionList(actionListURL);
			//refresh the selector
			iActionListSelector.refresh();
			}
		}

	/**
	 * A null URL is ignored. Otherwise the URL is turned into a "custom" resource URL when needed
	 * and opened through the file server proxy; failures are only printed.
	 */
	private void editActionList(BG_TURL actionListURL)
		{
		if (actionListURL != null)
			{
			try
				{
				// open the action list through the file server proxy
				BGUtilities.OpenURL(BGUtilities.toResourceUrlIfNeeded(actionListURL, "custom"), getModel().GetProxyProvider().GetFileServerProxy());
				}
			catch (Exception e)
				{
				e.printStackTrace();
				}
			}
		}

	/**
	 * Modal dialog that asks for a name and creates an empty action list file named after it in
	 * the given folder.
	 */
	private class CreateActionListDialog extends BG_TOptionDialog
		{
		private BG_TURL mActionListUrl;  // Holds the url of the newly created action list, or null if no action list was created.
		private BG_TURL mFolderUrl;  // The folder where to create the action list
		private BG_TTextField mNameEdit;  // Name edit box for the new action list.

		public CreateActionListDialog(Window aWindow, BG_TURL folderUrl, String defaultName)
			{
			super(aWindow);

			setTitle(Loc.translate("artproprocessor.title.createActionList"));
			mFolderUrl = folderUrl;

			//Create the name edit box, and set the default name.
			mNameEdit = new BG_TTextField(20);

			mNameEdit.setText(defaultName);

			//Add the name edit box to the right place in the dialog.
			TGC_TParameterGroup paramGroup = new TGC_TParameterGroup();
			BG_TPageBox pageBox = new BG_TPageBox();
			pageBox.add(new TGC_TParameterContainer(paramGroup, mNameEdit, Loc.translate("artproprocessor.label.nameActionList"), true));

			setContent(pageBox);

			getYesButton().setText(Loc.translate("artproprocessor.label.createActionList"));
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);

			// The dialog is packed first, then its packed size becomes the minimum, so it cannot
			// shrink below its content.
			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
			}

		public BG_TURL getUrl()
			{
			return mActionListUrl;
			}

		@Override
		public void yes()
			{
			String name = mNameEdit.getText();
			// An empty name does nothing and the dialog stays open.
			if (name != null && !name.isEmpty())
				{
				String fileName = name + ART_PRO_ACTION_LIST_EXTENSION;

				BG_TURL file = mFolderUrl.Child(fileName);

				try
					{
					// In tunnel mode the file is written to a temporary folder and uploaded to the
					// model's host, instead of being written directly to a local path.
					if ("1".equals(System.getProperty("bgm.usetunnel")))
						{
						//when tunnelling through ssh we have to access the file differently

						Path tempfolder = Files.createTempDirectory("actionlist");
						try
							{
							File tempFile = new File(tempfolder.toFile(), fileName);

							// The temporary directory is new, so this fails only if the file
							// cannot be created there; the thrown exception reaches the error
							// dialog below.
							if (!tempFile.createNewFile())
								{
								throw new IllegalArgumentException("could not create temporary action list " + fileName);
								}

							//write the empty action list xml
							try (FileWriter cretor = new FileWriter(tempFile))
								{
								cretor.write(EMPTY_ACTION_LIST_CONTENT);
								cretor.flush();
								}

							String hostname = ArtProProcessor_TOptionsPanel.this.getModel().GetProxyProvider().GetHost();

							BG_TURL parent = BGUtilities.toResourceUrlIfNeeded(mFolderUrl, "custom");
							BG_TFileUploader uploader = new BG_TFileUploader(this, hostname);
							uploader.setDestinationFolder(parent);

							//copy it up to the server
							File[] uploaded = uploader.uploadFiles(new File[] { tempFile });
							// The URL is set and the dialog closed only when exactly one uploaded
							// file is reported; otherwise the dialog stays open with no message.
							if (uploaded != null && uploaded.length == 1)
								{
								mActionListUrl = file;
								super.yes();
								}
							}
						finally
							{
							//cleanup the temp directory

							try (Stream<Path> walk = Files.walk(tempfolder))
								{
								// Reverse order lists the file before its directory, so the
								// directory is empty by the time it is deleted.
								walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
								}
							catch (Exception e)
								{
								e.printStackTrace();
								}
							}
						}
					else
						{
						File localFile = new File(BGUtilities.CalcLocalFileSpec(file));

						// createNewFile returns false when the file already exists. In that case
						// the user is asked, and the existing file is overwritten with the empty
						// list only when the prompt returns 0.
						if (localFile.createNewFile() || 0 == Msg.yesc(this,
								Loc.translate("artproprocessor.error.actionListAlreadyExists", fileName),
								Loc.translate("artproprocessor.info.actionListAlreadyExists"),
								Loc.translate("artproprocessor.button.replaceActionList"),
								null,
								true))
							{
							//write the empty action list xml
							try (FileWriter cretor = new FileWriter(localFile))
								{
								cretor.write(EMPTY_ACTION_LIST_CONTENT);
								cretor.flush();
								}

							//set the return values
							mActionListUrl = file;
							super.yes();
							}
						}
					}
				catch (Exception e)
					{
					// Any failure is printed and shown with the file name, and the dialog stays
					// open.
					e.printStackTrace();
					Msg.err(this,
							Loc.translate("artproprocessor.failedToCreateActionList.message"),
							Loc.translate("artproprocessor.failedToCreateActionList.info", fileName));
					}
				}
			}

		@Override
		public void cancel()
			{
			// Cleared on cancel so the caller's getUrl() returns null.
			mActionListUrl = null;
			super.cancel();
			}
		}

	/**
	 * Runs whenever the model's "ActionList" option changes.
	 */
	private class ActionListChangedHandler implements PropertyChangeListener
		{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
			{
			// Reloads quietly from the selector's URL. The panel and controls are refreshed even
			// when loading fails, because the editor button depends on the stored "ActionList"
			// option.
			BG_TURL actionListURL = iActionListSelector.getURL();
			loadActionList(actionListURL, true);
			updateActionListParameters();
			updateControls();
			}
		}

	/**
	 * Creates a new action list after saving the current state.
	 */
	private class CreateActionListHandler implements ActionListener
		{
		@Override
		public void actionPerformed(ActionEvent e)
			{
			// launch() saves the current builder values and mode into the model before the dialog
			// opens.
			launch();
			createActionList();
			}
		}

	/**
	 * Gives the panel builder the proxy provider, a per-thread XML parser and the model's template
	 * names.
	 */
	private class SimpleUIServiceProvider implements TGFS_ISimpleUIServiceProvider
		{
		private final PL_TProxyProvider iProxyProvider;
		private T_TName iTemplateNames;
		/**
		 * Each thread gets its own DocumentBuilder, since a single builder must not be shared
		 * across threads.
		 */
		private final ThreadLocal<DocumentBuilder> iDocumentBuilder;

		public SimpleUIServiceProvider(PL_TProxyProvider pProxyProvider, String pJID)
			{
			iProxyProvider = pProxyProvider;
			iDocumentBuilder = new ThreadLocalDocumentBuilder();
			}

		/**
		 * Loads the template names on first use only. The method is synchronized, so concurrent
		 * first calls fetch the names once and register their localization files once.
		 */
		@Override
		public synchronized T_TName getTemplateNames() throws Exception
			{
			if (iTemplateNames == null)
				{
				iTemplateNames = iModel.getTemplateNames();

				// load the localization files of the template
				String[] localizationFiles = iTemplateNames.GetLocalizationFiles();
				for (String localizationFile : localizationFiles)
					{
					Loc.addDatabase(localizationFile);
					}
				}

			return iTemplateNames;
			}

		public PL_TProxyProvider getProxyProvider()
			{
			return iProxyProvider;
			}

		public ThreadLocal<DocumentBuilder> getDocumentBuilder()
			{
			return iDocumentBuilder;
			}
		}

	/**
	 * Builds one parser per thread on first use.
	 */
	private static class ThreadLocalDocumentBuilder extends ThreadLocal<DocumentBuilder>
		{
		@Override
		protected DocumentBuilder initialValue()
			{
			// If factory configuration fails, the error is printed and that thread's value is
			// null.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = null;
			try
				{
				builder = factory.newDocumentBuilder();
				}
			catch (ParserConfigurationException e)
				{
				e.printStackTrace();
				}
			return builder;
			}
		}

	private BG_TRadioButton iRadioActionList;
	private BG_TRadioButton iRadioSmartName;
	private TGC_TCustomSettingFileSelector iActionListSelector;
	private TGC_TTemplateText iActionListSmartName;
	private BG_TButton iRefreshButton;
	private BG_TButton iCreateActionListButton;
	private BG_TButton iLaunchEditorButton;
	private JPanel iParametersContainer;
	/**
	 * The currently generated parameter panel, or null when the list has no parameters or no list
	 * is selected.
	 */
	private JPanel iParameters;
	private ArtProProcessor_TOptionsModel iModel;
	/**
	 * Created in update(); null before the first call.
	 */
	private TGFS_TSimplePanelBuilder iBuilder;
	}
