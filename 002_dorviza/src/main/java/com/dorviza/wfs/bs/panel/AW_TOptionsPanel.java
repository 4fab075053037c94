/*
 * Builds an options panel where the user picks a workflow of one type and edits that workflow's
 * parameters before launch. The combo box writes the chosen workflow URI into the model's WorkFlow
 * option. The model then fires a property change, and the handler fetches the parameter document
 * through the workflow proxy, wraps it in a cached card and shows it in a card layout, or falls
 * back to the "np" card. On launch, the shown card's value string is stored as WorkFlowParams, and
 * later cards read it back as their ticket-values document. The model also bundles several inputs
 * into one ticket and reports the job's inks.
 */
package com.dorviza.wfs.bs.panel;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.elm.job.J_TInkWrapper;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TFree;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.tgc.TGC_InkTableModel;
import com.barco.bg.core.server.ui.tgc.TGC_TAPPlugIn;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TGrxPlugIn;
import com.barco.bg.core.server.ui.tgc.TGC_TIMPPlugIn;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TPDFPlugIn;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.TGC_TTiffPlugIn;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGFS_TAbstractPublishable;
import com.barco.bg.core.server.ui.tgf.TGFS_TAbstractPublishableEditor;
import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.dorviza.wfs.bs.task.WFE_TProxy;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class AW_TOptionsPanel extends TGF_TAbstractOptionsPanel implements BG_IFreeable {
	
	/**
	 * Card key of the card now shown, either a workflow URI string or sNoParams; launch looks up
	 * the card to save by this key.
	 */
	private String iCurrentOptionsPanelName;
	/**
	 * Maps each card key to its card and stays in step with the children of
	 * iWorkflowOptionsPanelContainer. Only WorkflowOptionsPanel instances are ever added, which
	 * the cast in launch relies on.
	 */
	private Map<String, JPanel> iWorkflowOptionPanels;
	private TGC_TSmartCombo iWorkflowName;
	private JPanel iWorkflowOptionsPanelContainer;
	/**
	 * Hidden helper field whose setTemplate call yields the T_TName shared by the model, the
	 * workflow combo and the job ID fields.
	 */
	private TGC_TTemplateText iDummyTxt;
	private TGC_TComboBox iLaunchAs;
	private TGC_TTemplateText iJobID;
	private TGC_TTemplateText iJobPartID;
	
	/**
	 * Key of the permanent card shown when no valid workflow is selected;
	 * removeWorkflowOptionPanels never drops it.
	 */
	private final static String sNoParams = "np";
	/**
	 * When true, the XU_TPanel of each new workflow card is told to include raw content.
	 */
	private static boolean sInclRaw = false;
	
	private TGFS_TAbstractPublishable iPublishable;

	static {
		// Each setup step has its own try, so a failure in the first still lets the second run; if
		// the second fails, sInclRaw stays false.
		try {
			Loc.addDatabase("wfnexus");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Any configured value above zero turns the flag on; the default 0 or a negative value
			// leaves it off.
			sInclRaw = BGUtilities.GetInteger("tgf.nexus.inclraw", 0) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parser and XPath factory must be on the model before build, because build creates the
	 * sNoParams card and that card copies the model's XPath factory. The listener is attached
	 * before build too. Publishable comes last because it wraps the card container that build
	 * creates.
	 */
	public AW_TOptionsPanel(String aWFType) {
		super(new OptionsModel(aWFType));
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		iWorkflowOptionPanels = new Hashtable<String, JPanel>();
		NX_TResourceFactory resFactory = NX_TResourceFactory.GetInstance();
		OptionsModel mdl = (OptionsModel) getModel();
		mdl.setDocumentBuilder(resFactory.getXMLParser());
		mdl.SetXPathFactory(resFactory.getXPathFactory());
		mdl.addPropertyChangeListener(new PropertyChangeHandler());
		build(aWFType);
		iPublishable = new Publishable(iWorkflowOptionsPanelContainer, mdl.getPublicParametersModel(), aWFType);
	}

	@Override
	public void update() {
		// Refreshes every widget, then rewrites the stored workflow to the spelling found in the
		// current choice list. It then re-fires WorkFlow with an old value of "" so the handler
		// selects or builds the matching card even when the name did not change.
		iDummyTxt.update();
		iLaunchAs.update();
		try {
			Vector<?> wfs = iWorkflowName.getDataProvider().getChoices(false);
			String[] workFlows = new String[wfs.size()];
			wfs.toArray(workFlows);
			OptionsModel mdl = (OptionsModel) getModel();
			mdl.canonicalizeWF(workFlows);
			iWorkflowName.update();
			String wf = (String) mdl.getOption(OptionsModel.sOptionWF);
			// A missing or empty workflow fires nothing, so the card already shown stays.
			if ((wf != null) && (!wf.isEmpty())) {
				mdl.firePropertyChange(OptionsModel.sOptionWF, "", wf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Only the "ae" type creates the job ID fields, so both may be null.
			if (iJobID != null) {
				iJobID.update();
			}
			if (iJobPartID != null) {
				iJobPartID.update();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void launch() {
		// Saves the shown card's parameter values as the WorkFlowParams option. The sNoParams card
		// also answers here, and a missing card stores an empty string. A failure is printed and
		// leaves the option untouched.
		OptionsModel mdl = (OptionsModel) getModel();
		try {
			String wfDoc = "";
			WorkflowOptionsPanel pnl = (WorkflowOptionsPanel) iWorkflowOptionPanels.get(iCurrentOptionsPanelName);
			if (pnl != null) {
				// The value string of the card's XU_TModel is stored here, not a workflow URI.
				wfDoc = pnl.getWorkflowName();
			}
			mdl.setOption(OptionsModel.sOptionWFP, wfDoc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases the card container and every cached workflow card inside it.
	 */
	public void BGFree() {
		if (iWorkflowOptionsPanelContainer != null) {
			BG_TFree.BGFree(iWorkflowOptionsPanelContainer);
		}
	}

	/**
	 * Lays out the fixed controls above a card-layout area. The template name is "wf" plus the
	 * type, e.g. "wfae" for type "ae". The proxy caches for that name are cleared before the data
	 * provider is created, so the choice list is fetched fresh.
	 */
	private void build(final String aWFType) {
		OptionsModel mdl = (OptionsModel) getModel();
		iDummyTxt = new TGC_TTemplateText(true, mdl, "XYZ");
		iDummyTxt.setAllowPublicParameterSupport(false);
		String wfTName = "wf" + aWFType;
		T_TName tName = iDummyTxt.setTemplate(wfTName, true, true);
		mdl.SetTName(tName);
		WFE_TProxy wfeProxy = getWfeProxy();
		wfeProxy.ClearCaches(wfTName);
		iWorkflowName = new TGC_TSmartCombo(mdl, OptionsModel.sOptionWF, new NX_TWorkflowDataProvider(wfeProxy, wfTName), tName);
		iWorkflowName.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("nex.cap.wf")));
		// The Bundle option holds Boolean.TRUE for the first display entry and Boolean.FALSE for
		// the second; TicketsToLaunch merges inputs only on TRUE.
		Vector<Boolean> data = new Vector<Boolean>(Arrays.asList(new Boolean[] {Boolean.TRUE, Boolean.FALSE}));
		String[] display = new String[] {Loc.translate("nex.rb.single"), Loc.translate("nex.rb.indiv")}; //$NON-NLS-1$ //$NON-NLS-2$
		iLaunchAs = new TGC_TComboBox(mdl, OptionsModel.sOptionBundle, data, display);
		iLaunchAs.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("nex.cap.sub")));
		// The job ID and job part ID fields exist only for type "ae" and use the same workflow
		// template name.
		if ("ae".equals(aWFType)) {
			iJobID = new TGC_TTemplateText(true, mdl, "Submit_MISJobID");
			iJobID.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("nex.cap.jid")));
			iJobID.setTemplate(tName);
			iJobPartID = new TGC_TTemplateText(true, mdl, "Submit_MISJobPartID");
			iJobPartID.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("nex.cap.jpartid")));
			iJobPartID.setTemplate(tName);
		}
		TGC_TParameterGroup grp = new TGC_TParameterGroup(true);
		BG_TPageBox wfPanel = new BG_TPageBox();
		wfPanel.add(new TGC_TParameterContainer(grp, iWorkflowName, Loc.translate("nex.cap.wf"), true));
		wfPanel.add(new TGC_TParameterContainer(grp, iLaunchAs, Loc.translate("nex.cap.sub")));
		if (iJobID != null)
			wfPanel.add(new TGC_TParameterContainer(grp, iJobID, Loc.translate("nex.cap.jid"), true));
		if (iJobPartID != null)
			wfPanel.add(new TGC_TParameterContainer(grp, iJobPartID, Loc.translate("nex.cap.jpartid"), true));
		// Each workflow gets its own card keyed by its URI string, so selecting it again shows the
		// cached card without another fetch.
		CardLayout card = new CardLayout();
		iWorkflowOptionsPanelContainer = new JPanel(card);
		iWorkflowOptionsPanelContainer.setOpaque(false);

		/* Need to add a panel to get the first show to work.  Also use the first panel to show the parameters when
		 * no workflow is selected 
		 */
		iCurrentOptionsPanelName = sNoParams;
		// Registers the sNoParams card in both the container and the map, so the two agree from
		// the start.
		addWorkflowOptionPanel(new WorkflowOptionsPanel(), sNoParams);
		// The fixed controls sit at the top and the card area fills the rest, with a 13-pixel
		// vertical gap.
		setLayout(new BorderLayout(0,13));
		add(BorderLayout.NORTH, wfPanel);
		add(BorderLayout.CENTER, iWorkflowOptionsPanelContainer);
	}
	
	/**
	 * Every card goes through here, so the container and iWorkflowOptionPanels hold the same cards
	 * under the same keys.
	 */
	private void addWorkflowOptionPanel(JPanel aPanel, String aPanelType) {
		iWorkflowOptionsPanelContainer.add(aPanel, aPanelType);
		iWorkflowOptionPanels.put(aPanelType, aPanel);
	}

	/**
	 * Drops each cached workflow card from both the map and the container and keeps only
	 * sNoParams. Removal goes through the iterator so the map can shrink while it is walked.
	 */
	private void removeWorkflowOptionPanels() {
		Set<Entry<String,JPanel>> entries = iWorkflowOptionPanels.entrySet();
		Iterator<Entry<String, JPanel>> iter = entries.iterator();
		while (iter.hasNext()) {
			Entry<String, JPanel> entry = iter.next();
			if (sNoParams.equals(entry.getKey()))
				continue;
			JPanel panel = entry.getValue();
			iWorkflowOptionsPanelContainer.remove(panel);
			iter.remove();
		}
	}

	/**
	 * Looks up the workflow proxy in the shared resource container; if the lookup throws, it
	 * prints the error and returns null.
	 */
	private WFE_TProxy getWfeProxy() {
		WFE_TProxy result = null;
		try {
			result = (WFE_TProxy) BG_TResourceContainer.getInstance().getResource(WFE_TProxy.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Walks the component tree depth first and adds or removes the listener on each label, toggle
	 * button and radio button. Each component is searched as a container before it is checked
	 * itself. An exception stops the walk and leaves the remaining components untouched.
	 */
	private static void installPopup(Container aContainer, MouseListener aListener, boolean add) {
        try {
        	Component[] comps = aContainer.getComponents();
        	for (int i = 0; i < comps.length; i++) {
        		if (comps[i] != null) {
        			if (comps[i] instanceof Container) {
        				installPopup((Container) comps[i], aListener, add);
                	}
                	if ((comps[i] instanceof JLabel) || 
                		(comps[i] instanceof JToggleButton) || 
                		(comps[i] instanceof JRadioButton)) {
                		if (add) {
                			((JComponent) comps[i]).addMouseListener(aListener);
                		} else {
                			((JComponent) comps[i]).removeMouseListener(aListener);
                		}
                	}
        		}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	/**
	 * Reacts to two model properties: WorkFlow picks or builds the card to show, and "Rfr"
	 * discards the card cache.
	 */
	private class PropertyChangeHandler implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent aEvt) {
			String prop = aEvt.getPropertyName();
			// Events without a property name are ignored.
			if (prop == null) {
				return;
			}
			if (OptionsModel.sOptionWF.equals(prop)) {
				String wf = (String) aEvt.getNewValue();
				String panelKey = sNoParams;
				OptionsModel mdl = (OptionsModel) getModel();
				if ((wf != null) && (wf.startsWith(mdl.getWFType() + "://"))) {
					if (iWorkflowOptionPanels.containsKey(wf)) {
						panelKey = wf;
					} else {
						// The card is registered only after setDoc succeeds. If setDoc throws,
						// "np" is shown now, and a later selection of wf fetches again.
						try {
							WorkflowOptionsPanel op = new WorkflowOptionsPanel();
							// The ticket-values document comes from the last saved WorkFlowParams
							// string and is null when none is stored.
							op.setDoc(mdl.getWFParameters(new URI(wf), true), mdl.getTicValDoc());
							addWorkflowOptionPanel(op, wf);
							// Runs only after a new card has been built and registered, never when
							// a cached card is reused.
							iPublishable.activate();
							panelKey = wf;
						} catch (Exception e) {
							e.printStackTrace();
							// The error dialog is parented on this panel, and panelKey stays
							// sNoParams.
							Msg.error(AW_TOptionsPanel.this, Loc.translate("nex.err.getwfparams"), e);
						}
					}
				}
				// The shown card and the remembered key are changed together.
				iCurrentOptionsPanelName = panelKey;
				((CardLayout) iWorkflowOptionsPanelContainer.getLayout()).show(iWorkflowOptionsPanelContainer, panelKey);
			} else if ("Rfr".equals(prop)) {
				// Discards cached workflow cards; a removed current card is rebuilt for the
				// selected workflow.
				removeWorkflowOptionPanels();
				// sNoParams survives the removal, so this holds only when a workflow card was
				// shown. Re-firing WorkFlow with old value "" makes the handler fetch that
				// workflow's parameters again.
				if (!iWorkflowOptionPanels.containsKey(iCurrentOptionsPanelName)) {
					OptionsModel mdl = (OptionsModel) getModel();
					mdl.firePropertyChange(OptionsModel.sOptionWF, "", mdl.getOption(OptionsModel.sOptionWF));
				}
			}
		}
		
	}
	
	/**
	 * One card is an XU_TPanel view over an XU_TModel, both built from the model's template name.
	 * setDoc fills them, and getWorkflowName reads the edited values back.
	 */
	private class WorkflowOptionsPanel extends JPanel {

		private XU_TPanel iXUIPanel;
		private XU_TModel iXUIModel;
		
		private WorkflowOptionsPanel() {
			super(new BorderLayout());
			setOpaque(false);
			OptionsModel mdl = (OptionsModel) getModel();
			iXUIModel = new XU_TModel(mdl.GetTName());
			iXUIPanel = new XU_TPanel(iXUIModel);
			if (sInclRaw) {
				iXUIPanel.setIncludeRaw(true);
			}
			iXUIModel.SetXPathFactory(mdl.GetXPathFactory());
			// The XUI model reads the InkSupport option, which getOption computes from the job's
			// inks.
			iXUIModel.SetInkInfoProvider(mdl, OptionsModel.sOptionInkSupport);
			add(BorderLayout.CENTER, iXUIPanel);
		}
		
		/**
		 * Sets the model first, then the view. Only the model also takes the ticket-values
		 * document. An exception goes to the caller, which then does not register the card.
		 */
		public void setDoc(Document aParamDoc, Document aTicketValDoc) throws Exception {
			iXUIModel.setDocument(aParamDoc, aTicketValDoc);
			iXUIPanel.setDocument(aParamDoc);
		}
		
		/**
		 * Returns the model's value string, which launch saves as WorkFlowParams.
		 */
		public String getWorkflowName() {
			return iXUIModel.getValueAsString();
		}
		
	}

	/**
	 * Exposes the whole card container as one publishable parameter stored under WorkFlowParams,
	 * typed as a SOAP blob, with no custom editor. Its display name is looked up from "nex.wfp."
	 * plus the workflow type.
	 */
	private static class Publishable extends TGFS_TAbstractPublishable {
		
		private TGFS_TPublicParametersModel iPublicParametersModel;
		
		public Publishable(JComponent aComp, TGFS_TPublicParametersModel aPPModel, String aWFType) {
			super(aComp, false);
			iPublicParametersModel = aPPModel;
			setDisplayName(Loc.translate("nex.wfp." + aWFType));
		}

		public String getOptionName() {
			return OptionsModel.sOptionWFP;
		}

		public TGFS_TPublicParametersModel getPublicParametersModel() {
			return iPublicParametersModel;
		}

		protected AT_ITypeInfo createTypeInfo() {
			return new AT_TSimpleType(AT_TSimpleType.Type.SoapBlob);
		}

		protected TGFS_TAbstractPublishableEditor getPublishableEditor() {
			return null;
		}
		
		protected void addPublicParameterMouseListener(MouseListener aListener) {
			// Recurses through every card now inside the container.
			installPopup((JPanel) getComponent(), aListener, true);
		}

		protected void removePublicParameterMouseListener(MouseListener aListener) {
			installPopup((JPanel) getComponent(), aListener, false);
		}
		
	}

	/**
	 * Option store for the panel, with keys for the workflow, its saved parameters, bundling and
	 * inks. It turns WorkFlow writes into property changes, computes InkSupport on each read and
	 * checks before launch that a workflow was chosen.
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel implements NX_IOptions {
		
		final static String sOptionWF = "WorkFlow";
		final static String sOptionWFP = "WorkFlowParams";
		final static String sOptionBundle = "Bundle";
		final static String sOptionInkSupport = "InkSupport";
		final static String sOptionInkSelection = "InkSelection";

		/**
		 * The raw type, e.g. "ae", used for the "://" prefix checks.
		 */
		private String iWFType;
		/**
		 * The prefixed form, e.g. "wfae", matching the template name built by the panel and passed
		 * to ListWFParams.
		 */
		private String iWFType2;
		private DocumentBuilder iDocumentBuilder;
		private XPathFactory iXPathFactory;
		private T_TName iTemplate;
		/**
		 * Maps the four process ink letters to display names; convertInkName falls back to the raw
		 * name for any other letter.
		 */
		private Map<String, String> iInkNames;
		
		public OptionsModel(String aWFType) {
			super();
			setAllowPublicParameters(true);
			iWFType = aWFType;
			iWFType2 = "wf" + aWFType;
			iInkNames = new Hashtable<String, String>();
			iInkNames.put("C", "Cyan");
			iInkNames.put("M", "Magenta");
			iInkNames.put("Y", "Yellow");
			iInkNames.put("K", "Black");
		}

		public String getWFType() {
			return iWFType;
		}
		
		public void setDocumentBuilder(DocumentBuilder aDocumentBuilder) {
			iDocumentBuilder = aDocumentBuilder;
		}
		
		public void SetXPathFactory(XPathFactory aXPathFactory) {
			iXPathFactory = aXPathFactory;
		}
		
		public void SetTName(T_TName aTName) {
			iTemplate = aTName;
		}
		
		public boolean IsOutputSectionDisabled() {
			return true;
		}
		
		public T_TName GetTName() {
			return iTemplate;
		}
		
		public XPathFactory GetXPathFactory() {
			return iXPathFactory;
		}
		
		/**
		 * A WorkFlow write fires a change with the previous value as the old value. That change
		 * reaches PropertyChangeHandler, which then selects or builds the card. Other keys are
		 * stored without an event.
		 */
		public Object setOption(String aKey, Object aValue) {
			Object result;
			if (sOptionWF.equals(aKey)) {
				result = super.setOption(aKey, aValue);
				firePropertyChange(sOptionWF, result, aValue);
			} else {
				result = super.setOption(aKey, aValue);
			}
			return result;
		}

		/**
		 * InkSupport is never stored: each read recalculates the inks and may return null.
		 */
		public Object getOption(String aKey) {
			Object result;
			if (sOptionInkSupport.equals(aKey)) {
				result = getInks();
			} else {
				result = super.getOption(aKey);
			}
			return result;
		}

		/**
		 * Parses the saved WorkFlowParams string with the shared parser; a null or empty string
		 * gives null.
		 */
		public Document getTicValDoc() throws Exception {
			Document result = null;
			String wfpXML = (String) getOption(sOptionWFP);
			if ((wfpXML != null) && (wfpXML.length() > 0)) {
				result = WFE_TProxy.String2XMLDocument(iDocumentBuilder, wfpXML);
			}
			return result;
		}
		
		/**
		 * Asks the workflow proxy for one workflow's parameters. Only a String reply is parsed;
		 * any other reply, or a missing proxy, gives null.
		 */
		public Document getWFParameters(URI aWorkflow, boolean fileAttached) throws Exception {
			Document result = null;
			WFE_TProxy wfeProxy = getWFEProxy();
			if (wfeProxy != null) {
				Object doc = wfeProxy.ListWFParams(iWFType2, aWorkflow, fileAttached);
				if ((doc != null) &&(doc instanceof String)) {
					result = WFE_TProxy.String2XMLDocument(iDocumentBuilder, (String) doc);
				}
			}
			return result;
		}
		
		public void canonicalizeWF(String[] aWorkflows) {
			String wf = (String) getOption("WorkFlow");
			if ((wf != null) && (aWorkflows != null)) {
				// A value of another type is left unchanged.
				if (wf.startsWith(iWFType + "://")) {
					boolean found = false;
					for (int i = 0; !found && (i < aWorkflows.length); i++) {
						found = wf.equalsIgnoreCase(aWorkflows[i]);
						if (found) {
							setOption(sOptionWF, aWorkflows[i]);
						}
					}
					String wfPattern = null;
					if (!found) {
						int pos = wf.lastIndexOf('?');
						// A value without '?', or with '?' only at index 0, leaves wfPattern null
						// and so ends with no change.
						if (pos > 0) {
							String wk = wf.substring(0, pos).toLowerCase();
							for (int i = 0; i < aWorkflows.length; i++) {
								if (aWorkflows[i].toLowerCase().startsWith(wk)) {
									// A case-insensitive prefix plus the same '?' index means the
									// parts before '?' differ only in case.
									if (pos == aWorkflows[i].lastIndexOf('?')) {
										setOption(sOptionWF, aWorkflows[i]);
										found = true;
										break;
									}
								}
							}
							if (!found) {
								wfPattern = wf.substring(pos + 1);
							}
						}
					}
					if (!found && (wfPattern != null) && (wfPattern.length() > 0)) {
						for (int i = 0; i < aWorkflows.length; i++) {
							if (aWorkflows[i].endsWith(wfPattern)) {
								setOption(sOptionWF, aWorkflows[i]);
								break;
							}
						}
					}
				}
			}
		}
		
		/**
		 * Only with Bundle TRUE and two or more containers does this return a one-element array
		 * holding absTicket itself. That ticket's input list is cleared and refilled with each
		 * container's URL in order, so three containers give one ticket with three inputs.
		 * Otherwise it returns null.
		 */
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] containers, AT_TTicket absTicket, TGFS_ITaskLaunchOptionsModel aLaunchOptions) {
			AT_TTicket[] result = null;
			Boolean b = (Boolean) getOption(sOptionBundle);
			if ((b != null) && b && (containers != null) && (containers.length > 1)) {
				result = new AT_TTicket[1];
				result[0] = absTicket;
				Vector v = result[0].Inputs();
				v.removeAllElements();
				v.ensureCapacity(containers.length + 1);
				for (int i = 0; i < containers.length; i++) {
					v.addElement(containers[i].GetURL());
				}
			}
			return result;
		}

		/**
		 * Throws a launch exception with a localized message when no workflow is chosen or its
		 * text is empty; otherwise returns true.
		 */
		public boolean OKToLaunch() throws Exception {
			boolean result = true;
			Object wfNm = getOption(OptionsModel.sOptionWF);
			if ((wfNm == null) || (wfNm.toString().equals(""))) {
				throw new TGFS_ELaunchException(Loc.translate("nex.err.needwf"));
			}
			return result;
		}

		private WFE_TProxy getWFEProxy() {
			WFE_TProxy result = null;
			try {
				result = (WFE_TProxy) GetProxyProvider().getResource(WFE_TProxy.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		private CMS_TProxy getCMSProxy() throws Exception {
			return (CMS_TProxy) GetProxyProvider().getResource(CMS_TProxy.class);
		}
		
		/**
		 * Runs an ink table model with five file-type plug-ins over the chain inputs. It converts
		 * the ink in element 1 of each row to a display name and keeps the first of each name, in
		 * order. Returns null when no inks are found or when anything throws.
		 */
		private Object getInks() {
			Vector<String> result = null;
			try {
				TGC_InkTableModel picker = new TGC_InkTableModel(this, "InkSelection", true, true, true, false);
				picker.addPlugin(new TGC_TGrxPlugIn());
				picker.addPlugin(new TGC_TIMPPlugIn());
				picker.addPlugin(new TGC_TAPPlugIn());
				picker.addPlugin(new TGC_TTiffPlugIn());
				picker.addPlugin(new TGC_TPDFPlugIn());
				picker.calculateJobInks(getChainInputs());
				Vector<?> inks = picker.getInks();
				if ((inks != null) && (!inks.isEmpty())) {
					result = new Vector<String>(inks.size());
					for (Iterator<Object[]> i = (Iterator<Object[]>) inks.iterator(); i.hasNext(); ) {
						Object[] ink = i.next();
						String inkNm = convertInkName((J_TInkWrapper) ink[1]);
						// Different inks can map to the same display name, so duplicates are
						// dropped.
						if (!result.contains(inkNm)) {
							result.addElement(inkNm);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * Process inks use the letter table, e.g. book "process" with name "M" gives "Magenta".
		 * Other books go through the color management proxy. If either gives null, the raw color
		 * name is returned, so process "Z" stays "Z".
		 */
		private String convertInkName(J_TInkWrapper aInk) {
			String result = null;
			String cB = aInk.getColorBook();
			String iN = aInk.getColorName();
			if ("process".equalsIgnoreCase(cB)) {
				result = iInkNames.get(iN);
			} else {
				try {
					CMS_TProxy cp = getCMSProxy();
					result = cp.TIDB_BGNameToGUINameOfInk(cB, iN);;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (result == null) {
				result = iN;
			}
			return result;
		}

	}
}
