/*
 * Builds a Swing panel where the user chooses how inks are picked for export: all of them, by
 * rule-based criteria, or manually from a table. The choice is stored in the options model under
 * "EGR_InkSelection", and a parameter manager shows or hides the criteria editor, the separator,
 * the selected and deselected ink tables and the manual table from that value. update() reloads
 * inks and layers from the model, builds the rule editor's ink-name template once, rebuilds the
 * mode combo and calls updateInkTables. updateInkTables marks inks active by layer, evaluates the
 * criteria per ink and writes the resulting selection back to the model. An option-change listener
 * reruns parts of that path when the mode or the criteria change.
 */
package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.lotus.Workflow.Imaging.Utils.ImagingUtils;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TCompoundRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterConcealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgc.predicate.TGC_TInkTemplates;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TPredicateEvaluator;
import com.dorviza.core.predicate.BG_TPredicateUtilities;
import com.dorviza.core.predicate.BG_TStringRule;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class PALExportGravureDocumentInksPanel extends JPanel{

	private static final long serialVersionUID = 1L;

	/**
	 * The three modes offered when the file's inks are known; each string is both the stored
	 * option value and, lowercased, the suffix of its translation key.
	 */
	private static String[] sSelectedInksOptions = new String[] {"All", "SelectionCriteria", "Manually"};
	/**
	 * Modes offered when there is no ink list; manual picking is left out because there would be
	 * no inks to tick.
	 */
	private static String[] sNoFileInksOptions = new String[] {"All", "SelectionCriteria"};
	private static String sBaseOutputOption = "exportgravurepanel.label.inkSelection.";
	/**
	 * Key of the ink name that updateActiveInksBySelectedLayers looks up in the set of inks
	 * reported per processing step.
	 */
	private static String sOriginalName = "OriginalName";
	
	protected TGC_TParameterContainer mSelectedInksContainer;
	private PALExportGravureOptionsModel iOptions;
	private InkSelectionCombo mSelectedInksCombo;
	
	private TGC_TParameterManager mParameterManager;
	
	private PALExportGravureTreeButton mCriteriaButton;
	protected InkParameterContainer mCriteriaContainer;
	
	private TGC_TPredicateEditor mInkRules;
	protected InkParameterContainer mInkRulesContainer;
	
	protected TGC_TParameterSeparator mHideableSeparator;
	
	private PALExportGravureTreeButton mSelectedDocInksButton;
	private TGC_TParameterContainer mSelectedDocInksContainer;
	private PALExportGravureSimpleInkTable mSelectedInkTable;
	private TGC_TParameterContainer mSelectedInkTableContainer;
	
	private PALExportGravureSimpleInkTable mDeselectedInkTable;
	private TGC_TParameterContainer mDeselectedInkTableContainer;
	private PALExportGravureTreeButton mDeselectedDocInksButton;
	private	TGC_TParameterContainer mDeselectedDocInksContainer;
	
	private PALExportGravureSelectableInkTable mManualInksTable;
	protected TGC_TParameterContainer mManualInkTableContainer;
	
	/**
	 * Both stay null until update() runs; update() treats a null ink list as "no file" and
	 * switches the combo to the reduced mode list.
	 */
	private Vector<Hashtable<String, Object>> mInks = null;
	private Vector<Hashtable<String, Object>> mLayers = null;
	
	/**
	 * Guards the one-time work in update(): the ticket refresh and the ink-name template built
	 * from the inks present on that first call.
	 */
	private boolean mInitialized = false;
	
	protected TGC_TParameterGroup mLayout;
	
	public PALExportGravureDocumentInksPanel(PALExportGravureOptionsModel tmpOptions)
	{
		super();
		
		iOptions = tmpOptions;
		iOptions.addOptionChangeListener(new DocumentInksPanelListener());
		
		// initializeComponents must run before buildOnPanel, which adds the containers created
		// there.
		initializeComponents();
		buildOnPanel();
	}

	/**
	 * Creates every widget and container and wires the visibility rules; no inks are read here, so
	 * the tables stay empty until update() fills them.
	 */
	private void initializeComponents()
	{
		mLayout = new TGC_TParameterGroup(true);
		mParameterManager = new TGC_TParameterManager();

		mHideableSeparator = TGC_TParameterSeparator.createGradientSeparator();

		// Initialize the ink selection widget
		TGC_TLabel inkSelectionLabel = new TGC_TLabel(Loc.translate("exportgravurepanel.label.inkSelection"));
		// Labels are looked up per choice, e.g. "SelectionCriteria" is shown with the text of key
		// "exportgravurepanel.label.inkSelection.selectioncriteria".
		String[] labels = new String[sSelectedInksOptions.length];
		Vector<String> choices = new Vector <String>();
		for(int inx = 0; inx < sSelectedInksOptions.length; inx++)
		{
			String inkChoice = sSelectedInksOptions[inx];
			choices.add(inkChoice);
			labels[inx] = Loc.translate(sBaseOutputOption + inkChoice.toLowerCase());
		}
		mSelectedInksCombo = new InkSelectionCombo(iOptions, "EGR_InkSelection", choices, labels);
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
		panel.add(inkSelectionLabel);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(mSelectedInksCombo);

		mSelectedInksContainer = new TGC_TParameterContainer(mLayout, panel, "", true);
		inkSelectionLabel.setLabelFor(mSelectedInksCombo);
		
		// Initialize the criteria selection
		String criteriaButtonLable = Loc.translate("exportgravurepanel.documentInks.label.selDocInksMatch");
		mCriteriaButton = new PALExportGravureTreeButton(criteriaButtonLable);
		// The button toggles the rules editor below it; CriteriaListener puts the rule count on
		// the button when it collapses.
		mCriteriaButton.getButton().addActionListener(new CriteriaListener());
		mCriteriaContainer = new InkParameterContainer(iOptions, mLayout, mCriteriaButton);
				
		// Initialize the criteria
		mInkRules = new TGC_TPredicateEditor(iOptions, "EGR_InkSelectionCriteria"); 	
		// The default predicate is an AND group holding one OR group holding one ink-name
		// comparison with a default string rule, so a fresh editor starts with a single editable
		// rule.
		String inkName = "INK_NAME";
		BG_IRule defaultRule = BG_IRule.createDefaultRule(BG_TStringRule.class);
		BG_IPredicate predicate = new BG_TComparisonPredicate(inkName, defaultRule);
		BG_IPredicate[] list = {predicate };
		BG_TCompoundPredicate defaultCompoundPredicate = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.OR, list);
		BG_IPredicate[] list2 = { defaultCompoundPredicate};
		BG_TCompoundPredicate defaultPredicate = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, list2);
		mInkRules.setDefaultPredicate(defaultPredicate);
		JScrollPane scrollPane = new JScrollPane(mInkRules);
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setOpaque(false);
		// Inheriting the popup menu lets the menu that the publishable installs on the enclosing
		// InkParameterContainer show over the scroll pane as well.
		scrollPane.setInheritsPopupMenu(true);
		mInkRulesContainer = new InkParameterContainer(iOptions, mLayout, scrollPane);
		
		// Initialize selected document inks
		String selDocInksButtonLable = Loc.translate("exportgravurepanel.documentInks.label.selDocInks");
		mSelectedDocInksButton = new PALExportGravureTreeButton(selDocInksButtonLable);
		mSelectedDocInksButton.getButton().addActionListener(new SelectedDocInksListener());
		mSelectedDocInksContainer = new TGC_TParameterContainer(mLayout, mSelectedDocInksButton, "", true);

		mSelectedInkTable = new PALExportGravureSimpleInkTable();
		
		mSelectedInkTableContainer = new TGC_TParameterContainer(mLayout, mSelectedInkTable, "", true);
		
		mDeselectedInkTable = new PALExportGravureSimpleInkTable();   
		mDeselectedInkTableContainer = new TGC_TParameterContainer(mLayout, mDeselectedInkTable, "", true);
		
		String deselDocInksButtonLable = Loc.translate("exportgravurepanel.documentInks.label.deselDocInks"); 
		mDeselectedDocInksButton = new PALExportGravureTreeButton(deselDocInksButtonLable);
		mDeselectedDocInksButton.getButton().addActionListener(new DeselectedDocInksListener());
		mDeselectedDocInksContainer = new TGC_TParameterContainer(mLayout, mDeselectedDocInksButton, "", true);

		mManualInksTable = new PALExportGravureSelectableInkTable(iOptions, mInkRules);
		mManualInkTableContainer = new TGC_TParameterContainer(mLayout, mManualInksTable, "", true);
		
		// The criteria-related parts share one rule that ANDs the concealers for "All" and
		// "Manually", so the only mode left for them is "SelectionCriteria".
		TGC_TParameterConcealer hideForAllInks = new TGC_TParameterConcealer(iOptions, "EGR_InkSelection", "All");
		TGC_TParameterConcealer hideForManualInks = new TGC_TParameterConcealer(iOptions, "EGR_InkSelection", "Manually");
		TGC_TCompoundRevealer hideCriteria = new TGC_TCompoundRevealer(hideForAllInks, hideForManualInks, TGC_TCompoundRevealer.Operator.AND);
		mParameterManager.addRevealer(mCriteriaContainer, hideCriteria);
		mParameterManager.addRevealer(mInkRulesContainer, hideCriteria);
		mParameterManager.addRevealer(mHideableSeparator, hideCriteria);
		
		mParameterManager.addRevealer(mHideableSeparator, hideCriteria);
		mParameterManager.addRevealer(mSelectedDocInksContainer, hideCriteria);
		mParameterManager.addRevealer(mSelectedInkTableContainer, hideCriteria);
		mParameterManager.addRevealer(mDeselectedDocInksContainer, hideCriteria);
		mParameterManager.addRevealer(mDeselectedInkTableContainer, hideCriteria);
		
		// The manual table uses a revealer for "Manually" rather than the compound rule above.
		TGC_TParameterRevealer showForManualInks = new TGC_TParameterRevealer(iOptions, "EGR_InkSelection", "Manually");
		mParameterManager.addRevealer(mManualInkTableContainer, showForManualInks);
		
	}

	/**
	 * The selected and deselected table containers are not added here; updateInkTables adds or
	 * removes them depending on whether the criteria can be evaluated.
	 */
	private void buildOnPanel()
	{
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(mSelectedInksContainer);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(mCriteriaContainer);
		add(mInkRulesContainer);
		add(mManualInkTableContainer);
		add(mHideableSeparator);
	}

	/**
	 * Inks and layers are reloaded on every call, while template setup happens once. The rule
	 * editor, mode combo, ink tables and visibility are then refreshed in that order, so the
	 * parameter manager runs last and sees a mode that may just have been switched away from
	 * "Manually".
	 */
	public void update()
	{
		mInks = iOptions.getInksFromFile(true);
		mLayers = iOptions.getLayers();
		
		if(!mInitialized) {
			iOptions.updateTicketOptions();
			//Initialize the drop-down of the drop list (in relation to the inks present in the file)
			String[] uniqueInkColors = null;
			// Collects ink colors without case-insensitive duplicates, keeping the first spelling:
			// "Cyan", "cyan", "Black" gives "Cyan", "Black". uniqueInkColors stays null when there
			// are no inks.
			if (mInks != null && !mInks.isEmpty()) {
				Vector<String> result = new Vector<String>();
				for(int count = 0; count < mInks.size(); count++)
				{
					String inkColor = (String)mInks.get(count).get("ColorUI");
					if (!ImagingUtils.containsIgnoreCase(result, inkColor))
					{
						result.add(inkColor);
					}
				}
				if(result.size() > 0)
				{
					uniqueInkColors = result.toArray(new String[result.size()]);
					
				}
									
			}
			
			//refill the ink rules template model (makes it available to the drop list of the editor)
			ArrayList<BG_TTemplate> listVector = new ArrayList<BG_TTemplate>();
			// The ink-name template receives null when the file has no inks.
			listVector.add(TGC_TInkTemplates.getInkNameTemplate(uniqueInkColors));
			BG_TTemplate[] additionalInkTemplates = new BG_TTemplate[listVector.size()];
			listVector.toArray(additionalInkTemplates);
			mInkRules.setTemplates(additionalInkTemplates);
			
			mInitialized = true;
		} 

		mInkRules.update();
		
		String[] inkSelectionOptions = sSelectedInksOptions;
		String[] inkSelectionLabels = null;
		// Without inks the manual mode is dropped, and a stored "Manually" is changed to
		// "SelectionCriteria" so the combo value stays among its choices.
		if (mInks == null) {
			inkSelectionOptions = sNoFileInksOptions;
			String currentOption = (String)iOptions.getOption("EGR_InkSelection");
			if (currentOption != null && currentOption.equalsIgnoreCase("Manually")) {
				iOptions.setOption("EGR_InkSelection", "SelectionCriteria");
			}
		}
		inkSelectionLabels = new String[inkSelectionOptions.length];
		
		Vector<String> inkSelectionOptionsVector = new Vector<String>();
		for(int inx = 0; inx < inkSelectionOptions.length; inx++)
		{
			String inkChoice = inkSelectionOptions[inx];
			inkSelectionOptionsVector.add(inkChoice);
			inkSelectionLabels[inx] = Loc.translate(sBaseOutputOption + inkChoice.toLowerCase());
		}
		
		//Reset the list, as it depends on the existence of a file
		mSelectedInksCombo.SetChoices(inkSelectionOptionsVector, inkSelectionLabels);
		// The combo's update also activates its publishable before the base refresh.
		mSelectedInksCombo.update();
		
		// Tables are filled before the parameter manager update so the containers it shows already
		// hold current rows.
		updateInkTables();
		
		mParameterManager.update();
	}

	/**
	 * Does nothing while mInks is null. If the criteria can be evaluated, it splits the inks into
	 * matching and non-matching, sets each ink's "Selected" flag, fills all three tables,
	 * publishes the selection and its count and adds the four table containers. Otherwise it
	 * removes those containers, clears every flag and publishes a null selection.
	 */
	private void updateInkTables()
	{
		if (mInks != null) {
			// Runs first so each ink's "ActiveState" is current before the tables receive the
			// inks.
			updateActiveInksBySelectedLayers(mInks);

			//Filter the inks for the selection criteria
			BG_TPredicateEvaluator evaluator = new BG_TPredicateEvaluator();
			BG_IPredicate filterCriteria = (BG_IPredicate)this.iOptions.getOption("EGR_InkSelectionCriteria");
			
			if(evaluator.canEvaluate(filterCriteria)) 
			{ 

				evaluator.setDictionary(iOptions.getInksDictionary());

				// filteredInks and selectedInks receive the same inks in the same order; one goes
				// to the table and the other to the model as a separate vector.
				Vector<Hashtable<String, Object>> filteredInks = new Vector<Hashtable<String, Object>>();
				Vector<Hashtable<String, Object>> nonSelectedInks = new Vector<Hashtable<String, Object>>();
				Vector<Hashtable<String, Object>> selectedInks = new Vector<Hashtable<String, Object>>();
				for (Hashtable<String, Object> ink: mInks)
				{
					boolean addToFiltered = evaluator.evaluate(ink, filterCriteria);
					if (addToFiltered) {
						filteredInks.add(ink);
						selectedInks.add(ink);
					} else {
						nonSelectedInks.add(ink);
					}
					// The flag is written into the ink's own hashtable, the same object now held
					// by the table vectors and mInks.
					ink.put("Selected", addToFiltered);
				}
				mDeselectedInkTable.setInks(nonSelectedInks);
				mSelectedInkTable.setInks(filteredInks);
				//Set the selected inks on the options model
				iOptions.setSelectedInks(selectedInks);
				
				mManualInksTable.setInks(mInks);
				
				// Adding a component that is already in this panel moves it to the end rather than
				// duplicating it, so repeated calls keep one copy of each, after the other
				// children and in this order.
				add(mSelectedDocInksContainer);
				add(mSelectedInkTableContainer);
				add(mDeselectedDocInksContainer);
				add(mDeselectedInkTableContainer);
				
				// A collapsed button is relabelled with the new count, e.g. " 3" when three inks
				// match; an open button keeps its label.
				if(! mSelectedDocInksButton.isOpen())
				{
					mSelectedDocInksButton.close(" " + mSelectedInkTable.getNumberOfInks());
				}
				if(! mDeselectedDocInksButton.isOpen())
				{
					mDeselectedDocInksButton.close(" " + mDeselectedInkTable.getNumberOfInks());
				}
				
				iOptions.setNrOfSelectedInks(filteredInks.size());
			} 
			else 
			{ 			
				// Removing a container that is not in the panel has no effect, so this branch can
				// run repeatedly.
				remove(mSelectedDocInksContainer);
				remove(mSelectedInkTableContainer);
				remove(mDeselectedDocInksContainer);
				remove(mDeselectedInkTableContainer);
				deselectAllInks();
				mManualInksTable.setInks(mInks);

				//Set the selected inks on the options model
				iOptions.setSelectedInks(null);
				
			}
			// Resetting the panel's UI delegate revalidates and repaints it after containers were
			// added or removed.
			updateUI();
		}
	}

	/**
	 * Sets "Selected" to false on every ink; used when the criteria cannot be evaluated, so no
	 * flag from an earlier evaluation remains.
	 */
	private void deselectAllInks()
	{
		if (mInks != null) {
			Iterator<Hashtable<String, Object>> iter = mInks.iterator();
			while (iter.hasNext())
			{
				Hashtable<String, Object> aktInk = iter.next();
				aktInk.put("Selected", false);
			}
		}
	}
	/**
	 * Toggles the rules editor. On collapse the button shows the rule count with the singular
	 * label for exactly 1 (" 1 " plus the singular text) and the plural label otherwise, including
	 * 0.
	 */
	private class CriteriaListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			
			if(mCriteriaButton.isOpen())
			{
				//Set the criteria panel non-visible
				int rules = BG_TPredicateUtilities.getRuleCount((BG_IPredicate)iOptions.getOption("EGR_InkSelectionCriteria"));
				String addition = " " + rules + " ";
				if(rules == 1)
				{
					addition = addition + Loc.translate("exportgravurepanel.documentInks.label.ruleAddition");
				}
				else
				{
					addition = addition + Loc.translate("exportgravurepanel.documentInks.label.rulesAddition");
				}
				mCriteriaButton.close(addition);
				mInkRulesContainer.setVisible(false);
			}
			else
			{
				//Set the criteria panel visible
				mCriteriaButton.open();
				mInkRulesContainer.setVisible(true);
			}
		}

	}

	/**
	 * Same toggle for the selected-ink table; the collapsed label carries its ink count.
	 */
	private class SelectedDocInksListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			
			if(mSelectedDocInksButton.isOpen())
			{
				//Set the selected inks table non-visible
				mSelectedDocInksButton.close(" " + mSelectedInkTable.getNumberOfInks());
				mSelectedInkTableContainer.setVisible(false);
			}
			else
			{
				//Set the selected inks table visible
				mSelectedDocInksButton.open();
				mSelectedInkTableContainer.setVisible(true);
			}
		}

	}

	/**
	 * Same toggle for the deselected-ink table, with its ink count when collapsed.
	 */
	private class DeselectedDocInksListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			if(mDeselectedDocInksButton.isOpen())
			{
				//Set the deselected inks table non-visible
				mDeselectedDocInksButton.close(" " + mDeselectedInkTable.getNumberOfInks());
				mDeselectedInkTableContainer.setVisible(false);
			}
			else
			{
				//Set the deselected inks table visible
				mDeselectedDocInksButton.open();
				mDeselectedInkTableContainer.setVisible(true);
			}
		}

	}

	/**
	 * Reacts only to the mode option and the criteria option; changes to other options are
	 * ignored.
	 */
	private class DocumentInksPanelListener implements TGF_IOptionChangeListener {

		public void optionChange(TGF_TOptionChangeEvent changeEvent) {
			String changeName = changeEvent.getOptionName();
			if (changeName.equalsIgnoreCase("EGR_InkSelection"))
			{
				// Visibility is refreshed first, then all three toggle buttons are forced open so
				// the sections are expanded after a mode change.
				mParameterManager.update();
								
				mCriteriaButton.open();
				mSelectedDocInksButton.open();
				mDeselectedDocInksButton.open();
				
				String chosenInkSelectionMode = (String)iOptions.getOption("EGR_InkSelection");
				// "All" publishes null; the other modes publish an empty vector when the selected
				// table has no rows and recompute through updateInkTables otherwise. The model
				// therefore gets null for "All" but an empty vector when a filtering mode selects
				// nothing.
				if(chosenInkSelectionMode.equalsIgnoreCase("All"))
				{
					iOptions.setSelectedInks(null);
				}
				else
				{
					if(mSelectedInkTable.getNumberOfInks() == 0) //If there are no selected ink rows
					{
						iOptions.setSelectedInks(new Vector<Hashtable<String, Object>>());
					}
					else
					{
						updateInkTables();
					}
					
				}
				
			}
			else if (changeName.equalsIgnoreCase("EGR_InkSelectionCriteria"))
			{
				// A criteria edit re-filters the inks and refreshes the tables and the published
				// selection.
				updateInkTables();
			}
		}		

	}

	/**
	 * Mode combo bound to "EGR_InkSelection" that turns off the base public-parameter support and
	 * carries its own ink-selection publishable instead.
	 */
	private class InkSelectionCombo extends TGC_TComboBox
	{

		private static final long serialVersionUID = 2862296013504411094L;
		PALExportGravureInkSelectionPublishable iPublishable;
		public InkSelectionCombo(PALExportGravureOptionsModel tmpOptions,
				String aPreselectedItem, Vector<String> aChoiceList,
				String[] aLabelList)
		{
			super(tmpOptions, aPreselectedItem, aChoiceList, aLabelList);
			setAllowPublicParameterSupport(false);
			iPublishable = new PALExportGravureInkSelectionPublishable(this, tmpOptions);
		}
		
		public void update()
		{
			// The publishable is activated on each update, before the base refresh.
			iPublishable.activate();
			super.update();
		}
		
		/**
		 * Deactivates and drops the publishable only once; later calls skip to the base release.
		 */
		public void BGFree()
		{
			if (iPublishable != null)
			{
				iPublishable.deactivate(false);
				iPublishable = null;
			}
			super.BGFree();
		}
		
	}

	/**
	 * Parameter container that attaches an ink-selection publishable, and thus its popup menu, to
	 * itself; BGFree deactivates and drops it once.
	 */
	private class InkParameterContainer extends TGC_TParameterContainer implements BG_IFreeable {
		private static final long serialVersionUID = 1L;

		PALExportGravureInkSelectionPublishable iPublishable;
		
		public InkParameterContainer(PALExportGravureOptionsModel iOptions2,
				TGC_TParameterGroup group, Component component) {
			super(group, component, "", true);
			iPublishable = new PALExportGravureInkSelectionPublishable(this, iOptions2);
		}
		public void BGFree()
		{
			if (iPublishable != null)
			{
				iPublishable.deactivate(false);
				iPublishable = null;				
			}
			
		}
		
	}
	
	/**
	 * Sets "ActiveState" on each ink, and only when layers are loaded; with mLayers null the flags
	 * stay as they were. Inks of the processing step (group, type) of each layer that matches
	 * "EGR_LayerSelectionCriteria" are collected, and inks reported for the empty group and type
	 * are always added. Example: a matching layer whose step lists {Cyan}, with {Black} for the
	 * empty step, makes Cyan and Black active and Magenta inactive. If the layer criteria cannot
	 * be evaluated, only the empty-step inks are active.
	 */
	private void updateActiveInksBySelectedLayers(Vector<Hashtable<String, Object>> inks) {
		BG_TPredicateEvaluator evaluator = new BG_TPredicateEvaluator();
		BG_IPredicate predicate = (BG_IPredicate)this.iOptions.getOption("EGR_LayerSelectionCriteria");
		evaluator.setDictionary(iOptions.getLayersDictionary()); 
		
		if (mLayers != null)
		{
			Hashtable<String, Object> printingInfo = iOptions.getPrintingInfo();
	
			Set<String> inksActiveInWholeTicket = new HashSet<String>();
			if (evaluator.canEvaluate(predicate)) {
				for (Hashtable<String, Object> layer : mLayers) {
					String processingStepsType = (String)layer.get("ProcStepsType");
					String processingStepsGroup = (String)layer.get("ProcStepsGroup");
					boolean criteria = evaluator.evaluate(layer, predicate);
					if (criteria){
						Set<String> inksActiveInProcessingStep = iOptions.getPrintingInksByProcessingStep(printingInfo, processingStepsGroup, processingStepsType);
						inksActiveInWholeTicket.addAll(inksActiveInProcessingStep);
					}
				}
			}
			// inks without a processing step are always active, regardless of the layer filter
			Set<String> notModifiableInks = iOptions.getPrintingInksByProcessingStep(printingInfo, "", "");
			inksActiveInWholeTicket.addAll(notModifiableInks);
			
			for (Hashtable<String, Object> ink : inks) {
			  	// The set lookup is exact and case-sensitive on the original name.
			  	ink.put("ActiveState", inksActiveInWholeTicket.contains(ink.get(sOriginalName)));
			}
		}
	}

}
