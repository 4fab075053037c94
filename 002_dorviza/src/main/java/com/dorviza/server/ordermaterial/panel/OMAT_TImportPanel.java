/*
 * Builds the options panel for an order material import task: a template text field for the
 * element name, which may be a plain name or an "xpath:" expression, and a table that maps four
 * order material parameters to XML element names. The components are built lazily on the first
 * update(), and every update() rebuilds the table rows from the model's "Map" option. Editing a
 * row opens a modal dialog, and the result replaces the row and is written straight back into
 * "Map" under that row's option key. RootNodesProvider turns the element name option into an
 * XPath, which the dialog's XPath editor uses to offer root nodes.
 */
package com.dorviza.server.ordermaterial.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TAddRemovePane;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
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
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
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

public class OMAT_TImportPanel extends TGF_TAbstractOptionsPanel {
	/**
	 * Set after initialize() has run, so update() builds the components only on its first call.
	 */
	private boolean iInitialized;
	private TGC_TTemplateTextField iXMLElementName;


	static {
		// Registers the "omatimport" localization database when the class loads, before any
		// instance looks up the omatimport.* keys used below.
		Loc.addDatabase("omatimport");
	}

	/**
	 * Value holder for one table row: the display name, the XML element name and the option key
	 * under which that element name is stored in the "Map" option. Edits never mutate a row;
	 * deriveParameter creates a new one.
	 */
	private static class OrderMaterialParameter {

		private String iName;
		private String  iXMLElementName;
		private String iOptionName;


		public OrderMaterialParameter(String pName, String pXMLElementName, String pOptionName) {
			iName = pName;
			iXMLElementName = pXMLElementName;
			iOptionName = pOptionName;
		}

		public String getName() {
			return iName;
		}
		public String getXMLElementName() {
			return iXMLElementName;
		}
		public String getOptionName() {
			return iOptionName;
		}

		public String toString() {
			return iName+"="+iXMLElementName;
		}

		/**
		 * Keeps the display name and option key and swaps only the element name. The caller then
		 * finds the old row with indexOf, which compares by identity because equals is not
		 * overridden.
		 */
		public OrderMaterialParameter deriveParameter(String newXMLElementName) {
			return new OrderMaterialParameter(iName, newXMLElementName, iOptionName);
		}
	}




	/**
	 * Edit-only table of parameters. iParameters is read directly by the table model, so replacing
	 * or changing this list changes what the table shows once refresh() fires.
	 */
	private class OrderMaterialParametersPanel extends BG_TPageBox {
		private ArrayList<OrderMaterialParameter> iParameters = new ArrayList<OMAT_TImportPanel.OrderMaterialParameter>();
		private ParametersListTableModel iParametersListTableModel;
		private ParametersListTable iParametersListTable;
		private BG_TAddRemovePane iAddRemovePane;

		private ListSelectionHandler iListSelectionHandler;
		private ListDoubleClickHandler iListDoubleClickHandler;

		public OrderMaterialParametersPanel() {
			build();
		}

		/**
		 * The list is stored as given, without a copy, and the model reads from it from then on.
		 */
		public void setOrderMaterialParameters(ArrayList<OrderMaterialParameter> pParameters) {
			iParameters=pParameters;
			refresh();
		}


		@Override
		public void setEnabled(boolean newValue) {
			super.setEnabled(newValue);
			iParametersListTable.setEnabled(newValue);
			// The edit button also needs exactly one selected row, so enabling the panel alone
			// does not enable it.
			updateEnabledState(newValue);
		}

		private void build() {
			iListSelectionHandler = new ListSelectionHandler();
			iListDoubleClickHandler = new ListDoubleClickHandler();
			iParametersListTableModel = new ParametersListTableModel();
			iParametersListTable = new ParametersListTable(iParametersListTableModel);
			BG_TScrollPane scrollPane = new BG_TScrollPane(iParametersListTable);

			// On macOS, a resize gripper is placed in the scroll pane's lower right corner.
			if (BG_TSystem.MAC_OS_X) {
				scrollPane.setLowerRightCornerPolicy(1);
				scrollPane.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER, new BG_TResizeGripper());
			}
			iAddRemovePane = new BG_TAddRemovePane(scrollPane);
			iAddRemovePane.getEditButton().setVisible(true);
			// The edit button starts disabled and is switched on by ListSelectionHandler once
			// exactly one row is selected.
			iAddRemovePane.getEditButton().setEnabled(false);
			iAddRemovePane.getEditButton().addActionListener(new EditParameterHandler());
			setOpaque(false);
			add(iAddRemovePane, "Vertical");
			refresh();
		}




		/**
		 * Detaches both handlers while the data-changed event is fired, so selection events caused
		 * by reloading the table do not reach ListSelectionHandler, then attaches them again.
		 */
		private void refresh() {
			iParametersListTable.getSelectionModel().removeListSelectionListener(iListSelectionHandler);
			iParametersListTable.removeMouseListener(iListDoubleClickHandler);
			iParametersListTableModel.fireTableDataChanged();
			iParametersListTable.addMouseListener(iListDoubleClickHandler);
			iParametersListTable.getSelectionModel().addListSelectionListener(iListSelectionHandler);
		}




		private void updateEnabledState(boolean pIsEnabled) {
			// For example, with the panel enabled and one row selected the button is enabled; with
			// no selection, or with the panel disabled, it is not.
			boolean singleSelected = iParametersListTable.getSelectedRowCount() == 1;
			iAddRemovePane.getEditButton().setEnabled(pIsEnabled && singleSelected);
		}

		/**
		 * Model row comes from an identity lookup; if converting it to a view row gives a negative
		 * index, the current selection is left unchanged.
		 */
		private void setSelectedParameter(OrderMaterialParameter pParameter) {
			int modelRow = iParametersListTableModel.getRowIndexOf(pParameter);
			int viewRow = iParametersListTable.convertToView(modelRow);
			if (viewRow >= 0) {
				iParametersListTable.getSelectionModel().setSelectionInterval(viewRow, viewRow);
			}
		}

		/**
		 * Returns null when no row is selected; the column index passed to the model does not
		 * matter because every cell holds the whole parameter.
		 */
		private OrderMaterialParameter getSelectedParameter() {
			OrderMaterialParameter param = null;
			int viewRow = iParametersListTable.getSelectedRow();
			if (viewRow >= 0) {
				int modelRow = iParametersListTable.convertToModel(viewRow);
				param = (OrderMaterialParameter) iParametersListTableModel.getValueAt(modelRow, 0);
			}
			return param;
		}

		/**
		 * Every cell of a row returns the same OrderMaterialParameter object; the table's
		 * formatters pick the field shown in each column.
		 */
		private class ParametersListTableModel extends AbstractTableModel {

			@Override
			public int getRowCount() {
				return iParameters.size();
			}

			@Override
			public int getColumnCount() {
				return 1;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				return iParameters.get(rowIndex);
			}

			public int getRowIndexOf(Object p) {
				return iParameters.indexOf(p);
			}
		}


		private class ParametersListTable extends BG_TListTable {

			/**
			 * Preferred viewport is 300 pixels wide and ten rows tall, that is 10 times the
			 * current row height.
			 */
			private static final int PREFERRED_TABLE_WIDTH = 300;
			private static final int PREFERRED_NUMBER_OF_ROWS = 10;

			private static final int NAME_COLUMN = 0;
			private static final int XML_ELEMENT_NAME_COLUMN = 1;
			/**
			 * The view has two columns although the model reports one; getValueAt ignores the
			 * column index, so both columns receive the same parameter.
			 */
			private static final int COLUMN_COUNT = 2;


			public ParametersListTable(TableModel pModel) {
				super(pModel);
				setColumnCount(COLUMN_COUNT);
				setSortable(NAME_COLUMN, false);
				setSortable(XML_ELEMENT_NAME_COLUMN, false);
				setBorder(new EmptyBorder(0, 0, 0, 0));
				setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				putClientProperty("paintInactiveSelectionBackground", Boolean.TRUE);
				ParameterNameFormatter nameFormatter = new ParameterNameFormatter();
				setColumn(NAME_COLUMN, Loc.translate("omatimport.parameters.ordermaterialparameter"), new BG_TTextTableRenderer(nameFormatter), 80);
				setComparator(NAME_COLUMN, new BG_TTextComparator(nameFormatter));
				// The name column's comparator and matcher use the same formatter as its renderer,
				// so they work on the displayed name; the XML column gets only a renderer.
				setMatcher(NAME_COLUMN, new BG_TMatcher(nameFormatter));

				ParameterXMLElementNameFormatter xmlElementNameFormatter = new ParameterXMLElementNameFormatter();
				setColumn(XML_ELEMENT_NAME_COLUMN, Loc.translate("omatimport.parameters.xmlelementname"), new BG_TTextTableRenderer(xmlElementNameFormatter), 80);
				setPreferredScrollableViewportSize(new Dimension(PREFERRED_TABLE_WIDTH, PREFERRED_NUMBER_OF_ROWS
								* getRowHeight()));
			}

			private void setColumn(int pColumnIndex, String pTitle, BG_TDefaultTableCellRenderer pRenderer,
							int pPreferredWidth) {

				TableColumn column = getColumnModel().getColumn(pColumnIndex);
				column.setCellRenderer(pRenderer);
				column.setHeaderValue(pTitle);

				// A positive width sets the preferred width; zero or less caps the column's
				// maximum width at its current preferred width so it cannot grow.
				if (pPreferredWidth > 0) {
					column.setPreferredWidth(pPreferredWidth);
				} else {
					column.setMaxWidth(column.getPreferredWidth());
				}
			}

			private class ParameterNameFormatter implements BG_IFormatter<OrderMaterialParameter> {
				@Override
				public String getString(OrderMaterialParameter parameter) {
					return parameter.getName();
				}
			}


			private class ParameterXMLElementNameFormatter implements BG_IFormatter<OrderMaterialParameter> {
				@Override
				public String getString(OrderMaterialParameter parameter) {
					return parameter.getXMLElementName();
				}
			}
		}

		private class ListSelectionHandler implements ListSelectionListener {

			@Override
			public void valueChanged(ListSelectionEvent pE) {
				// Passes true regardless of the panel's enabled state, so here the button follows
				// only the selected row count.
				updateEnabledState(true);
			}


		}

		private class ListDoubleClickHandler extends MouseAdapter {
			@Override
			public void mouseClicked(MouseEvent pE) {
				// A left-button double click acts like pressing Edit, and only while the Edit
				// button is enabled.
				if (pE.getButton() == MouseEvent.BUTTON1 && pE.getClickCount() == 2) {
					if (iAddRemovePane.getEditButton().isEnabled()) {
						iAddRemovePane.getEditButton().doClick();
					}
				}
			}
		}

		private class EditParameterHandler implements ActionListener {

			private OrderMaterialParameter editParameter(Window pParentWindow,
							OrderMaterialParameter parameter) {
				// The dialog is modal, so setVisible blocks until it closes; getValue then returns
				// null if it was cancelled.
				OrderMaterialParameterEditDialog dialog = new OrderMaterialParameterEditDialog(pParentWindow, parameter);
				dialog.setModal(true);
				dialog.setVisible(true);
				return dialog.getValue();

			}

			@Override
			public void actionPerformed(ActionEvent e) {
				int[] selectedRows = iParametersListTable.getSelectedRows();
				if (selectedRows.length != 1) {
					return;
				}
				OrderMaterialParameter parameter = getSelectedParameter();
				OrderMaterialParameter result = editParameter(SwingUtilities.getWindowAncestor(OrderMaterialParametersPanel.this), parameter);
				if (result != null) {
					// Puts the new row at the old row's position, found by identity.
					iParameters.set(iParameters.indexOf(parameter), result);
					// Writes the new element name into the "Map" option under the row's option key
					// and stores the map again; for example, changing Thickness to "thk" puts
					// "thickness" mapped to "thk".
					Map map = (Map) getModel().getOption("Map");
					map.put(result.getOptionName(), result.getXMLElementName());
					getModel().setOption("Map", map);
					// Reloading the table drops the selection, so the edited row is selected again
					// afterwards.
					refresh();
					setSelectedParameter(result);
				}
			}
		}
	}

	/**
	 * Modal editor for one parameter. The two fields are bound through TGF_TOptionsAdapter to
	 * iValue under the keys "PARAM" and "PARAM_XML_ELEMENT", so whatever the user types ends up in
	 * that table.
	 */
	private class OrderMaterialParameterEditDialog extends BG_TOptionDialog {
		private Hashtable<String, Object> iValue;
		private OrderMaterialParameter iParameter;
		private TGC_TTextField iParameterName;
		private TGC_TTemplateTextField iParameterValue;



		private OrderMaterialParameterEditDialog(Window pParentWindow, OrderMaterialParameter pParameter) {
			super(pParentWindow);
			initialize(pParameter);
		}

		@Override
		public void cancel() {
			// Clearing iValue makes getValue return null, which the edit handler treats as no
			// change.
			iValue = null;
			super.cancel();
		}

		private void initialize(OrderMaterialParameter pParameter) {
			setModal(true);
			iParameter = pParameter;
			iValue = new Hashtable<String, Object>();
			// Hashtable rejects null values, so both the name and the element name must be
			// non-null here.
			iValue.put("PARAM", iParameter.getName());
			iValue.put("PARAM_XML_ELEMENT", iParameter.getXMLElementName());
			setTitle(iParameter.getName());
			TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter(iValue);
			iParameterName = new TGC_TTextField(adapter,"PARAM");
			iParameterName.setColumns(25);
			// The parameter name is shown read-only and greyed; only the element name can be
			// edited.
			iParameterName.setEditable(false);
			iParameterName.setForeground(Color.GRAY);
			// Uses the outer panel's iTemplateModel, which initialize() sets before any row can be
			// edited.
			iParameterValue = new TGC_TTemplateTextField(adapter,"PARAM_XML_ELEMENT", iTemplateModel);
			iParameterValue.setSupportedSchemes(new String[] { "xpath:" });
			iParameterValue.installXPathEditor();
			iParameterValue.setColumns(25);
			iParameterValue.setInputs(getInputs());
			// The XPath editor takes its root nodes from the element configured in the ElementName
			// option, so element paths can be built relative to it.
			iParameterValue.getXPathEditor().setRootNodesProvider(new RootNodesProvider());

			TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);
			JPanel parameterPanel = new JPanel(true);
			parameterPanel.setLayout(new BoxLayout(parameterPanel, BoxLayout.Y_AXIS));

			parameterPanel.add(new TGC_TParameterContainer(parameterGroup, iParameterName, Loc.translate("omatimport.parameter.edit.ordermaterialparameter"), true));
			parameterPanel.add(new TGC_TParameterContainer(parameterGroup, iParameterValue.getScrollPane(), Loc.translate("omatimport.parameter.edit.xmlelementname"), true));

			parameterPanel.add(Box.createVerticalGlue());
			setContent(parameterPanel);
			// Loads the initial values from iValue into both fields before the dialog is packed.
			update();
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			pack();
			// The packed size becomes the minimum size, and a null reference component centres the
			// dialog on the screen.
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}

		private OrderMaterialParameter getValue() {
			if (iValue == null) {
				return null;
			}
			// The text field has written the edited element name back into iValue through the
			// adapter, so a confirmed dialog always yields a new parameter, even when nothing
			// changed.
			String newTagName = (String) iValue.get("PARAM_XML_ELEMENT");
			return iParameter.deriveParameter(newTagName);
		}

		private void update() {
			iParameterName.update();
			iParameterValue.update();
		}
	}


	/**
	 * Converts the ElementName option into an XPath and returns the matching element nodes of the
	 * given document.
	 */
	private class RootNodesProvider implements BG_TXPathGeneratorDialog.RootNodesProvider {

		@Override
		public List<Node> getRootNodes(Document pDocument) {
			String elementName = (String) getModel().getOption(OMAT_TTaskParameters.XML_ELEMENT_NAME);
			String xpath;
			if (elementName.startsWith("xpath:")) {
				xpath = elementName.replaceFirst("xpath:", "");
			} else {
				xpath = "//*[local-name() = '" + elementName + "']";
			}
			List<Node> nodes = getRootNodes(pDocument, xpath);
			// An empty result is returned as Collections.emptyList() instead of the empty
			// ArrayList.
			if (!nodes.isEmpty()) {
				return nodes;
			}
			return Collections.emptyList();
		}

		/**
		 * A compile error prints its stack trace and returns an empty list. An evaluation error
		 * prints and returns the nodes collected so far. Attribute, text and other non-element
		 * nodes are skipped.
		 */
		private List<Node> getRootNodes(Document pDocument, String pXPath) {
			ArrayList<Node> nodes = new ArrayList<Node>();
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression exp;
			try {
				exp = xpath.compile(pXPath);
			} catch (Exception e) {
				e.printStackTrace();
				return nodes;
			}
			try {
				Object evaluationResult = exp.evaluate(pDocument, XPathConstants.NODESET);
				if (evaluationResult instanceof NodeList) {
					NodeList nodeList = (NodeList) evaluationResult;
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							nodes.add(node);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return nodes;
		}
	}

	/**
	 * Template name model shared by the element name field and the dialog's element field; it is
	 * created in initialize().
	 */
	private SN_TModel iTemplateModel;

	public OMAT_TImportPanel() {
		super(new OMAT_TImportTaskOptionsModel());
	}

	private OrderMaterialParametersPanel iOrderMaterialParametersPanel;

	@Override
	public void update() {
		// The first call builds the UI; every call then refreshes the element name field and
		// rebuilds the four rows from the current "Map" option.
		if (!iInitialized) {
			initialize();
			iInitialized = true;
		}
		iXMLElementName.update();
		// Rows are always in the order name, description, thickness, weight. Edits survive this
		// rebuild because the edit handler has already written them into "Map".
		ArrayList<OrderMaterialParameter> list = new ArrayList<OrderMaterialParameter>();

		list.add(createOrderMaterialParameter(OMAT_TTaskParameters.NAME,
						Loc.translate("omatimport.parameter.name")));
		list.add(createOrderMaterialParameter(OMAT_TTaskParameters.DESCRIPTION,
						Loc.translate("omatimport.parameter.description")));
		list.add(createOrderMaterialParameter(OMAT_TTaskParameters.THICKNESS,
						Loc.translate("omatimport.parameter.thickness")));
		list.add(createOrderMaterialParameter(OMAT_TTaskParameters.WEIGHT,
						Loc.translate("omatimport.parameter.weight")));
		iOrderMaterialParametersPanel.setOrderMaterialParameters(list);
	}

	@Override
	public boolean isPackable() {
		return true;
	}

	/**
	 * Looks up the element name by option key in the "Map" option, which must be present; a
	 * missing key gives a row with a null element name.
	 */
	private OrderMaterialParameter createOrderMaterialParameter(String pOptionName, String pDisplayName) {
		Map map = (Map) getModel().getOption("Map");
		return new OrderMaterialParameter(pDisplayName, (String) map.get(pOptionName), pOptionName);
	}

	private void initialize() {
		// Must run before any template field is created, since both fields share this model.
		iTemplateModel = new SN_TModel(getModel().getTemplateNames());

		iXMLElementName = new TGC_TTemplateTextField(getModel(),  OMAT_TTaskParameters.XML_ELEMENT_NAME, iTemplateModel);
		iXMLElementName.setDisplayName(Loc.translate("omatimport.publishable.xmlelementname"));
		// Accepts plain names or the "xpath:" scheme, the two forms RootNodesProvider handles.
		iXMLElementName.setSupportedSchemes(new String[] { "xpath:" });
		iXMLElementName.installXPathEditor();
		iXMLElementName.setInputs(getInputs());

		iOrderMaterialParametersPanel = new OrderMaterialParametersPanel();

		TGC_TParameterGroup group = new TGC_TParameterGroup(true);
		BG_TInfoPane xmlElementInfoPane = new BG_TInfoPane(iXMLElementName.GetScrollPane(), Loc.translate("omatimport.xmlelement.info"));
		TGC_TParameterContainer xmlElementNameContainer = new TGC_TParameterContainer(group, xmlElementInfoPane, Loc.translate("omatimport.xmlelementname"), true);
		JPanel firstPanel = new BG_TPageBox();
		firstPanel.add(xmlElementNameContainer);

		JPanel orderMaterialParameters = new BG_TPageBox(5);
		orderMaterialParameters.add(new BG_TInfoTextArea(Loc.translate("omatimport.parameters.info")), "Horizontal");
		orderMaterialParameters.add(iOrderMaterialParametersPanel, "Vertical");

		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		setLayout(new BG_TPageBoxLayout(15));

		add(firstPanel, "Horizontal");
		add(orderMaterialParameters, "Vertical");
	}




	/**
	 * Prefers the inputs of the SWFT model when one exists; otherwise uses this options model's
	 * own inputs. Both XPath editors receive this result.
	 */
	private BG_TFileInfo[] getInputs() {
		if (null != getModel().getSWFTModel()) {
			return getModel().getSWFTModel().getInputs();
		} else {
			return getModel().getInputs();
		}
	}


}
