/*
 * Options panel for die import that lets the user set the XML element name and map each die
 * parameter to an XML element name or XPath. The first update builds the components. Every update
 * then rebuilds the parameter rows from the model's "Map" option, adding a default for each
 * missing key. Editing a row, by the edit button or a double click, opens a modal dialog. Its
 * XPath editor starts from the nodes the element name matches, or for grid parameters from the
 * grid matches below each of them. A confirmed edit replaces the row and writes the new value back
 * into "Map", so the next update shows it.
 */
package com.dorviza.server.die.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TAddRemovePane;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TListTable;
import com.barco.bg.core.server.ui.general.BG_TMatcher;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TResizeGripper;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTextComparator;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TDefaultTableCellRenderer;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.xml.BG_TXPathGeneratorDialog;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DieImportPanel extends TGF_TAbstractOptionsPanel {

	/**
	 * Makes update build the components only once, on its first call.
	 */
	private boolean iInitialized;
	/**
	 * Created in initialize from the model's template names and shared with the edit dialog's XML
	 * element field, so it is null until the first update.
	 */
	private SN_TModel iTemplateModel;
	private TGC_TTemplateTextField iXMLElementName;
	private DieParametersPanel iDieParametersPanel;
	
	static {
		// Runs once when the class loads, so the "dieimport" database is registered before any
		// instance translates its keys.
		Loc.addDatabase("dieimport");
	}
	
	public DieImportPanel() {
		super(new DieImportModel());
	}
	
	public boolean isPackable() {
		return true;
	}
	
	/**
	 * Builds the components on the first call, then rebuilds the thirteen parameter rows on every
	 * call, so the panel needs an update before the table or edit handler is used.
	 */
	public void update() {
		if (!iInitialized) {
			initialize();
			iInitialized = true;
		}
		iXMLElementName.update();
		
		// Create parameters
		ArrayList list = new ArrayList();
		// The third argument is the default value, used only when "Map" has no entry for the key;
		// for the name row it is the key itself, "Name".
		list.add(createDieParameter(DIE_TTaskParameters.DIENAME, Loc.translate("dieimport.parameter.name"), DIE_TTaskParameters.DIENAME, false ));
		// The Grid value is also the XPath that RootNodesProvider applies under each element match
		// when a grid parameter is edited.
		list.add(createDieParameter(DIE_TTaskParameters.GRID, Loc.translate("dieimport.parameter.grid"), "xpath://Grid",false));
		// Both die sizes default to an empty string and, like the two rows above, are not grid
		// parameters.
		list.add(createDieParameter(DIE_TTaskParameters.DIEVSIZE, Loc.translate("dieimport.parameter.dievsize"), "",false));
		list.add(createDieParameter(DIE_TTaskParameters.DIEHSIZE, Loc.translate("dieimport.parameter.diehsize"), "",false));
		// The last nine rows pass true, marking them as grid parameters whose XPath editor roots
		// at grid matches rather than element matches.
		list.add(createDieParameter(DIE_TTaskParameters.CELLVSIZE, Loc.translate("dieimport.parameter.cellvsize"), DIE_TTaskParameters.CELLVSIZE, true));
		list.add(createDieParameter(DIE_TTaskParameters.CELLHSIZE, Loc.translate("dieimport.parameter.cellhsize"), DIE_TTaskParameters.CELLHSIZE, true));
		list.add(createDieParameter(DIE_TTaskParameters.ANGLE, Loc.translate("dieimport.parameter.angle"), DIE_TTaskParameters.ANGLE, true));
		list.add(createDieParameter(DIE_TTaskParameters.NROWS, Loc.translate("dieimport.parameter.nrows"), DIE_TTaskParameters.NROWS, true));
		list.add(createDieParameter(DIE_TTaskParameters.NCOLS, Loc.translate("dieimport.parameter.ncols"), DIE_TTaskParameters.NCOLS, true));
		list.add(createDieParameter(DIE_TTaskParameters.VGAP, Loc.translate("dieimport.parameter.vgap"), DIE_TTaskParameters.VGAP, true));
		list.add(createDieParameter(DIE_TTaskParameters.HGAP, Loc.translate("dieimport.parameter.hgap"), DIE_TTaskParameters.HGAP, true));
		list.add(createDieParameter(DIE_TTaskParameters.VOFFSET, Loc.translate("dieimport.parameter.voffset"), DIE_TTaskParameters.VOFFSET, true));
		list.add(createDieParameter(DIE_TTaskParameters.HOFFSET, Loc.translate("dieimport.parameter.hoffset"), DIE_TTaskParameters.HOFFSET, true));
		// Replaces the table's whole list and refreshes the table.
		iDieParametersPanel.setDieParameters(list);
	}

	private void initialize() {
		iTemplateModel = new SN_TModel(getModel().getTemplateNames());
		
		// Bound to the "ElementName" option, which RootNodesProvider reads again whenever a
		// parameter is edited.
		iXMLElementName = new TGC_TTemplateTextField(getModel(), DIE_TTaskParameters.XML_ELEMENT_NAME, iTemplateModel);
		iXMLElementName.setDisplayName(Loc.translate("dieimport.publishable.xmlelementname"));
		// Limits the field to the "xpath:" scheme before the XPath editor is installed on it.
		iXMLElementName.setSupportedSchemes(new String[] { "xpath:" });
		iXMLElementName.installXPathEditor();
		// Gives the field the same input files that the edit dialog's field receives later.
		iXMLElementName.setInputs(getInputs());
		
		BG_TInfoTextArea xmlElementInfo = new BG_TInfoTextArea(Loc.translate("dieimport.xmlelement.info"));
		BG_TInfoTextArea parametersInfo = new BG_TInfoTextArea(Loc.translate("dieimport.parameters.info"));
		
		iDieParametersPanel = new DieParametersPanel();
		TGC_TParameterGroup publHFParamGroup = new TGC_TParameterGroup(true);
						
		final TGC_TParameterContainer xmlElementItem = new TGC_TParameterContainer(publHFParamGroup, iXMLElementName.GetScrollPane(), Loc.translate("dieimport.xmlelementname"), true/*fixedHeight*/);
		JPanel xmlElementPanel = new BG_TPageBox();		
		xmlElementPanel.add(xmlElementInfo, "Horizontal");
		xmlElementPanel.add(TGC_TParameterSeparator.createGradientSeparator(), "Horizontal");		
		xmlElementPanel.add(xmlElementItem, "Horizontal");

		JPanel pubHFPanel = new BG_TPageBox(5);
		pubHFPanel.add(parametersInfo, "Horizontal");
		pubHFPanel.add(iDieParametersPanel, "Vertical");
		
		// The panel stacks the element section above the parameter section, which holds the info
		// text and the parameter table.
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));		
		setLayout(new BG_TPageBoxLayout(15));
		add(xmlElementPanel, "Horizontal");
		add(pubHFPanel, "Vertical");		
	}
	
	/**
	 * Uses the SWFT model's inputs whenever the options model has an SWFT model, and otherwise the
	 * options model's own inputs.
	 */
	private BG_TFileInfo[] getInputs() {
		if(getModel().getSWFTModel() != null) {
			return getModel().getSWFTModel().getInputs();
		}
		else {
			return getModel().getInputs();
		}
	}
	
	/**
	 * Creates a die parameter backed by the option map, storing the default value if none is set.
	 */
	private DieParameter createDieParameter(String name, String displayName, String rawValue, boolean isGridParameter) {		
		// "Map" holds every parameter value, keyed by option name. It is created here on first
		// use, so the edit handler can rely on it existing after an update.
		Map iMap = (Map) getModel().getOption("Map");
		
		if (iMap == null) {
			// A Hashtable rejects null values, so rawValue must be non-null whenever the key is
			// still missing.
			iMap = new Hashtable();
			getModel().setOption("Map", iMap);
		}
		if (iMap.get(name) == null) {
			iMap.put(name, rawValue);
			getModel().setOption("Map", iMap);
		}		
		
		// The row shows whatever "Map" now holds for the key, either the seeded default or an
		// earlier edit.
		DieParameter result = new DieParameter(displayName, (String)iMap.get(name), name, isGridParameter);

		return result;
	}
	
	/**
	 * The Die Parameters panel.
	 */
	private class DieParametersPanel extends BG_TPageBox {

		/**
		 * The rows shown by the table. The table model reads this field on every call, so
		 * replacing the list in setDieParameters takes effect at the next refresh.
		 */
		private ArrayList<DieParameter> iParameters;		
		private ParametersListTableModel iParametersListTableModel;
		private ParametersListTable iParametersListTable;		
		private BG_TAddRemovePane iAddRemovePane;		
		private ListSelectionHandler iListSelectionHandler;
		private ListDoubleClickHandler iListDoubleClickHandler;

		/**
		 * Starts with an empty list, so the table model has a non-null list when build calls
		 * refresh.
		 */
		public DieParametersPanel() {
			iParameters = new ArrayList<DieParameter>();
			build();
		}
		
		public void setDieParameters(ArrayList<DieParameter> parameters) {
			iParameters = parameters;
			refresh();
		}
		
		/**
		 * Keeps the edit button consistent with the new enabled state as well as with the current
		 * selection.
		 */
		@Override
		public void setEnabled(boolean aEnabled) {
			super.setEnabled(aEnabled);
			iParametersListTable.setEnabled(aEnabled);
			updateEnabledState(aEnabled);
		}
		
		/**
		 * Populates this panel.
		 */
		private void build() {
			// The handlers must exist before refresh, which attaches them to the table.
			iListSelectionHandler = new ListSelectionHandler();
			iListDoubleClickHandler = new ListDoubleClickHandler();
			iParametersListTableModel = new ParametersListTableModel();
			iParametersListTable = new ParametersListTable(iParametersListTableModel);
			
			BG_TScrollPane aScrollPane = new BG_TScrollPane(iParametersListTable);
			// On Mac OS X a resize gripper is placed in the scroll pane's lower-right corner.
			if (BG_TSystem.MAC_OS_X) {
				aScrollPane.setLowerRightCornerPolicy(1);
				aScrollPane.setCorner("LOWER_RIGHT_CORNER", new BG_TResizeGripper());
			}
			
			iAddRemovePane = new BG_TAddRemovePane(aScrollPane); 
			// The edit button is shown but starts disabled, and only updateEnabledState enables
			// it.
			iAddRemovePane.getEditButton().setVisible(true); 
			iAddRemovePane.getEditButton().setEnabled(false);			
			iAddRemovePane.getEditButton().addActionListener(new EditParameterHandler());
			add(iAddRemovePane,"Vertical");
			
			refresh();
		}		
		
		/**
		 * The listeners are detached around fireTableDataChanged, so any selection change caused
		 * by the reset does not reach ListSelectionHandler. Removing each listener before adding
		 * it also keeps every handler registered only once across repeated refreshes.
		 */
		private void refresh() {			
			iParametersListTable.getSelectionModel().removeListSelectionListener(iListSelectionHandler);
			iParametersListTable.removeMouseListener(iListDoubleClickHandler);
			iParametersListTableModel.fireTableDataChanged();
			iParametersListTable.addMouseListener(iListDoubleClickHandler);
			iParametersListTable.getSelectionModel().addListSelectionListener(iListSelectionHandler);			
		}
		
		/**
		 * Edit is allowed only when the panel is enabled and exactly one row is selected. For
		 * example, no selection or a disabled panel leaves the button disabled.
		 */
		private void updateEnabledState(boolean aComponentIsEnabled) {
			boolean singleParameterSelected = iParametersListTable.getSelectedRowCount() == 1;
			iAddRemovePane.getEditButton().setEnabled(aComponentIsEnabled && singleParameterSelected);
		}
		
		/**
		 * Finds the model row by indexOf, which relies on object identity because DieParameter
		 * does not override equals. The row is converted to a view row and selected only when that
		 * row is non-negative.
		 */
		private void setSelectedParameter(DieParameter aParameter) {
			int row = iParametersListTableModel.getRowIndexOf(aParameter);
			row = iParametersListTable.convertToView(row);
			if (row >= 0) {
				iParametersListTable.getSelectionModel().setSelectionInterval(row, row);
			}
		}
		
		/**
		 * Converts the selected view row to a model row before reading it, and returns null when
		 * no row is selected.
		 */
		private DieParameter getSelectedParameter() {
			DieParameter selectedParameter = null;
			
			int row = iParametersListTable.getSelectedRow();
			if (row >= 0) {
				int modelRow = iParametersListTable.convertToModel(row);
				selectedParameter = (DieParameter)iParametersListTableModel.getValueAt(modelRow, 0);
			}
			
			return selectedParameter;
		}		
				
		/**
		 * Table for showing and editing parameters.
		 */
		private class ParametersListTable extends BG_TListTable {

			/** The preferred table width. */
			private static final int PREFERRED_TABLE_WIDTH = 300;
			/** The preferred number of rows. */
			private static final int PREFERRED_NUMBER_OF_ROWS = 10;

			// column indices.
			/** The name column. */
			private static final int NAME_COLUMN = 0;
			/** The XML element name column. */
			private static final int XML_ELEMENT_NAME_COLUMN = 1;
			/** The number of columns. */
			private static final int COLUMN_COUNT = 2;

			/**
			 * Create instance.
			 * @param aModel the table model.
			 */
			public ParametersListTable(TableModel aModel) {
				super(aModel);

				setColumnCount(COLUMN_COUNT);

				setSortable(NAME_COLUMN, false);
				setSortable(XML_ELEMENT_NAME_COLUMN, false);

				setBorder(new EmptyBorder(0, 0, 0, 0));
				// Single selection matches the edit handler, which acts only when exactly one row
				// is selected.
				setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
				putClientProperty("paintInactiveSelectionBackground", Boolean.TRUE);

				// Name
				ParametersListTable.ParameterNameFormatter sFormatter = new ParametersListTable.ParameterNameFormatter();
				setColumn(NAME_COLUMN, 
							Loc.translate("dieimport.parameters.dieparameter"), 
							new BG_TTextTableRenderer(sFormatter), 
							80);
				setComparator(NAME_COLUMN, new BG_TTextComparator(sFormatter));
				setMatcher(NAME_COLUMN, new BG_TMatcher(sFormatter));

				// XML element name
				ParametersListTable.ParameterXMLElementNameFormatter associatedTextFormatter = new ParametersListTable.ParameterXMLElementNameFormatter();
				setColumn(
						XML_ELEMENT_NAME_COLUMN,
						Loc.translate("dieimport.parameters.xmlelementname"),
						new BG_TTextTableRenderer(associatedTextFormatter),
						80);

				// The viewport is 300 px wide and ten rows tall. For example, with a 20 px row
				// height it is 200 px high.
				setPreferredScrollableViewportSize(new Dimension(PREFERRED_TABLE_WIDTH, PREFERRED_NUMBER_OF_ROWS * getRowHeight()));
			}

			/**
			 * Sets column properties.
			 * @param aColumn The column.
			 * @param aHeaderValue The header value.
			 * @param aCellRenderer The cell renderer.
			 * @param aWidth The preferred column width.
			 */
			private void setColumn(int aColumn, String aHeaderValue, BG_TDefaultTableCellRenderer aCellRenderer, int aWidth) {
				// A positive width sets the preferred width. Otherwise the maximum width is capped
				// at the current preferred width. Both callers pass 80.
				TableColumn column = getColumnModel().getColumn(aColumn);
				column.setCellRenderer(aCellRenderer);
				column.setHeaderValue(aHeaderValue);

				if (aWidth > 0) {
					column.setPreferredWidth(aWidth);
				} else {
					column.setMaxWidth(column.getPreferredWidth());
				}
			}

			/**
			 * The name formatter class for this table. 
			 */
			private class ParameterNameFormatter implements BG_IFormatter<DieParameter> {
				/**
				 * Supplies the name column's text, sort key and match text from the parameter's
				 * display name.
				 */
				public String getString(DieParameter aArgument) {
					return aArgument.getName();
				}
			}

			private class ParameterXMLElementNameFormatter implements BG_IFormatter<DieParameter> {
				/**
				 * Supplies the second column's text from the parameter's XML element name or
				 * XPath.
				 */
				public String getString(DieParameter aArgument) {
					return aArgument.getXMLElementName();
				}
			}
		}
		// End class ParametersListTable
		
		// Inner class ParametersListTableModel
		/**
		 * Model for die parameters.
		 */
		private class ParametersListTableModel extends AbstractTableModel {
			
			/**
			 * Returns the number of rows.
			 * @return The number of rows.
			 */
			public int getRowCount() {
				// Reads the current iParameters field, so a list swapped in by setDieParameters is
				// counted once the table is told the data changed.
				return iParameters.size();
			}

			/**
			 * Returns the number of columns.
			 * @return The number of columns.
			 */
			public int getColumnCount() {
				return 1;
			}

			/** 
			 * Returns the value at the specified location.
			 * @param aRowIndex The row index.
			 * @param aColumnIndex The column index.
			 */
			public Object getValueAt(int aRowIndex, int aColumnIndex) {
				// Returns the whole parameter whatever the column, and each column's formatter
				// picks the field it shows.
				return iParameters.get(aRowIndex);
			}

			/**
			 * Gets the row index for the row that represents the specified parameter.
			 * @param aParameter The parameter.
			 */
			public int getRowIndexOf(Object aParameter) {
				// Returns -1 when the parameter is not in the current list.
				return iParameters.indexOf(aParameter);
			}
		}
		// End class ParametersListTableModel
		
		/**
		 * Handles double clicks in the parameters table.
		 */
		private class ListDoubleClickHandler extends MouseAdapter {
			/**
			 * Handles double clicks in the parameters list table.
			 */
			public void mouseClicked(MouseEvent aEvent) {
				// Only a left-button double click acts. It goes through the edit button and only
				// while the button is enabled, so it follows the same single-selection rule.
				if (aEvent.getButton() != MouseEvent.BUTTON1) {
					return;
				}
				if (aEvent.getClickCount() != 2) {
					return;
				}
				if (iAddRemovePane.getEditButton().isEnabled()) {
					iAddRemovePane.getEditButton().doClick();
				}
			}
		}		
		
		// Inner class ListSelectionHandler
		/**
		 * Handles selection changes in the parameters table.
		 */
		private class ListSelectionHandler implements ListSelectionListener {
			/**
			 * Handles selection changes in the parameters list table.
			 */
			public void valueChanged(ListSelectionEvent aEvent) {
				// Recomputes the edit button's state on every selection change in the table.
				updateEnabledState(true);
			}
		}
		
		// Inner class EditParameterHandler
		/**
		 * Handles edit parameter action for parameters table.
		 */
		private class EditParameterHandler implements ActionListener {
			
			/**
			 * Lets the user edit the specified die parameter.
			 * @param aWindow Parent window for dialog.
			 * @param aParameter The parameter to edit.
			 * @return Returns the parameter
			 */
			private DieParameter editParameter(Window aWindow, DieParameter aParameter) {
				// A modal dialog's setVisible blocks until the dialog closes, so getValue reads
				// the final state. It is null when the user cancelled.
				DieParameterEditDialog sDlg = new DieParameterEditDialog(aWindow, aParameter);
				sDlg.setModal(true);
				sDlg.setVisible(true);
				return sDlg.getValue();
			}
			
			/**
			 * Handles edit parameter for parameters table.
			 */
			public void actionPerformed(ActionEvent aEvent) {
				// Guard so the edit runs only with exactly one selected row, even if doClick
				// reaches this handler.
				if (iParametersListTable.getSelectedRows().length != 1) {
					return;
				}

				DieParameter sSelectedParameter = getSelectedParameter();
				Window window = SwingUtilities.getWindowAncestor(DieParametersPanel.this); 
				DieParameter sParameter = editParameter(window, sSelectedParameter);
				
				if (sParameter != null) {
					// The edited parameter is a new object from deriveParameter, so it takes the
					// old one's index in the list.
					iParameters.set(iParameters.indexOf(sSelectedParameter), sParameter);
					Map map = (Map) DieImportPanel.this.getModel().getOption("Map");
					map.put(sParameter.getOptionName(), sParameter.getXMLElementName());
					DieImportPanel.this.getModel().setOption("Map", map);
					// The data reset can drop the selection, so the new parameter is selected
					// again after the refresh.
					refresh();
					setSelectedParameter(sParameter);
				}
			}
		}
		// End class EditParameterHandler

	}
	// End class DieParametersPanel
	
	// Inner class DieParameterEditDialog
	/**
	 * Dialog for editing a die parameter name and XML element name.
	 */
	private class DieParameterEditDialog extends BG_TOptionDialog {
		/** The value displayed in this dialog. */
		private Hashtable<String, Object> iValue; 
		
		/** The die parameter being edited. */
		private DieParameter iParameter;
		
		private TGC_TTextField iParameterName;
		private TGC_TTemplateTextField iParameterValue;
		
		private DieParameterEditDialog(Window aWindow, DieParameter aParameter) {
			super(aWindow);
			initialize(aParameter);
		}
		
		@Override
		public void cancel() {
			// Clearing the value before closing is the signal that makes getValue return null.
			iValue = null;
			super.cancel();
		}
		
		private void initialize(DieParameter aParameter) {
			setModal(true);
			iParameter = aParameter;
			iValue = new Hashtable<String, Object>();
			iValue.put("PARAM", aParameter.getName());
			iValue.put("PARAM_XML_ELEMENT", aParameter.getXMLElementName());
			setTitle(aParameter.getName());
			
			TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter(iValue);
			iParameterName = new TGC_TTextField(adapter, "PARAM");
			iParameterName.setColumns(25);
			// The parameter name is read-only and grey, so only the XML element name can change.
			iParameterName.setEditable(false);
			iParameterName.setForeground(Color.GRAY);
			iParameterValue = new TGC_TTemplateTextField(adapter, "PARAM_XML_ELEMENT", DieImportPanel.this.iTemplateModel);
			iParameterValue.setSupportedSchemes(new String[] { "xpath:" });
			iParameterValue.installXPathEditor();
			iParameterValue.setColumns(25);
			iParameterValue.setInputs(DieImportPanel.this.getInputs());		
			// Restricts where the XPath editor starts, based on the panel's element name and, for
			// grid parameters, the Grid value.
			iParameterValue.getXPathEditor().setRootNodesProvider(new DieParameterEditDialog.RootNodesProvider());
			
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);			
			JPanel mainPanel = new JPanel(true);
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
			mainPanel.add(new TGC_TParameterContainer(group, iParameterName, Loc.translate("dieimport.parameter.edit.dieparameter"),
														true/*fixedHeight*/));
			mainPanel.add(new TGC_TParameterContainer(group, iParameterValue.getScrollPane(), Loc.translate("dieimport.parameter.edit.xmlelementname"), 
														true/*fixedHeight*/));
			mainPanel.add(Box.createVerticalGlue());
			
			setContent(mainPanel);
			// Loads the values stored in iValue into both fields.
			update();
			
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);			
			// Packing first and then fixing the minimum size keeps the dialog from shrinking below
			// its packed size. A null argument centers it on the screen.
			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}
		
		/**
		 * Reads the "PARAM_XML_ELEMENT" entry and derives a new parameter with it, keeping the
		 * name, option name and grid flag.
		 */
		private DieParameter getValue() {
			if (iValue == null) {
				return null;
			}
			String xmlElementName = (String)iValue.get("PARAM_XML_ELEMENT");
			return iParameter.deriveParameter(xmlElementName);
		}
		
		private void update() {
			iParameterName.update();
			iParameterValue.update();
		}
		
		// Inner class DieParameterEditDialog.RootNodesProvider
		private class RootNodesProvider implements BG_TXPathGeneratorDialog.RootNodesProvider {
			
			public RootNodesProvider() {
			}

			public List<Node> getRootNodes(Document aDocument) {
				String elementName = (String) DieImportPanel.this.getModel().getOption(DIE_TTaskParameters.XML_ELEMENT_NAME);
				String nameXPath;
				String gridXPath = null;
				if (elementName.startsWith("xpath:")) {
					nameXPath = elementName.replaceFirst("xpath:", "");
				}
				else {
					nameXPath = "//*[local-name() = '" + elementName + "']";
				}
				
				// Only grid parameters get a grid XPath, built from the "Map" Grid entry by the
				// same rule. Other parameters leave it null and root at the element matches
				// themselves.
				if(iParameter.iIsGridParameter) {
					Map map = (Map) DieImportPanel.this.getModel().getOption("Map");
					if (map != null && map.get(DIE_TTaskParameters.GRID) != null) {						
						String grid = (String)map.get(DIE_TTaskParameters.GRID);
						
						if (grid.startsWith("xpath:")) {
							gridXPath = grid.replaceFirst("xpath:", "");
						}
						else {
							gridXPath = "//*[local-name() = '" + grid + "']";
						}
					}
				}
				
				List result = getRootNodes(aDocument, nameXPath, gridXPath);

				// An empty result is replaced by the shared immutable empty list.
				if (!result.isEmpty()) {
					return result;
				}

				return Collections.emptyList();
			}
			
			/**
			 * Evaluates the element XPath on the document and keeps only element nodes. With a
			 * grid XPath, each element match is replaced by the grid's element results evaluated
			 * relative to it. A compile failure returns an empty list. A failure during evaluation
			 * returns the nodes collected so far.
			 */
			private List<Node> getRootNodes(Document aDocument, String elementXPath, String gridXPath) {
				List<Node> result = new ArrayList<Node>();
				
				XPath path = XPathFactory.newInstance().newXPath();
				XPathExpression expression;
				
				try {
					expression = path.compile(elementXPath);
				}
				catch (Exception e) {
					e.printStackTrace();
					return result;
				}
				
				try {
					Object r = expression.evaluate(aDocument, XPathConstants.NODESET);
					if (r instanceof NodeList) {
						NodeList nodeList = (NodeList)r;
						for (int i = 0; i < nodeList.getLength(); i++) {
							Node node = nodeList.item(i);
							if (node.getNodeType() == Node.ELEMENT_NODE) {
								if(gridXPath != null) {
									// The grid expression is compiled again for every element
									// match.
									XPathExpression gridXPathExp = path.compile(gridXPath);								
									Object gridResult = gridXPathExp.evaluate(node, XPathConstants.NODESET);
									if(gridResult instanceof NodeList) {
										NodeList children = (NodeList)gridResult;
										for (int j = 0; j < children.getLength(); j++) {
											Node child = children.item(j);
											if (child.getNodeType() == Node.ELEMENT_NODE) {
												result.add(child);
											}
										}
									}
								}
								else {
									result.add(node);
								}
							}	
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return result;				
			}
			
		}
		// End class DieParameterEditDialog.RootNodesProvider
	}
	// End class DieParameterEditDialog
	
	// Inner class DieParameter
	/**
	 * A die parameter.
	 */
	private static class DieParameter {
		
		/** The display name. */
		private String iName;
		/** The associated XML element name. */
		private String iXMLElementName;
		/** The associated OptionName name. */
		private String iOptionName;
		
		/** Is this parameter a grid parameter. */
		private boolean iIsGridParameter;
		
		/**
		 * Creates instance.
		 * @param aName The name to display.
		 * @param aXMLElementName The associated XML element name.
		 * @param aOptionName The associated option name.
		 */
		public DieParameter(String aName, String aXMLElementName, String aOptionName, boolean aIsGridParameter) {
			iName = aName;
			iXMLElementName = aXMLElementName;
			iOptionName = aOptionName;
			
			iIsGridParameter = aIsGridParameter;
		}
		
		/**
		 * Gets the name to display.
		 * @return The name to display.
		 */
		public String getName() {
			return iName;
		}
		
		/**
		 * Gets the associated XML element name.
		 * @return The associated XML element name.
		 */
		public String getXMLElementName() {
			return iXMLElementName;
		}		
		public String getOptionName() {
			return iOptionName;
		}
		/**
		 * Gets the parameter as a string.
		 * @return The parameter as a string.
		 */
		public String toString() {
			// For example, a row named "Angle" with its default value gives "Angle=Angle".
			return iName + "=" + iXMLElementName;
		}
		
		/**
		 * Derives another parameters using a different XML element name.
		 * @param aXMLElementName The different XML element name.
		 * @return The derived die parameter.
		 */
		public DieParameter deriveParameter(String aXMLElementName) {
			return new DieParameter(iName, aXMLElementName, iOptionName, iIsGridParameter);
		}
		
	}
	// End class DieParameter	
	
	class DIE_TTaskParameters {
		/**
		 * Option key of the XML element name field. RootNodesProvider reads it to build the
		 * element XPath.
		 */
		static final String XML_ELEMENT_NAME 	= "ElementName";
		
		/**
		 * The keys below are the option names used as keys in the "Map" option. Some also serve as
		 * their own default values.
		 */
		static final String DIENAME 	= "Name";
		static final String GRID 		= "Grid";
		static final String DIEVSIZE 	= "DieVSize";
		static final String DIEHSIZE 	= "DieHSize";
		static final String CELLVSIZE 	= "VSize";
		static final String CELLHSIZE 	= "HSize";
		static final String ANGLE 		= "Angle";
		static final String NROWS 		= "NRows";
		static final String NCOLS 		= "NCols";
		static final String VGAP		= "VGap"; 
		static final String HGAP 		= "HGap";
		static final String VOFFSET 	= "VOffset";
		static final String HOFFSET 	= "HOffset";
	}
}
