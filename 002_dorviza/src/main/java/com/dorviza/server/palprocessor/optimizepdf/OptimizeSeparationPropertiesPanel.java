/*
 * Builds a settings card with two editable tables that assign ink types and printing methods to
 * separation names. Each table stores its rows as a list option in the shared options model, under
 * its own key. Rows are created or changed through modal dialogs. The table calls its editor,
 * which opens a dialog over a Hashtable row and returns that row, or null when the dialog is
 * cancelled. update refreshes both tables from the model, and hasSettings reports whether either
 * list holds any rows.
 */
package com.dorviza.server.palprocessor.optimizepdf;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TChoiceFormat;
import com.barco.bg.core.server.ui.general.BG_TDefaultFormatter;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TInkUtilities;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartInkCombo;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.Window;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OptimizeSeparationPropertiesPanel extends ICardPanel {
	
	/**
	 * Option keys under which the two row lists are kept in the model. hasSettings reads the same
	 * keys, so renaming one here changes what counts as a setting.
	 */
	static final String OPTION_APPLY_INK_TYPE = "OPTPDF_APPLY_INK_TYPE";
	static final String OPTION_APPLY_PRINTING_METHOD = "OPTPDF_APPLY_PRINTING_METHOD";
	
	/**
	 * Instance initializers run after the superclass constructor, so getModel() already returns
	 * the model passed to super here.
	 */
	private TGC_TListTable mApplyInkType = new TGC_TListTable(getModel(), OPTION_APPLY_INK_TYPE);
	private TGC_TListTable mApplyPrintingMethod;

	public OptimizeSeparationPropertiesPanel(TGF_TAbstractOptionsModel aModel,
			SN_TModel aSNModel)
	{
		super(aModel,aSNModel);
		
		mApplyInkType.setInnerDragAndDropEnabled(true);
		// The editor opens the row dialog and returns the edited Hashtable that becomes the table
		// row.
		mApplyInkType.setEditor(new ApplyInksEditor());
		
		mApplyInkType.setColumnCount(2);
		mApplyInkType.setColumnName(0, Loc.translate("optpdf.header.SEPARATION_NAME"));
		mApplyInkType.setColumnName(1, Loc.translate("optpdf.header.SEPARATION_TYPE"));
		// Column 0 shows the row's INK_NAME entry through the smart-name renderer.
		mApplyInkType.setCellRenderer(0, new SN_TTextTableCellRenderer(aSNModel, new TGC_THashtableFormatterAdapter(
						"INK_NAME", new BG_TDefaultFormatter())));
		// Column 1 maps the stored INK_TYPE value to its localized label, using the same ink type
		// arrays as the popup below.
		mApplyInkType.setCellRenderer(1, new BG_TTextTableRenderer(new TGC_THashtableFormatterAdapter("INK_TYPE",getInkTypeFormatter())));
		// The three vectors describe the row keys, their headers and their value types in the same
		// column order. INK_NAME is typed as a separation name, and INK_TYPE as a popup offering
		// the localized labels over the internal ink type values.
		mApplyInkType.setTypeInfo(
				new AT_TListType(
					   new Vector<>(Arrays.asList("INK_NAME", "INK_TYPE")),
					   new Vector<>(Arrays.asList(Loc.translate("optpdf.header.SEPARATION_NAME"),
													  Loc.translate("optpdf.header.SEPARATION_TYPE"))),
					   new Vector<>(Arrays.asList(new AT_ITypeInfo[]{
													new AT_TSimpleType(AT_TSimpleType.Type.SeparationName, true),
												    new AT_TPopupType(TGC_TInkUtilities.getLocalizedInkTypes(),new Vector<>(Arrays.asList(TGC_TInkUtilities.getInkTypes())),true)
													})))
				);
		
		mApplyInkType.setDisplayName(Loc.translate("optpdf.publishable.APPLY_SEPARATION_TYPE"));
		
		BG_TTitledContainer inkTypeSection = new BG_TTitledContainer(Loc.translate("optpdf.action.APPLY_SEPARATION_TYPE"), mApplyInkType);

		// Printing method stuff
		mApplyPrintingMethod = new TGC_TListTable(getModel(), OPTION_APPLY_PRINTING_METHOD);

		mApplyPrintingMethod.setInnerDragAndDropEnabled(true);
		mApplyPrintingMethod.setEditor(new ApplyPrintingMethodEditor());
		
		mApplyPrintingMethod.setColumnCount(2);
		mApplyPrintingMethod.setColumnName(0, Loc.translate("optpdf.header.SEPARATION_NAME"));
		mApplyPrintingMethod.setColumnName(1, Loc.translate("optpdf.header.PRINTING_METHOD"));
		mApplyPrintingMethod.setCellRenderer(0, new SN_TTextTableCellRenderer(aSNModel, new TGC_THashtableFormatterAdapter(
						"INK_NAME", new BG_TDefaultFormatter())));
		// getPrintingMethodFormatter can throw; the error is only printed, and column 1 is then
		// left without this renderer.
		try {
			mApplyPrintingMethod.setCellRenderer(1, new SN_TTextTableCellRenderer(aSNModel, new TGC_THashtableFormatterAdapter("PRINTING_METHOD", getPrintingMethodFormatter())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If the printing method lists cannot be obtained, no type info is set on this table and
		// the constructor still completes.
		try {
			mApplyPrintingMethod.setTypeInfo(new AT_TListType(
					new Vector<>(Arrays.asList("INK_NAME","PRINTING_METHOD")),
					new Vector<>(Arrays.asList(Loc.translate("optpdf.header.SEPARATION_NAME"),
													  Loc.translate("optpdf.header.PRINTING_METHOD"))),
				new Vector<>(Arrays.asList(new AT_ITypeInfo[]{
					new AT_TSimpleType(AT_TSimpleType.Type.SeparationName, true),
					new AT_TPopupType(getLocalizedPrintingMethods(),new Vector<>(Arrays.asList(getPrintingMethods())),true)
					}))));
		} catch (Exception e) {
			e.printStackTrace();
		}

		mApplyPrintingMethod.setDisplayName(Loc.translate("optpdf.publishable.APPLY_PRINTING_METHOD"));
		
		BG_TTitledContainer printingMethodSection = new BG_TTitledContainer(Loc.translate("optpdf.action.APPLY_PRINTING_METHOD"), mApplyPrintingMethod);

		// Sections stack top to bottom, and the trailing glue takes the spare height so both
		// tables stay at the top.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(inkTypeSection);
		add(Box.createVerticalStrut(20)); // Padding
		add(printingMethodSection);

		add(Box.createVerticalGlue());
	}

	/**
	 * Re-reads both lists from the model, so each table shows the current option values.
	 */
	public @Override void update()
	{
		mApplyInkType.update();
		mApplyPrintingMethod.update();
	}

	/**
	 * Pairs the internal ink type names with their localized labels, so stored values display in
	 * the user's language.
	 */
	private BG_IFormatter<Object> getInkTypeFormatter()
	{
		final String [] items=TGC_TInkUtilities.getInkTypes();
		final String [] display=TGC_TInkUtilities.getLocalizedInkTypes();
		return new BG_TDefaultFormatter(new BG_TChoiceFormat(items,display));
	}
	
	/**
	 * Exceptions from the printing method lookups propagate to the caller, which catches them in
	 * the constructor.
	 */
	private BG_IFormatter<Object> getPrintingMethodFormatter() throws Exception {
		final String [] items=getPrintingMethods();
		final String [] display=getLocalizedPrintingMethods();
		return new BG_TDefaultFormatter(new BG_TChoiceFormat(items,display));
	}

	@Override
	public String getTitle() {
		return Loc.translate("optpdf.list.SEPARATIONPROPERTIES");
	}

	@Override
	public boolean hasSettings() {
		// A missing option, a non-Vector value or an empty Vector does not count. For example, an
		// empty ink type list falls through to the printing method check, and if that is also
		// empty the result is false.
		if(getModel().getOption(OPTION_APPLY_INK_TYPE) instanceof Vector vec && vec.size() > 0){
			return true;
		}
		if(getModel().getOption(OPTION_APPLY_PRINTING_METHOD) instanceof Vector vec && vec.size() > 0){
			return true;
		}
		return false;
	}
	
	private class ApplyInksEditor implements TGC_TListTable.Editor
	{
	
		public @Override Hashtable<String, Object> editValue(Window aParent, Hashtable<String, Object> aPrevious) {
			// Because the dialog is modal, setVisible blocks until the dialog closes, so getValue
			// reads the finished result or null after a cancel.
			ApplyInkTypeDialog edit = new ApplyInkTypeDialog(aParent, aPrevious);			
			edit.setModal(true);
			edit.setVisible(true);
			return edit.getValue();
		}
	}
	private class ApplyPrintingMethodEditor implements TGC_TListTable.Editor
	{

		public @Override Hashtable<String, Object> editValue(Window aParent, Hashtable<String, Object> aPrevious) {
			ApplyPrintingMethodDialog edit = new ApplyPrintingMethodDialog(aParent, aPrevious);			
			edit.setModal(true);
			edit.setVisible(true);
			return edit.getValue();
		}
	}
	
	/**
	 * Dialog for one ink type row, holding a separation name and an ink type, plus a hint label
	 * that depends on the chosen type.
	 */
	private class ApplyInkTypeDialog extends BG_TOptionDialog
	{
		private Hashtable<String, Object> mValue;
		private TGC_TSmartInkCombo mInkName;
		private TGC_TComboBox mInkType;
		private JLabel mInfoText;
		
		public ApplyInkTypeDialog(Window aParent, Hashtable<String, Object> aPrevious) {
			super(aParent);
			initialize(aPrevious);
		}

		/**
		 * Clearing mValue makes getValue return null, which tells the editor caller that nothing
		 * was entered.
		 */
		public @Override void cancel()
		{
			mValue = null;
			super.cancel();
		}
		
		private void initialize(Hashtable<String, Object> aValue) {
			setModal(true);
			setTitle(Loc.translate("optpdf.title.applyseparationtype"));
			mValue = aValue;
			// A null previous value means a new row is being added, so defaults are filled in: an
			// empty name and the type Normal.
			if(mValue == null) {
				mValue = new Hashtable<>();
				mValue.put("INK_NAME","");
				mValue.put("INK_TYPE","Normal");
			}
						
			// Both combos read and write their values through this adapter, keyed by INK_NAME and
			// INK_TYPE.
			TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter(mValue);
			
			CMS_TProxy cms = getCMSProxy();
			
			mInkName = new TGC_TSmartInkCombo(adapter,"INK_NAME",getSNModel().GetTName(),cms);
			mInkName.setColumns(25);
			mInkType = new TGC_TComboBox(adapter,"INK_TYPE",new Vector<>(Arrays.asList(TGC_TInkUtilities.getInkTypes())),TGC_TInkUtilities.getLocalizedInkTypes());
			
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			
			JPanel panel = new JPanel();
			
			panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));
			mInfoText = new JLabel(Loc.translate("optpdf.sentence.inktype"));
			mInfoText.setIcon(BG_TImageIcon.LoadImageFor("info_14x14"));
			mInfoText.setAlignmentX(LEFT_ALIGNMENT);
			TGC_TParameterContainer inkNamePanel = new TGC_TParameterContainer(group, mInkName, Loc.translate("optpdf.label.SEPARATION_NAME"),true);
			TGC_TParameterContainer inkTypePanel = new TGC_TParameterContainer(group, mInkType, Loc.translate("optpdf.label.SEPARATION_TYPE"),false);
			inkNamePanel.setAlignmentX(LEFT_ALIGNMENT);
			inkTypePanel.setAlignmentX(LEFT_ALIGNMENT);
			panel.add(inkNamePanel);
			panel.add(inkTypePanel);
			
			panel.add(Box.createVerticalStrut(8));			
			panel.add(mInfoText);
			
			panel.add(Box.createVerticalGlue());
			
			setContent(panel);
			
			// Only in the add case is the confirm button relabelled Add; when editing an existing
			// row it keeps its default caption.
			if(aValue == null) {
			      getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}
			
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			
			pack();
			// Uses the packed size as the minimum, so the dialog cannot shrink below its laid-out
			// content.
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
			// Runs once to load the combos and set the hint visibility before the change listener
			// is registered.
			update();
			
			// After any option change in the adapter, the hint visibility is recomputed from
			// mValue.
			adapter.addOptionChangeListener(new OptionChangedListener());
		}

		/**
		 * The hint shows only for a non-null type other than Normal and Opaque. The new-row
		 * default Normal therefore starts with it hidden.
		 */
		private void updateInfoText() {
			final String inkType = (String) mValue.get("INK_TYPE");
			if(inkType != null && !inkType.equals("Normal") && !inkType.equals("Opaque"))
				mInfoText.setVisible(true);
			else
				mInfoText.setVisible(false);
		}

		private Hashtable<String, Object> getValue() {
			return mValue;
		}

		/**
		 * Refreshes both combos and the hint, then passes the model's chain input files to the
		 * name combo.
		 */
		private void update()
		{
			mInkName.update();
			mInkType.update();
			updateInfoText();
			
			BG_TFileInfo[] chainInputs = getModel().getChainInputs();
			mInkName.update(chainInputs);
		}
		
		private class OptionChangedListener implements TGF_IOptionChangeListener
		{
			public @Override void optionChange(TGF_TOptionChangeEvent aEvt) {
				updateInfoText();
			}
		}
	}
	
	/**
	 * Dialog for one printing method row. It works like the ink type dialog, but has no hint label
	 * and defaults a new row's method to unknown.
	 */
	private class ApplyPrintingMethodDialog extends BG_TOptionDialog
	{
		private Hashtable<String, Object> mValue;
		private TGC_TSmartInkCombo mInkName;
		private TGC_TSmartCombo mPrintingMethod;
		
		public ApplyPrintingMethodDialog(Window aParent, Hashtable<String, Object> aPrevious) {
			super(aParent);
			initialize(aPrevious);
		}

		public @Override void cancel()
		{
			mValue = null;
			super.cancel();
		}
		
		private void initialize(Hashtable<String, Object> aValue) {
			setModal(true);
			setTitle(Loc.translate("optpdf.title.applyprintingmethod"));
			mValue = aValue;
			if(mValue == null) {
				mValue = new Hashtable<>();
				mValue.put("INK_NAME","");
				mValue.put("PRINTING_METHOD","unknown");
			}
						
			TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter(mValue);
			
			CMS_TProxy cms = getCMSProxy();
			
			mInkName = new TGC_TSmartInkCombo(adapter,"INK_NAME",getSNModel().GetTName(),cms);
			mInkName.setColumns(25);
			// If the printing method lists cannot be obtained, an empty combo is built instead, so
			// the dialog still opens and a name can still be chosen.
			try {
				mPrintingMethod = new TGC_TSmartCombo(adapter,"PRINTING_METHOD",new Vector(Arrays.asList(ICardPanel.getPrintingMethods())),
						ICardPanel.getLocalizedPrintingMethods(),getSNModel().GetTName());
			} catch (Exception e) {
				e.printStackTrace();
				mPrintingMethod = new TGC_TSmartCombo(adapter,"PRINTING_METHOD",new Vector<>(),
						new String[0],getSNModel().GetTName());
			}
			
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			
			JPanel panel = new JPanel();
			
			panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));

			panel.add(new TGC_TParameterContainer(group, mInkName, Loc.translate("optpdf.label.SEPARATION_NAME"),true));
			panel.add(new TGC_TParameterContainer(group, mPrintingMethod, Loc.translate("optpdf.label.PRINTING_METHOD"),true));
			panel.add(Box.createVerticalGlue());
			
			setContent(panel);
			
			// Here the combos are loaded before the buttons are set up and the dialog is packed.
			update();
			
			if(aValue == null) {
			      getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}
			
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			
			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}

		private Hashtable<String, Object> getValue() {
			return mValue;
		}

		/**
		 * Refreshes the name and printing method combos, then passes the model's chain input files
		 * to the name combo.
		 */
		private void update()
		{
			mInkName.update();
			mPrintingMethod.update();
			
			BG_TFileInfo[] chainInputs = getModel().getChainInputs();
			mInkName.update(chainInputs);
		}
	}
}
