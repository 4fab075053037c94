/*
 * Builds the layer page of the PDF optimization options: a vertically stacked panel in which each
 * widget edits one option key of the shared options model. It covers renaming layers, removing or
 * keeping layers by name or by processing step, adding layers and a layer printability choice.
 * List options hold Vectors of row Hashtables whose keys (RENAME_LAYER_FROM/TO, NAME/SUBLAYERS,
 * PROCESSING_STEP) must match across the renderers, type info and editors. Rename and
 * processing-step rows are edited in modal dialogs opened by small Editor classes, while by-name
 * rows are edited in place through a smart combo and a checkbox bound to the row Hashtable.
 * update() reloads every widget from the model and passes the chain's input files to the layer
 * pickers.
 */
package com.dorviza.server.palprocessor.optimizepdf;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.general.BG_IBooleanConverter;
import com.barco.bg.core.server.ui.general.BG_TCheckBoxCellEditor;
import com.barco.bg.core.server.ui.general.BG_TCheckBoxTableCellRenderer;
import com.barco.bg.core.server.ui.general.BG_TListTable;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerDataProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerList;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartComboTableCellEditor;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OptimizeLayerPanel extends ICardPanel
{
	/**
	 * Option keys under which the widgets below read and write their values in the options model;
	 * hasSettings() looks up some of the same keys directly.
	 */
	static final String OPTION_RENAME_LAYERS = "OPTPDF_RENAME_LAYERS"; //$NON-NLS-1$
	static final String OPTION_REMOVE_LAYERS_EX = "OPTPDF_REMOVE_LAYERS_EX"; //$NON-NLS-1$
	static final String OPTION_KEEP_LAYERS_EX = "OPTPDF_KEEP_LAYERS_EX"; //$NON-NLS-1$
	static final String OPTION_REMOVE_LAYERS_BY_PROCESSING_STEP = "OPTPDF_REMOVE_LAYERS_BY_PROCESSING_STEP"; //$NON-NLS-1$
	static final String OPTION_KEEP_LAYERS_BY_PROCESSING_STEP = "OPTPDF_KEEP_LAYERS_BY_PROCESSING_STEP"; //$NON-NLS-1$
	static final String OPTION_ADD_LAYERS = "OPTPDF_ADD_LAYERS"; //$NON-NLS-1$
	static final String OPTION_UPDATE_LAYER_PRINTABILITY = "OPTPDF_UPDATE_LAYER_PRINTABILITY"; //$NON-NLS-1$

	/**
	 * Stored values of the printability option, in the order the combo box lists them; the user
	 * sees translated labels, but the model holds these strings and hasSettings() compares against
	 * DONT_CHANGE.
	 */
	static final String UPDATE_LAYER_PRINTABILITY_DONT_CHANGE = "DONT_CHANGE_LAYER_PRINTABILITY"; //$NON-NLS-1$
	static final String UPDATE_LAYER_PRINTABILITY_MAKE_PRINTABLE = "MAKE_ALL_LAYERS_PRINTABLE"; //$NON-NLS-1$
	static final String UPDATE_LAYER_PRINTABILITY_REMOVE_NON_PRINTABLE = "REMOVE_NON_PRINTABLE_LAYERS"; //$NON-NLS-1$

	static final String OLD_OPTION_REMOVE_LAYERS = "OPTPDF_REMOVE_LAYERS"; //$NON-NLS-1$
	static final String OLD_OPTION_KEEP_LAYERS = "OPTPDF_KEEP_LAYERS"; //$NON-NLS-1$

	/**
	 * Field initializers run after the superclass constructor, so getModel() is already usable
	 * here even though the constructor body has not started.
	 */
	private TGC_TListTable mRenameLayers = new TGC_TListTable(getModel(), OPTION_RENAME_LAYERS);
	private TGC_TListTable mRemoveLayersByNameEx;
	private TGC_TListTable mKeepLayersByNameEx;
	/**
	 * Supplies layer names for the smart combo cell editors of both by-name tables; update()
	 * refreshes it with the chain inputs so both tables offer the same names.
	 */
	private TGC_TLayerDataProvider mLayerDataProvider;
	private TGC_TListTable mRemoveLayersByProcessingStep;
	private TGC_TListTable mKeepLayersByProcessingStep;
	private TGC_TLayerList mAddLayers;
	private TGC_TComboBox mUpdateLayerPrintability;

	// characters not allowed in layer names
	private static final char[] sTemplateIllegalCharacterSet = new char[] { '?', '"', '|', '\n', '\t' };

	/**
	 * Configures each option widget (columns, renderers, type info, editors), wraps them in titled
	 * containers and stacks them vertically; each widget is tied to its option key when it is
	 * created.
	 */
	public OptimizeLayerPanel(TGF_TAbstractOptionsModel inModel, SN_TModel inSNModel)
	{
		super(inModel, inSNModel);

		mRenameLayers.setInnerDragAndDropEnabled(true);
		mRenameLayers.setEditor(new RenameLayerEditor());

		// Each rename row is a Hashtable, and each column renderer shows one of its keys: column 0
		// RENAME_LAYER_FROM, column 1 RENAME_LAYER_TO.
		mRenameLayers.setColumnCount(2);
		mRenameLayers.setColumnName(0, Loc.translate("optpdf.header.renamelayer.OLD_LAYER_NAME")); //$NON-NLS-1$
		mRenameLayers.setColumnName(1, Loc.translate("optpdf.header.renamelayer.NEW_LAYER_NAME")); //$NON-NLS-1$
		mRenameLayers.setCellRenderer(0, new SN_TTextTableCellRenderer(inSNModel, new TGC_THashtableFormatterAdapter("RENAME_LAYER_FROM", new TGC_TTextFieldFormatter()))); //$NON-NLS-1$
		mRenameLayers.setCellRenderer(1, new SN_TTextTableCellRenderer(inSNModel, new TGC_THashtableFormatterAdapter("RENAME_LAYER_TO", new TGC_TTextFieldFormatter()))); //$NON-NLS-1$

		// Type info is given as three index-aligned Vectors (row keys, column titles, types);
		// entry 0 of each describes RENAME_LAYER_FROM and entry 1 RENAME_LAYER_TO, both typed as
		// layer names.
		Vector<AT_ITypeInfo> ti = new Vector<AT_ITypeInfo>(Arrays.asList(
				new AT_TSimpleType(AT_TSimpleType.Type.LayerName, true),
				new AT_TSimpleType(AT_TSimpleType.Type.LayerName, true)));
		Vector<String> names = new Vector<String>(Arrays.asList(
				Loc.translate("optpdf.header.renamelayer.OLD_LAYER_NAME"), //$NON-NLS-1$
				Loc.translate("optpdf.header.renamelayer.NEW_LAYER_NAME"))); //$NON-NLS-1$
		Vector<String> values = new Vector<String>(Arrays.asList("RENAME_LAYER_FROM", "RENAME_LAYER_TO")); //$NON-NLS-1$ //$NON-NLS-2$
		mRenameLayers.setTypeInfo(new AT_TListType(values, names, ti));
		mRenameLayers.setDisplayName(Loc.translate("optpdf.publishable.RENAME_LAYERS")); //$NON-NLS-1$

		// One file server proxy is shared by the layer data provider and the add-layers list.
		FS_TProxy proxy = getModel().GetProxyProvider().GetFileServerProxy();
		
		mLayerDataProvider = new TGC_TLayerDataProvider(proxy);

		mRemoveLayersByNameEx = createLayerNameListTable(getModel(), OPTION_REMOVE_LAYERS_EX, mLayerDataProvider, inSNModel);
		mRemoveLayersByNameEx.setPreferredWidth(250);
		mRemoveLayersByNameEx.setDisplayName(Loc.translate("optpdf.publishable.REMOVE_LAYERS_BY_NAME")); //$NON-NLS-1$

		mKeepLayersByNameEx = createLayerNameListTable(getModel(), OPTION_KEEP_LAYERS_EX, mLayerDataProvider, inSNModel);
		mKeepLayersByNameEx.setPreferredWidth(250);
		mKeepLayersByNameEx.setDisplayName(Loc.translate("optpdf.publishable.KEEP_LAYERS_BY_NAME")); //$NON-NLS-1$

		// The remove and keep by-processing-step tables are set up the same way and differ only in
		// option key, display name and the editor flag, which just picks the dialog title.
		mRemoveLayersByProcessingStep = new TGC_TListTable(getModel(), OPTION_REMOVE_LAYERS_BY_PROCESSING_STEP);
		mRemoveLayersByProcessingStep.setInnerDragAndDropEnabled(true);
		mRemoveLayersByProcessingStep.setEditor(new ByProcessingStepEditor(true));
		// The header is dropped because the table has a single column.
		mRemoveLayersByProcessingStep.getTable().setTableHeader(null);
		mRemoveLayersByProcessingStep.setColumnCount(1);

		// If the processing step formatter cannot be built, the exception is printed and
		// construction goes on without this renderer, so the panel still opens.
		try
		{
			mRemoveLayersByProcessingStep.setCellRenderer(0, new SN_TTextTableCellRenderer(inSNModel, new TGC_THashtableFormatterAdapter("PROCESSING_STEP", ApplyProcStepPanel.getProcessingStepFormatter(true, true)))); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// Localized labels and stored values come from ApplyProcStepPanel with the same flags,
			// so label i belongs to value i; the dialog's smart combo uses the same two lists.
			ti = new Vector<AT_ITypeInfo>(Arrays.asList(new AT_TPopupType(ApplyProcStepPanel.getLocalizedProcessingSteps(true,true, false), ApplyProcStepPanel.getProcessingStepsValues(true,true, false), true)));
			names = new Vector<String>(Arrays.asList(Loc.translate("optpdf.header.PROCESSING_STEP"))); //$NON-NLS-1$
			values = new Vector<String>(Arrays.asList("PROCESSING_STEP")); //$NON-NLS-1$
			mRemoveLayersByProcessingStep.setTypeInfo(new AT_TListType(values, names, ti));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mRemoveLayersByProcessingStep.setDisplayName(Loc.translate("optpdf.publishable.REMOVE_LAYERS_BY_PROCESSING_STEP")); //$NON-NLS-1$

		mKeepLayersByProcessingStep = new TGC_TListTable(getModel(), OPTION_KEEP_LAYERS_BY_PROCESSING_STEP);
		mKeepLayersByProcessingStep.setInnerDragAndDropEnabled(true);
		mKeepLayersByProcessingStep.setEditor(new ByProcessingStepEditor(false));
		mKeepLayersByProcessingStep.getTable().setTableHeader(null);
		mKeepLayersByProcessingStep.setColumnCount(1);

		try
		{
			mKeepLayersByProcessingStep.setCellRenderer(0, new SN_TTextTableCellRenderer(inSNModel, new TGC_THashtableFormatterAdapter("PROCESSING_STEP", ApplyProcStepPanel.getProcessingStepFormatter(true, true)))); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			ti = new Vector<AT_ITypeInfo>(Arrays.asList(new AT_TPopupType(ApplyProcStepPanel.getLocalizedProcessingSteps(true,true, false), ApplyProcStepPanel.getProcessingStepsValues(true,true, false), true)));
			names = new Vector<String>(Arrays.asList(Loc.translate("optpdf.header.PROCESSING_STEP"))); //$NON-NLS-1$
			values = new Vector<String>(Arrays.asList("PROCESSING_STEP")); //$NON-NLS-1$
			mKeepLayersByProcessingStep.setTypeInfo(new AT_TListType(values, names, ti));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mKeepLayersByProcessingStep.setDisplayName(Loc.translate("optpdf.publishable.KEEP_LAYERS_BY_PROCESSING_STEP")); //$NON-NLS-1$

		// The add-layers list takes the template name and the proxy, and it rejects the same
		// illegal characters as the other layer name fields.
		mAddLayers = new TGC_TLayerList(getModel(), OPTION_ADD_LAYERS, inSNModel.GetTName(), proxy);
		mAddLayers.setPreferredWidth(250);
		mAddLayers.setIllegalCharacterSet(sTemplateIllegalCharacterSet);
		mAddLayers.setInnerDragAndDropEnabled(true);
		mAddLayers.setDisplayName(Loc.translate("optpdf.publishable.ADD_LAYERS")); //$NON-NLS-1$

		// Stored values and their translated labels are passed as two parallel lists in the same
		// order.
		mUpdateLayerPrintability = new TGC_TComboBox(getModel(), OPTION_UPDATE_LAYER_PRINTABILITY,
				new Vector<String>(Arrays.asList(UPDATE_LAYER_PRINTABILITY_DONT_CHANGE, UPDATE_LAYER_PRINTABILITY_MAKE_PRINTABLE, UPDATE_LAYER_PRINTABILITY_REMOVE_NON_PRINTABLE)),
				new String[] { Loc.translate("optpdf.DONT_CHANGE_LAYER_PRINTABILITY"), Loc.translate("optpdf.MAKE_ALL_LAYERS_PRINTABLE"), Loc.translate("optpdf.REMOVE_NON_PRINTABLE_LAYERS") }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		mUpdateLayerPrintability.setDisplayName(Loc.translate("optpdf.publishable.UPDATE_LAYER_PRINTABILITY")); //$NON-NLS-1$

		BG_TTitledContainer renameLayersComponent = new BG_TTitledContainer(Loc.translate("optpdf.action.RENAME_LAYERS"), mRenameLayers); //$NON-NLS-1$
		BG_TTitledContainer removeLayersByNameExComponent = new BG_TTitledContainer(Loc.translate("optpdf.action.REMOVE_LAYERS_BY_NAME"), mRemoveLayersByNameEx); //$NON-NLS-1$
		BG_TTitledContainer removeLayersByProcessingStepComponent = new BG_TTitledContainer(Loc.translate("optpdf.action.REMOVE_LAYERS_BY_PROCESSING_STEP"), mRemoveLayersByProcessingStep); //$NON-NLS-1$
		BG_TTitledContainer keepLayersByNameExComponent = new BG_TTitledContainer(Loc.translate("optpdf.action.KEEP_LAYERS_BY_NAME"), mKeepLayersByNameEx); //$NON-NLS-1$
		BG_TTitledContainer keepLayersByProcessingStepComponent = new BG_TTitledContainer(Loc.translate("optpdf.action.KEEP_LAYERS_BY_PROCESSING_STEP"), mKeepLayersByProcessingStep); //$NON-NLS-1$

		// size the by-name containers like the by-processing-step containers next to them
		removeLayersByNameExComponent.setPreferredSize(removeLayersByProcessingStepComponent.getPreferredSize());
		// Only the preferred size is copied, so the layout can still stretch or shrink these
		// containers.
		keepLayersByNameExComponent.setPreferredSize(keepLayersByProcessingStepComponent.getPreferredSize());

		TGC_TParameterBox removeLayersBox = new TGC_TParameterBox();
		removeLayersBox.add(removeLayersByNameExComponent);
		removeLayersBox.add(Box.createHorizontalStrut(10));
		removeLayersBox.add(removeLayersByProcessingStepComponent);

		TGC_TParameterBox keepLayersBox = new TGC_TParameterBox();
		keepLayersBox.add(keepLayersByNameExComponent);
		keepLayersBox.add(Box.createHorizontalStrut(10));
		keepLayersBox.add(keepLayersByProcessingStepComponent);

		BG_TTitledContainer addLayersComponent = new BG_TTitledContainer(Loc.translate("optpdf.action.ADD_LAYERS"), mAddLayers); //$NON-NLS-1$
		// Transparent filler given the add-layers container's sizes, so the add row keeps the same
		// two-part layout as the remove and keep rows above it.
		JPanel extraSpace = new JPanel();
		extraSpace.setOpaque(false);
		extraSpace.setMinimumSize(addLayersComponent.getMinimumSize());
		extraSpace.setMaximumSize(addLayersComponent.getMaximumSize());
		extraSpace.setPreferredSize(addLayersComponent.getPreferredSize());

		TGC_TParameterBox addLayersBox = new TGC_TParameterBox();
		addLayersBox.add(addLayersComponent);
		addLayersBox.add(Box.createHorizontalStrut(10));
		addLayersBox.add(extraSpace);

		// One parameter group is shared by all five containers of the page.
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);
		TGC_TParameterBox updateLayerPrintabilityBox = new TGC_TParameterBox();
		updateLayerPrintabilityBox.add(new JLabel(Loc.translate("optpdf.label.UPDATE_LAYER_PRINTABILITY"))); //$NON-NLS-1$
		updateLayerPrintabilityBox.add(Box.createHorizontalStrut(10));
		updateLayerPrintabilityBox.add(mUpdateLayerPrintability);

		TGC_TParameterContainer renameLayersContainer = new TGC_TParameterContainer(group, renameLayersComponent, null, true);
		TGC_TParameterContainer removeLayersContainer = new TGC_TParameterContainer(group, removeLayersBox, null, true);
		TGC_TParameterContainer keepLayersContainer = new TGC_TParameterContainer(group, keepLayersBox, null, true);
		TGC_TParameterContainer addLayersContainer = new TGC_TParameterContainer(group, addLayersBox, null, true);
		TGC_TParameterContainer updateLayerPrintabilityContainer = new TGC_TParameterContainer(group, updateLayerPrintabilityBox);

		// Top-to-bottom order: rename, remove, keep, add, a separator, then printability; the
		// final vertical glue takes up the spare height.
		setLayout(new BG_TPageBoxLayout());
		add(renameLayersContainer);
		add(Box.createVerticalStrut(5));
		add(removeLayersContainer);
		add(Box.createVerticalStrut(5));
		add(keepLayersContainer);
		add(Box.createVerticalStrut(5));
		add(addLayersContainer);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(updateLayerPrintabilityContainer);
		add(Box.createVerticalGlue());
	}

	/**
	 * Reloads every widget from the model, then gives the current chain inputs to the name data
	 * provider and the add-layers list.
	 */
	@Override
	public void update()
	{
		mRenameLayers.update();
		mRemoveLayersByNameEx.update();
		mKeepLayersByNameEx.update();
		mAddLayers.update();
		mUpdateLayerPrintability.update();
		mRemoveLayersByProcessingStep.update();
		mKeepLayersByProcessingStep.update();

		BG_TFileInfo[] inputs = getModel().getChainInputs();
		// With null or empty inputs the providers are left alone and keep any inputs set earlier.
		if (inputs != null && inputs.length > 0)
		{
			mLayerDataProvider.setInputs(inputs);
			mAddLayers.setInputs(inputs);
		}
	}

	@Override
	public String getTitle()
	{
		return Loc.translate("optpdf.list.LAYERS"); //$NON-NLS-1$
	}

	/**
	 * Returns true if the rename, remove-by-name, remove-by-processing-step or add-layers option
	 * holds a non-empty Vector, or if the printability option is not DONT_CHANGE.
	 */
	@Override
	public boolean hasSettings()
	{
		// Pattern matching treats a missing (null) or non-Vector option like an empty list, so the
		// next check runs.
		if (getModel().getOption(OPTION_RENAME_LAYERS) instanceof Vector v && v.size() > 0)
			return true;

		if (getModel().getOption(OPTION_REMOVE_LAYERS_EX) instanceof Vector v && v.size() > 0)
			return true;

		if (getModel().getOption(OPTION_REMOVE_LAYERS_BY_PROCESSING_STEP) instanceof Vector v && v.size() > 0)
			return true;

		if (getModel().getOption(OPTION_ADD_LAYERS) instanceof Vector v && v.size() > 0)
			return true;

		// The cast and equals call expect the printability option to be a non-null String.
		String opt = (String) getModel().getOption(OPTION_UPDATE_LAYER_PRINTABILITY);
		if (!opt.equals(UPDATE_LAYER_PRINTABILITY_DONT_CHANGE))
			return true;

		return false;
	}

	/**
	 * Builds an in-place editable two-column table whose rows are Hashtables with NAME (a layer
	 * name String) and SUBLAYERS (a Boolean), used for both the remove-by-name and keep-by-name
	 * options.
	 */
	private static TGC_TListTable createLayerNameListTable(TGF_IOptions model, String optionName, TGC_TSmartCombo.TAbstractDataProvider layerDataProvider, SN_TModel snModel)
	{
		final TGC_TListTable table = new TGC_TListTable(model, optionName);
		table.setInnerDragAndDropEnabled(true);
		// The dummy editor only supplies a blank row for adding; existing rows are changed through
		// the cell editors set below.
		table.setEditor(new ListTableDummyEditor());
		table.setColumnCount(2);
		table.setColumnName(0, Loc.translate("optimizepdf.panel.LayerNameListTable.Name")); //$NON-NLS-1$
		table.setColumnName(1, Loc.translate("optimizepdf.panel.LayerNameListTable.Sublayers")); //$NON-NLS-1$

		table.setCellRenderer(0, new SN_TTextTableCellRenderer(snModel, new TGC_THashtableFormatterAdapter("NAME", new TGC_TTextFieldFormatter()))); //$NON-NLS-1$

		BG_TCheckBoxTableCellRenderer rendererCheckbox;
		// A single adapter is shared by the checkbox renderer and the checkbox editor, so both
		// read and write the same SUBLAYERS key.
		final HashtableBooleanAdapter sublayersAdapter = new HashtableBooleanAdapter("SUBLAYERS"); //$NON-NLS-1$
		rendererCheckbox = new BG_TCheckBoxTableCellRenderer(sublayersAdapter);
		rendererCheckbox.setHorizontalAlignment(SwingConstants.RIGHT);
		rendererCheckbox.setBorder(UIManager.getBorder("TableHeader.cellBorder"));

		table.setCellRenderer(1, rendererCheckbox);

		TableColumnModel columnModel = table.getTable().getColumnModel();
		// Column 0 edits the NAME entry through a smart combo filled by the shared layer data
		// provider; column 1 toggles SUBLAYERS.
		columnModel.getColumn(0).setCellEditor(new SmartComboCellEditorAdapter("NAME", layerDataProvider, snModel.GetTName())); //$NON-NLS-1$
		columnModel.getColumn(1).setCellEditor(new BG_TCheckBoxCellEditor(sublayersAdapter));

		// Index-aligned type info: NAME is a layer name, SUBLAYERS a Boolean.
		Vector<AT_ITypeInfo> ti = new Vector<AT_ITypeInfo>(Arrays.asList(new AT_TSimpleType(AT_TSimpleType.Type.LayerName, true), new AT_TSimpleType(AT_TSimpleType.Type.Boolean, false)));
		Vector<String> names = new Vector<String>(Arrays.asList(Loc.translate("optimizepdf.panel.LayerNameListTable.Name"), Loc.translate("optimizepdf.panel.LayerNameListTable.Sublayers"))); //$NON-NLS-1$ //$NON-NLS-2$
		Vector<String> values = new Vector<String>(Arrays.asList("NAME", "SUBLAYERS")); //$NON-NLS-1$ //$NON-NLS-2$
		table.setTypeInfo(new AT_TListType(values, names, ti));

		// When the table itself gains focus while a cell edit is in progress, the edit is stopped,
		// which puts the editor's value into the cell.
		table.getTable().addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				if (table.getTable().isEditing())
					table.getTable().getCellEditor().stopCellEditing();
				super.focusGained(e);
			}
		});

		// The checkbox column is fixed at its preferred width by setting min, max and preferred
		// width to the same value, so only the name column changes width.
		final BG_TListTable listTable = table.getTable();
		final int width = listTable.getPreferredColumnWidth(1);
		final TableColumn column = listTable.getColumnModel().getColumn(1);
		column.setMinWidth(width);
		column.setMaxWidth(width);
		column.setPreferredWidth(width);
		// The existing header renderer is wrapped so the Sublayers header shows an explanatory
		// tooltip.
		column.setHeaderRenderer(new TableCellTooltipRenderer(column.getHeaderRenderer(), Loc.translate("optimizepdf.panel.LayerNameListTable.Sublayers.tooltip"))); //$NON-NLS-1$
		return table;
	}

	/**
	 * Delegates header rendering to the wrapped renderer and adds a fixed tooltip to the result.
	 */
	private static final class TableCellTooltipRenderer implements TableCellRenderer
	{
		private final TableCellRenderer mDefaultHeaderRenderer;
		private final String mToolTipText;

		public TableCellTooltipRenderer(TableCellRenderer defaultRenderer, String toolTipText)
		{
			mDefaultHeaderRenderer = defaultRenderer;
			mToolTipText = toolTipText;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			final Component component = mDefaultHeaderRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The tooltip is set only when the delegate returns a JLabel; other components are
			// returned unchanged.
			if (component instanceof JLabel)
				((JLabel) component).setToolTipText(mToolTipText);
			return component;
		}
	}

	/**
	 * For a null row, returns a new row with an empty NAME and SUBLAYERS set to FALSE; any other
	 * row is returned as it is, with no dialog.
	 */
	private static final class ListTableDummyEditor implements TGC_TListTable.Editor
	{
		public Hashtable<String, Object> editValue(Window ownerForm, Hashtable<String, Object> value)
		{
			if (value == null)
			{
				value = new Hashtable<String, Object>(2);
				value.put("NAME", ""); //$NON-NLS-1$ //$NON-NLS-2$
				value.put("SUBLAYERS", Boolean.FALSE); //$NON-NLS-1$
			}
			return value;
		}
	}

	/**
	 * Lets a smart combo edit one key of a Hashtable row: the combo edits only the value under
	 * mKey, and the other entries of the row are kept. Example: row {NAME="Cut", SUBLAYERS=true}
	 * opens the combo on "Cut"; if the user enters "Fold", the editor value becomes a new
	 * Hashtable {NAME="Fold", SUBLAYERS=true}.
	 */
	private static final class SmartComboCellEditorAdapter extends TGC_TSmartComboTableCellEditor
	{
		private Hashtable<String, Object> mCellData;
		private String mKey;

		public SmartComboCellEditorAdapter(String key, TGC_TSmartCombo.TAbstractDataProvider dataProvider, T_TName fileServerName)
		{
			super(dataProvider, fileServerName);
			setIllegalCharacterSet(sTemplateIllegalCharacterSet);
			mKey = key;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object in, boolean isSelected, int row, int column)
		{
			// The row is copied, so the table's own row is not changed until the edited copy is
			// returned; the incoming value must be a non-null Hashtable.
			mCellData = new Hashtable<String, Object>((Hashtable) in);
			Object value = mCellData.get(mKey);
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}

		@Override
		public Object getCellEditorValue()
		{
			// Needs getTableCellEditorComponent to have run first, because it writes into the copy
			// made there.
			mCellData.put(mKey, super.getCellEditorValue());
			return mCellData;
		}
	}

	/**
	 * Reads and writes one Boolean key of a row Hashtable, so the checkbox renderer and editor can
	 * work directly on the row.
	 */
	private static final class HashtableBooleanAdapter implements BG_IBooleanConverter<Hashtable<String, Object>>
	{
		private String mKey;

		public HashtableBooleanAdapter(String key)
		{
			mKey = key;
		}

		public Boolean getBoolean(Hashtable<String, Object> object)
		{
			// A null row or a missing key reads as FALSE; since Hashtable stores no null values, a
			// present key always returns a non-null object, which must be a Boolean.
			if (object == null || !object.containsKey(mKey))
				return Boolean.FALSE;
			return (Boolean) object.get(mKey);
		}

		public void setBoolean(Hashtable<String, Object> object, Boolean value)
		{
			object.put(mKey, value);
		}
	}

	/**
	 * Opens the rename dialog and returns its result: the edited row after confirmation, or null
	 * after cancel.
	 */
	private class RenameLayerEditor implements TGC_TListTable.Editor
	{
		public Hashtable<String, Object> editValue(Window ownerForm, Hashtable<String, Object> value)
		{
			RenameLayerDialog dialog = new RenameLayerDialog(ownerForm, value);

			dialog.setModal(true);
			// setVisible on a modal dialog blocks until it closes, so getValue() is read only
			// after the user has finished.
			dialog.setVisible(true);

			return dialog.getValue();
		}
	}

	/**
	 * Modal dialog with two layer combo boxes, one bound to RENAME_LAYER_FROM and one to
	 * RENAME_LAYER_TO of a single row Hashtable.
	 */
	private class RenameLayerDialog extends BG_TOptionDialog
	{
		private Hashtable<String, Object> mValue;
		private TGC_TLayerComboBox mOldLayerName;
		private TGC_TLayerComboBox mNewLayerName;

		public RenameLayerDialog(Window owner, Hashtable<String, Object> value)
		{
			super(owner);
			initialize(value);
		}

		@Override
		public void cancel()
		{
			// Clearing the value before closing makes the editor return null, which tells the
			// caller the dialog was cancelled.
			mValue = null;
			super.cancel();
		}

		private void initialize(Hashtable<String, Object> value)
		{
			setModal(true);
			setTitle(Loc.translate("optpdf.title.RENAME_LAYER")); //$NON-NLS-1$

			mValue = value;
			// A null value means a new row: both keys start as empty strings, and further down the
			// Yes button is relabelled Add.
			if (mValue == null)
			{
				mValue = new Hashtable<String, Object>();
				mValue.put("RENAME_LAYER_FROM", ""); //$NON-NLS-1$ //$NON-NLS-2$
				mValue.put("RENAME_LAYER_TO", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Both combos edit the row Hashtable through this options adapter, under their own
			// keys.
			TGF_TOptionsAdapter wrap = new TGF_TOptionsAdapter(mValue);

			// getModel() and getSNModel() belong to the enclosing panel, which this inner class
			// can reach.
			FS_TProxy proxy = getModel().GetProxyProvider().GetFileServerProxy();
			mOldLayerName = new TGC_TLayerComboBox(wrap, "RENAME_LAYER_FROM", getSNModel().GetTName(), proxy); //$NON-NLS-1$
			mOldLayerName.setColumns(25);
			mOldLayerName.setIllegalCharacterSet(sTemplateIllegalCharacterSet);

			mNewLayerName = new TGC_TLayerComboBox(wrap, "RENAME_LAYER_TO", getSNModel().GetTName(), proxy); //$NON-NLS-1$
			mNewLayerName.setColumns(25);
			mNewLayerName.setIllegalCharacterSet(sTemplateIllegalCharacterSet);

			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			JPanel vbox = new JPanel(true);
			vbox.setLayout(new BoxLayout(vbox, BoxLayout.PAGE_AXIS));
			vbox.add(new TGC_TParameterContainer(group, mOldLayerName, Loc.translate("optpdf.label.OLD_LAYER_NAME"), true)); //$NON-NLS-1$
			vbox.add(new TGC_TParameterContainer(group, mNewLayerName, Loc.translate("optpdf.label.NEW_LAYER_NAME"), true)); //$NON-NLS-1$
			vbox.add(Box.createVerticalGlue());

			setContent(vbox);
			update();

			if (value == null)
				getYesButton().setText(Loc.translate("applications.caption.ADD")); //$NON-NLS-1$
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);

			// Packing first and then using that size as the minimum stops the dialog from
			// shrinking below its natural layout; a null parent centres it on the screen.
			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}

		private Hashtable<String, Object> getValue()
		{
			return mValue;
		}

		/**
		 * Reloads both combos from the row and, if the chain has input files, gives them to both
		 * combos as sources of layer names.
		 */
		private void update()
		{
			mOldLayerName.update();
			mNewLayerName.update();

			BG_TFileInfo[] inputs = getModel().getChainInputs();
			if (inputs != null && inputs.length > 0)
			{
				mOldLayerName.setInputs(inputs);
				mNewLayerName.setInputs(inputs);
			}
		}
	}

	/**
	 * Opens the processing step dialog for the remove or keep table; mIsRemove only chooses the
	 * dialog title.
	 */
	private class ByProcessingStepEditor implements TGC_TListTable.Editor
	{
		boolean mIsRemove;

		public ByProcessingStepEditor(boolean isRemove)
		{
			mIsRemove = isRemove;
		}

		public Hashtable<String, Object> editValue(Window ownerForm, Hashtable<String, Object> value)
		{
			ByProcessingStepDialog dialog = new ByProcessingStepDialog(ownerForm, mIsRemove, value);

			dialog.setModal(true);
			dialog.setVisible(true);

			return dialog.getValue();
		}
	}

	/**
	 * Modal dialog with one smart combo bound to the PROCESSING_STEP key of a single row
	 * Hashtable.
	 */
	private class ByProcessingStepDialog extends BG_TOptionDialog
	{
		private Hashtable<String, Object> mValue;
		private TGC_TSmartCombo mProcessingStepTarget;
		private boolean mIsRemove;

		public ByProcessingStepDialog(Window owner, boolean isRemove, Hashtable<String, Object> value)
		{
			super(owner);
			mIsRemove = isRemove;
			initialize(value);
		}

		@Override
		public void cancel()
		{
			// The value is cleared so the editor reports the cancel to the caller as a null
			// result.
			mValue = null;
			super.cancel();
		}

		private void initialize(Hashtable<String, Object> value)
		{
			setModal(true);
			setTitle(mIsRemove ? Loc.translate("optpdf.title.REMOVE_LAYER_BY_PROCESSING_STEP") : Loc.translate("optpdf.title.KEEP_LAYER_BY_PROCESSING_STEP")); //$NON-NLS-1$ //$NON-NLS-2$

			mValue = value;
			// A null value means a new row with an empty PROCESSING_STEP, and the Yes button is
			// later relabelled Add.
			if (mValue == null)
			{
				mValue = new Hashtable<String, Object>();
				mValue.put("PROCESSING_STEP", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}

			TGF_TOptionsAdapter wrap = new TGF_TOptionsAdapter(mValue);

			try
			{
				// The combo takes the stored values first and the localized labels second, built
				// with the same flags as the table's type info, so the choices match the table.
				mProcessingStepTarget = new TGC_TSmartCombo(wrap, "PROCESSING_STEP", ApplyProcStepPanel.getProcessingStepsValues(true,true, false), ApplyProcStepPanel.getLocalizedProcessingSteps(true,true, false), getSNModel().GetTName()); //$NON-NLS-1$
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The combo is placed beside its label in a horizontal box.
			TGC_TParameterContainer vbox = new TGC_TParameterContainer(null, mProcessingStepTarget);
			JPanel hbox = new JPanel();
			hbox.setOpaque(false);
			hbox.setLayout(new BoxLayout(hbox, BoxLayout.LINE_AXIS));
			hbox.add(new JLabel(Loc.translate("optpdf.label.processing_step"))); //$NON-NLS-1$
			hbox.add(vbox);

			setContent(hbox);
			update();

			if (value == null)
				getYesButton().setText(Loc.translate("applications.caption.ADD")); //$NON-NLS-1$
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);

			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}

		private Hashtable<String, Object> getValue()
		{
			return mValue;
		}

		/**
		 * Only the combo needs reloading; this dialog does not use chain inputs.
		 */
		private void update()
		{
			mProcessingStepTarget.update();
		}
	}
}
