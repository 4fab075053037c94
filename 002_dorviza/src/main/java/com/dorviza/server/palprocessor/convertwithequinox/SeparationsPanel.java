/*
 * Separations tab that chooses which inks to convert: all, those matching a predicate, or a manual
 * pick in an ink table. A combo writes the selection mode, a predicate editor writes the predicate
 * option, and an ink table shows the inks of the input file. The editor and the table push changes
 * to each other through property listeners. A parameter manager shows, hides, locks and unlocks
 * the editor and table panes from the selection mode, re-evaluating whenever that option changes.
 * update() offers the manual mode only when the chain has exactly one input, and BGFree
 * deactivates the three publishables.
 */
package com.dorviza.server.palprocessor.convertwithequinox;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.predicate.BG_TDefaultStringProvider;
import com.barco.bg.core.server.ui.general.predicate.BG_TLocalizedStringRuleRenderer;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterConcealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterPane;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterUnlocker;
import com.barco.bg.core.server.ui.tgc.predicate.TGC_TInkTemplates;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TStringRule;
import com.dorviza.server.tasktools.InkSelectionPublishable;
import com.dorviza.server.tasktools.InkSelectionTable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class SeparationsPanel extends TGF_TAbstractOptionsPanel implements BG_IFreeable {

	private static final long serialVersionUID = 1L;

	/**
	 * Owns the reveal and lock rules registered in the constructor; its update() applies them to
	 * the current option values.
	 */
	private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();
	private TGC_TComboBox mSelectSeparations;
	private TGC_TPredicateEditor mSeparationsPredicate;
	private InkSelectionTable mSeparationsTable;
	
	private InkSelectionPublishable mSelectSeparationsPublishable;
	private InkSelectionPublishable mSeparationsPredicatePublishable;
	private InkSelectionPublishable mSeparationsTablePublishable;
	
	/**
	 * Predicate templates need ink names and printing methods read from the input file, so they
	 * are built on the first update() rather than here.
	 */
	private boolean mPredicateInitialized = false;

	public SeparationsPanel(ConvertWithEquinoxModel inModel, SN_TModel inSM) {
		super(inModel);

		/* Select Separations Combo Box */

		mSelectSeparations = createSelectSeparationsCombo(inModel,
				ConvertWithEquinoxModel.OPTION_SELECT_SEPARATIONS);
		// Public parameter support is turned off on the combo itself. The three publishables below
		// each register under OPTION_SELECT_SEPARATIONS with the same label, one wrapping each of
		// the combo, the editor and the table.
		mSelectSeparations.setAllowPublicParameterSupport(false);
		mSelectSeparationsPublishable = new InkSelectionPublishable(mSelectSeparations,
				inModel, ConvertWithEquinoxModel.OPTION_SELECT_SEPARATIONS,
				Msg.getString("ConvertWithEquinox.public.InkSelection"));

		/* Separations Predicate Editor */
		
		mSeparationsPredicate = new TGC_TPredicateEditor(inModel, ConvertWithEquinoxModel.OPTION_SEPARATIONS_PREDICATE);
		mSeparationsPredicatePublishable = new InkSelectionPublishable(mSeparationsPredicate,
				inModel, ConvertWithEquinoxModel.OPTION_SELECT_SEPARATIONS,
				Msg.getString("ConvertWithEquinox.public.InkSelection"));
		
		// Default predicate: a single ink name comparison using a *string* rule.
		
		BG_TCompoundPredicate cp = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND,
			new BG_IPredicate[] {
				new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.OR, new BG_IPredicate[] {
					new BG_TComparisonPredicate("INK_NAME", BG_IRule.createDefaultRule(BG_TStringRule.class))
				})
			}
		);
		
		// The default nests an AND over a single OR over a single INK_NAME comparison.
		mSeparationsPredicate.setDefaultPredicate(cp);
		
		/* Scroll pane for Separations Predicate Editor */
		
		JScrollPane spPredicate = new JScrollPane(mSeparationsPredicate);
		spPredicate.setBorder(new EmptyBorder(0,0,0,0));
		// Both the viewport and the scroll pane are made non-opaque so the panel background shows
		// through; if either stayed opaque it would paint its own background.
		spPredicate.getViewport().setOpaque(false);
		spPredicate.setOpaque(false);
		spPredicate.setInheritsPopupMenu(true);

		/* Separations Table */

		mSeparationsTable = new InkSelectionTable(inModel, false);
		mSeparationsTablePublishable = new InkSelectionPublishable(
				mSeparationsTable.getTableComponent(), inModel,
				ConvertWithEquinoxModel.OPTION_SELECT_SEPARATIONS,
				Msg.getString("ConvertWithEquinox.public.InkSelection"));

		// When the table's ink selection changes, the table's predicate is copied into the editor,
		// keeping the predicate view in step with the table.
		mSeparationsTable.addPropertyChangeListener("InkSelectionChanged", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent inEvent) {
				mSeparationsPredicate.setPredicate(mSeparationsTable.getInkSelectionPredicate());
			}
		});

		mSeparationsPredicate.addPropertyChangeListener("predicate", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent inEvent) {
				// Values that are not predicates, including null, are ignored, so the table keeps
				// its current selection.
				if (inEvent.getNewValue() instanceof BG_IPredicate) {
					mSeparationsTable.setInkSelection((BG_IPredicate) inEvent.getNewValue());
				}
			}
		});

		/* Parameter Components */

		TGC_TParameterGroup pg = new TGC_TParameterGroup(true);

		TGC_TParameterContainer selectSeparations = new TGC_TParameterContainer(pg, mSelectSeparations, Msg.getString("ConvertWithEquinox.panel.SelectSeparations"), true);
		// Associating the label with the combo lets Swing move focus to the combo through the
		// label's mnemonic and lets accessibility tools describe the combo.
		selectSeparations.getLabel().setLabelFor(mSelectSeparations);
		
		TGC_TParameterPane pPredicate = new TGC_TParameterPane(spPredicate);
		TGC_TParameterPane pSeparations = new TGC_TParameterPane(mSeparationsTable);
		
		/* Parameter Revealer and Concealer Management */

		TGC_TParameterRevealer rPredicate = new TGC_TParameterRevealer(inModel,
				ConvertWithEquinoxModel.OPTION_SELECT_SEPARATIONS, ConvertWithEquinoxModel.SELECT_SEPARATIONS_PREDICATE);

		// The table is concealed when the mode is "all", so it is visible in both the predicate
		// and the manual modes.
		TGC_TParameterConcealer cSeparations = new TGC_TParameterConcealer(inModel,
				ConvertWithEquinoxModel.OPTION_SELECT_SEPARATIONS, ConvertWithEquinoxModel.SELECT_SEPARATIONS_ALL);
		
		// The table is unlocked only in "manually" mode. In predicate mode it stays visible but
		// locked, reflecting the selection pushed from the editor by the listener above.
		TGC_TParameterUnlocker uSeparations = new TGC_TParameterUnlocker(inModel,
				ConvertWithEquinoxModel.OPTION_SELECT_SEPARATIONS, ConvertWithEquinoxModel.SELECT_SEPARATIONS_MANUAL);
		
		mParameterManager.addRevealer(pPredicate, rPredicate);
		mParameterManager.addRevealer(pSeparations, cSeparations);
		mParameterManager.addLocker(pSeparations, uSeparations);

		inModel.addOptionChangeListener(new TGF_IOptionChangeListener() {

			public void optionChange(TGF_TOptionChangeEvent inEvent) {
				// Only changes to the selection mode re-run the reveal and lock rules; edits to
				// other options leave visibility as it is.
				if (ConvertWithEquinoxModel.OPTION_SELECT_SEPARATIONS.equals(inEvent.getOptionName())) {
					mParameterManager.update();
				}
			}
		});
		
		/* Panel layout */

		setOpaque(false);
		// Struts of 5 pixels separate the rows, and the trailing glue takes up the extra height so
		// the controls stay at the top.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

		add(selectSeparations);
		add(Box.createVerticalStrut(5));
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(Box.createVerticalStrut(5));
		add(pPredicate);
		add(Box.createVerticalStrut(5));
		add(pSeparations);
		add(Box.createGlue());
	}

	public void update() {
		// inputUrl is set only for exactly one chain input. Zero or several inputs give null; for
		// example, two inputs give null, and the manual choice is removed below.
		BG_TFileInfo[] inputs = getModel().getChainInputs();
		BG_TURL inputUrl = (inputs.length == 1 ? inputs[0].GetURL() : null);
		
		// A stored value that is not a predicate, including an absent one, is treated as null.
		Object o = getModel().getOption(ConvertWithEquinoxModel.OPTION_SEPARATIONS_PREDICATE);
		BG_IPredicate predicate = null;
		if (o instanceof BG_IPredicate) {
			predicate = (BG_IPredicate) o;
		}
		
		if (inputUrl == null) {
			
			// The mode is switched off "manually" before that choice is removed from the combo, so
			// the option never holds a value outside the offered list.
			if (ConvertWithEquinoxModel.SELECT_SEPARATIONS_MANUAL.equals((String) getModel().getOption(ConvertWithEquinoxModel.OPTION_SELECT_SEPARATIONS))) {
				getModel().setOption(ConvertWithEquinoxModel.OPTION_SELECT_SEPARATIONS, ConvertWithEquinoxModel.SELECT_SEPARATIONS_PREDICATE);
			}
			
			updateSelectSeparationsComboChoices(mSelectSeparations, false);
			
		} else {
			updateSelectSeparationsComboChoices(mSelectSeparations, true);
		}

		// The table must be given the input before the template block, which reads its ink names
		// and printing methods.
		mSeparationsTable.setInputFile(inputUrl, predicate);
		
		// Setup templates for predicate editor once, after the input file has been set
		
		if (mPredicateInitialized == false) {
		
			// Because the flag stays true afterwards, the ink-name and printing-method choices
			// reflect the input seen on the first update only.
			ArrayList templates = new ArrayList();
			
			// Ink Name
			templates.add(TGC_TInkTemplates.getInkNameTemplate(mSeparationsTable.getInkNames()));
			
			// Ink Book
			templates.add(TGC_TInkTemplates.getInkBookTemplate());

			// PDF+ Ink Type
			templates.add(getPDFPlusInkTypeTemplate());
			
			// Printing method
			templates.add(getPrintingMethodTemplate(mSeparationsTable.getPrintingMethods()));

			// Template order follows insertion order: ink name, ink book, ink type, printing
			// method.
			mSeparationsPredicate.setTemplates((BG_TTemplate[]) templates.toArray(new BG_TTemplate[templates.size()]));
			mPredicateInitialized = true;
		}
		
		// The parameter manager is updated last so visibility and locking match the final mode,
		// including a change made above.
		mSelectSeparations.update();
		mSeparationsPredicate.update();
		mParameterManager.update();
	}

	// == BG_IFreeable implementation ========================================
	
	public void BGFree() {
		// Each publishable is deactivated once and then set to null, so repeated BGFree calls do
		// nothing.
		if (mSelectSeparationsPublishable != null) {
			mSelectSeparationsPublishable.deactivate(false);
			mSelectSeparationsPublishable = null;
		}
		if (mSeparationsPredicatePublishable != null) {
			mSeparationsPredicatePublishable.deactivate(false);
			mSeparationsPredicatePublishable = null;
		}
		if (mSeparationsTablePublishable != null) {
			mSeparationsTablePublishable.deactivate(false);
			mSeparationsTablePublishable = null;
		}
	}
	
	// == Private methods ====================================================
	
	private static TGC_TComboBox createSelectSeparationsCombo(TGF_IOptions inOptions, 
			String inOptionName) {

		// The combo starts with all three modes; update() later narrows or restores the list based
		// on the input count.
		Vector values = new Vector(3);
		values.add(ConvertWithEquinoxModel.SELECT_SEPARATIONS_ALL);
		values.add(ConvertWithEquinoxModel.SELECT_SEPARATIONS_PREDICATE);
		values.add(ConvertWithEquinoxModel.SELECT_SEPARATIONS_MANUAL);

		String[] visible = new String[3];
		visible[0] = Msg.getString("ConvertWithEquinox.panel.SelectSeparations.All");
		visible[1] = Msg.getString("ConvertWithEquinox.panel.SelectSeparations.Predicate");
		visible[2] = Msg.getString("ConvertWithEquinox.panel.SelectSeparations.Manual");

		TGC_TComboBox cb = new TGC_TComboBox(inOptions, inOptionName, values, visible);
		cb.setEditable(false);

		return cb;
	}

	/**
	 * Rebuilds the whole choice list on every call: three modes when a manual pick is allowed,
	 * otherwise only "all" and "selectioncriteria". The labels repeat those of
	 * createSelectSeparationsCombo, so a label change has to be made in both places.
	 */
	private static void updateSelectSeparationsComboChoices(TGC_TComboBox inSelectSeparationsCombo,
			boolean inUseManualChoice) {
		
		// Allow manual choice?
		
		if (inUseManualChoice) {
			Vector values = new Vector(3);
			values.add(ConvertWithEquinoxModel.SELECT_SEPARATIONS_ALL);
			values.add(ConvertWithEquinoxModel.SELECT_SEPARATIONS_PREDICATE);
			values.add(ConvertWithEquinoxModel.SELECT_SEPARATIONS_MANUAL);

			String[] visible = new String[3];
			visible[0] = Msg.getString("ConvertWithEquinox.panel.SelectSeparations.All");
			visible[1] = Msg.getString("ConvertWithEquinox.panel.SelectSeparations.Predicate");
			visible[2] = Msg.getString("ConvertWithEquinox.panel.SelectSeparations.Manual");
			
			inSelectSeparationsCombo.SetChoices(values, visible);
			
		} else {
			Vector values = new Vector(2);
			values.add(ConvertWithEquinoxModel.SELECT_SEPARATIONS_ALL);
			values.add(ConvertWithEquinoxModel.SELECT_SEPARATIONS_PREDICATE);

			String[] visible = new String[2];
			visible[0] = Msg.getString("ConvertWithEquinox.panel.SelectSeparations.All");
			visible[1] = Msg.getString("ConvertWithEquinox.panel.SelectSeparations.Predicate");
			
			inSelectSeparationsCombo.SetChoices(values, visible);
		}
	}

	// == Template creation helper methods ====================================
	
	private static final String[] sInkTypes = { "Normal", "Opaque" };
	/**
	 * Filled in the static block below, paired by index with sInkTypes: "Normal" with the
	 * tgc.inktype.normal label and "Opaque" with tgc.inktype.opaque.
	 */
	private static final String[] sInkTypesLoc = new String[2];
	static {
		sInkTypesLoc[0] = Msg.getString("tgc.inktype.normal");
		sInkTypesLoc[1] = Msg.getString("tgc.inktype.opaque");
	}

	/**
	 * Builds the INK_TYPE string-rule template; the renderer shows each stored raw ink type
	 * through its localized label.
	 */
	private static BG_TTemplate getPDFPlusInkTypeTemplate() {
		BG_TLocalizedStringRuleRenderer ruleRenderer = new BG_TLocalizedStringRuleRenderer(
				sInkTypes, sInkTypesLoc, new BG_TDefaultStringProvider(Msg.getString("tgc.label.selectinktypes"), 
						Msg.getString("tgc.column.inktype"), sInkTypesLoc));

		return new BG_TTemplate("INK_TYPE", Msg.getString("tgc.attribute.inktype"), "", BG_TStringRule.class, ruleRenderer);
	}

	/**
	 * Copies the map into parallel arrays in the map's iteration order, so keys[i] is paired with
	 * values[i] and the choice order follows that iteration. An empty map yields zero-length
	 * arrays.
	 */
	private static BG_TTemplate getPrintingMethodTemplate(Map<String, String> inPrintingMethods) {
		String[] keys = new String[inPrintingMethods.size()];
		String[] values = new String[inPrintingMethods.size()];
		
		int i = 0;
		for (Iterator it = inPrintingMethods.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			keys[i] = (String) entry.getKey();
			values[i] = (String) entry.getValue();
			i++;
		}
		
		// Only the printing method renderer gets an explicit comparator; the ink type renderer is
		// built without one.
		BG_TLocalizedStringRuleRenderer ruleRenderer = new BG_TLocalizedStringRuleRenderer(
				keys, values, new BG_TDefaultStringProvider(Msg.getString("tgc.label.selectprintingmethods"),
						Msg.getString("tgc.column.printingmethod"), values), new CaseSensitiveComparator());

		return new BG_TTemplate("PRINTING_METHOD", Msg.getString("tgc.attribute.printingmethod"), "", 
				BG_TStringRule.class, ruleRenderer);
	}
	
	// Case-sensitive comparator for the printing method names.
	private static final class CaseSensitiveComparator implements Comparator<String> {
		
		/**
		 * Natural String order by UTF-16 code unit, so case matters: "Flexo" sorts before "flexo"
		 * because uppercase letters have lower codes.
		 */
		public int compare(String inO1, String inO2) {
			return inO1.compareTo(inO2);
		}
	}
}
