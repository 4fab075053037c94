/*
 * Builds the options panel for a stock task: a text field for one XML element name and a table of
 * sheet-size parameters, each pairing a translated label with the XML element name stored in the
 * task options model under its own option key. update() builds the components on its first call,
 * then on every call rebuilds the parameter list from the model's current option values. Editing
 * goes through a modal dialog that returns a modified copy, which the edit handler puts into the
 * list, writes back to the model under the parameter's option key, and reselects in the table. The
 * nested options model supplies the task name and delegates ticket launching to grouped launching.
 */
package com.dorviza.server.snd.tsk.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TAddRemovePane;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TListTable;
import com.barco.bg.core.server.ui.general.BG_TMatcher;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TResizeGripper;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTextComparator;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TDefaultTableCellRenderer;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class SD_TStockTaskOptionsPanel extends TGF_TAbstractOptionsPanel {


    static {
        // Runs once when the class is initialized, before any constructor or update(), so every
        // Loc.translate call in this class can find the "gangruns" keys.
        Loc.addDatabase("gangruns");
    }

    /**
     * Option key under which the top text field reads and writes its value in the model.
     */
    private static final String XML_ELEMENT_NAME = "size.xmlelbynam";

    /**
     * Each of these option keys names a model option whose String value is the XML element name
     * for one sheet-size field; update() reads them and the edit handler writes them back.
     */
    private static final String SUBSTRATE = "size.map.Substrate";
    private static final String SHEET_NAME = "size.map.Name";
    private static final String SHEET_TYPE = "size.map.Type";

    private static final String SHEET_WIDTH = "size.map.Width";
    private static final String SHEET_HEIGHT = "size.map.Height";

    private static final String ROLL_HEIGHTMIN = "size.map.HeightMin";
    private static final String ROLL_HEIGHTMAX = "size.map.HeightMax";

    private static final String TOP_MARGIN = "size.map.MarginTop";
    private static final String BOTTOM_MARGIN = "size.map.MarginBottom";
    private static final String LEFT_MARGIN = "size.map.MarginLeft";
    private static final String RIGHT_MARGIN = "size.map.MarginRight";


    private static final String USE_AVAILABLE_QUANTITY = "size.map.Ris";
    private static final String AVAILABLE_QUANTITY = "size.map.InStock";

    private static final String MATERIAL = "size.map.Material";

    private static final String RANKING = "size.map.Ranking";

    /**
     * Guards initialize() so the components are built once, even though update() can be called
     * many times.
     */
    private boolean iInitialized;
    private TGC_TTextField iXMLElementName;

    private SheetSizeParametersPanel iSheetSizeParametersPanel;

    public SD_TStockTaskOptionsPanel() {
        super(new OptionsModel());
    }

    /**
     * Each call builds a fresh list of fifteen parameters in this fixed order; both table columns
     * are set unsortable, so this order is also the row order the user sees.
     */
    public void update() {
        if (!iInitialized) {
            initialize();
            iInitialized = true;
        }
        // Must come after initialize(), because iXMLElementName is null until the first call
        // builds it.
        iXMLElementName.update();

        List<SheetSizeParameter> parameters = new ArrayList<SheetSizeParameter>();


        parameters.add(createSheetSizeParameter(SUBSTRATE, Loc.translate("gangruns.importsizes.parameter.substrate")));



        parameters.add(createSheetSizeParameter(SHEET_NAME, Loc.translate("gangruns.importsizes.parameter.sheetname")));
        parameters.add(createSheetSizeParameter(SHEET_TYPE, Loc.translate("gangruns.importsizes.parameter.sheettype")));
        parameters.add(createSheetSizeParameter(SHEET_WIDTH, Loc.translate("gangruns.importsizes.parameter.sheetwidth")));
        parameters.add(createSheetSizeParameter(SHEET_HEIGHT, Loc.translate("gangruns.importsizes.parameter.sheetheight")));

        parameters.add(createSheetSizeParameter(ROLL_HEIGHTMIN, Loc.translate("gangruns.importsizes.parameter.rollheightmin")));
        parameters.add(createSheetSizeParameter(ROLL_HEIGHTMAX, Loc.translate("gangruns.importsizes.parameter.rollheightmax")));

        parameters.add(createSheetSizeParameter(TOP_MARGIN, Loc.translate("gangruns.importsizes.parameter.topmargin")));
        parameters.add(createSheetSizeParameter(BOTTOM_MARGIN, Loc.translate("gangruns.importsizes.parameter.bottommargin")));
        parameters.add(createSheetSizeParameter(LEFT_MARGIN, Loc.translate("gangruns.importsizes.parameter.leftmargin")));
        parameters.add(createSheetSizeParameter(RIGHT_MARGIN, Loc.translate("gangruns.importsizes.parameter.rightmargin")));



        parameters.add(createSheetSizeParameter(USE_AVAILABLE_QUANTITY, Loc.translate("gangruns.importsizes.parameter.useavailablequantity")));
        parameters.add(createSheetSizeParameter(AVAILABLE_QUANTITY, Loc.translate("gangruns.importsizes.parameter.availablequantity")));

        parameters.add(createSheetSizeParameter(MATERIAL, Loc.translate("gangruns.importsizes.parameter.material")));

        parameters.add(createSheetSizeParameter(RANKING, Loc.translate("gangruns.importsizes.parameter.ranking")));

        // Replaces the panel's list with the new one; earlier edits survive because the edit
        // handler already wrote them into the model, where createSheetSizeParameter reads them
        // again.
        iSheetSizeParametersPanel.setSheetSizeParameters(parameters);
    }

    public boolean isPackable() {
        return true;
    }

    /**
     * Lays out a top page box holding the XML element name field in an info pane and a bottom page
     * box holding the info text above the parameter table, with a gap of 15 between the two boxes.
     */
    private void initialize() {
        iXMLElementName = new TGC_TTextField(getModel(), XML_ELEMENT_NAME);
        iXMLElementName.setDisplayName(Loc.translate("gangruns.importsizes.publishable.xmlelementname"));

        iSheetSizeParametersPanel = new SheetSizeParametersPanel();

        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        BG_TInfoPane infoPane = new BG_TInfoPane(iXMLElementName, Loc.translate("gangruns.importsizes.xmlelement.info"));
        TGC_TParameterContainer container = new TGC_TParameterContainer(group, infoPane, Loc.translate("gangruns.importsizes.xmlelementname"), true);

        BG_TPageBox top = new BG_TPageBox();
        top.add(container);

        BG_TPageBox bottom = new BG_TPageBox(5);
        bottom.add(new BG_TInfoTextArea(Loc.translate("gangruns.importsizes.parameters.info")), "Horizontal");
        bottom.add(iSheetSizeParametersPanel, "Vertical");

        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
        setLayout(new BG_TPageBoxLayout(15));
        add(top, "Horizontal");
        add(bottom, "Vertical");
    }

    /**
     * Reads the option as a String, so an option whose value is not a String throws
     * ClassCastException here, and a missing option gives a parameter with a null XML element
     * name.
     */
    private SheetSizeParameter createSheetSizeParameter(String optionName, String name) {

        return new SheetSizeParameter(name, (String) getModel().getOption(optionName), optionName);
    }

    /**
     * Shows the parameter list in a table with an edit button; the table model reads iParameters
     * directly, so changing that list and firing a data change is how the table gets updated.
     */
    private class SheetSizeParametersPanel extends BG_TPageBox {
        private List<SheetSizeParameter> iParameters;

        private ParametersListTableModel iParametersListTableModel;
        private ParametersListTable iParametersListTable;

        private BG_TAddRemovePane iAddRemovePane;

        /**
         * Kept as fields so refresh() can remove and re-add these same handler instances.
         */
        private SD_TStockTaskOptionsPanel.SheetSizeParametersPanel.ListSelectionHandler iListSelectionHandler;
        private SD_TStockTaskOptionsPanel.SheetSizeParametersPanel.ListDoubleClickHandler iListDoubleClickHandler;

        public SheetSizeParametersPanel() {
            iParameters = new ArrayList<SheetSizeParameter>();
            build();
        }

        /**
         * Stores the given list itself rather than a copy, so later edits through iParameters.set
         * change that list.
         */
        public void setSheetSizeParameters(List<SheetSizeParameter> parameters) {
            iParameters = parameters;
            refresh();
        }

        /**
         * Besides the panel, disables the table and the edit button; the button also stays
         * disabled unless exactly one row is selected.
         */
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            iParametersListTable.setEnabled(enabled);
            updateEnabledState(enabled);
        }

        /**
         * The handlers are created before the table and the final refresh(), because refresh()
         * removes and re-adds them and needs them to exist.
         */
        private void build() {
            iListSelectionHandler = new ListSelectionHandler();
            iListDoubleClickHandler = new ListDoubleClickHandler();

            iParametersListTableModel = new ParametersListTableModel();
            iParametersListTable = new ParametersListTable(iParametersListTableModel);

            BG_TScrollPane scrollPane = new BG_TScrollPane(iParametersListTable);
            // On Mac OS X the scroll pane gets a resize gripper in its lower-right corner.
            if (BG_TSystem.MAC_OS_X) {
                scrollPane.setLowerRightCornerPolicy(1);
                scrollPane.setCorner("LOWER_RIGHT_CORNER", new BG_TResizeGripper());
            }

            iAddRemovePane = new BG_TAddRemovePane(scrollPane);
            // The edit button is shown but starts disabled; it is enabled only once
            // updateEnabledState sees exactly one selected row.
            iAddRemovePane.getEditButton().setVisible(true);
            iAddRemovePane.getEditButton().setEnabled(false);
            iAddRemovePane.getEditButton().addActionListener(new SD_TStockTaskOptionsPanel.SheetSizeParametersPanel.EditParameterHandler());

            setOpaque(false);
            add(iAddRemovePane, "Vertical");

            // First refresh runs with the empty list set in the constructor, so the table starts
            // with zero rows.
            refresh();
        }

        /**
         * Detaches the selection and mouse listeners while the data-change event is fired, so any
         * selection events raised by that change do not run updateEnabledState, then attaches them
         * again.
         */
        private void refresh() {
            iParametersListTable.getSelectionModel().removeListSelectionListener(iListSelectionHandler);
            iParametersListTable.removeMouseListener(iListDoubleClickHandler);
            iParametersListTableModel.fireTableDataChanged();
            iParametersListTable.addMouseListener(iListDoubleClickHandler);
            iParametersListTable.getSelectionModel().addListSelectionListener(iListSelectionHandler);
        }

        /**
         * Example: with the panel enabled and one row selected the button is enabled; with no
         * selection, or with enabled false, it is disabled.
         */
        private void updateEnabledState(final boolean enabled) {
            //This selectionModel will ensure there is no more than one row selected.
            final boolean canEdit = iParametersListTable.getSelectedRowCount() == 1;
            iAddRemovePane.getEditButton().setEnabled(enabled && canEdit);
        }

        /**
         * Looks up the model row with indexOf; SheetSizeParameter does not override equals, so
         * this matches only the same object. A negative view row leaves the current selection
         * unchanged.
         */
        private void setSelectedParameter(SheetSizeParameter parameter) {
            int tableRow = iParametersListTableModel.getRowIndexOf(parameter);
            int viewRow = iParametersListTable.convertToView(tableRow);

            if(viewRow >= 0) {
                iParametersListTable.getSelectionModel().setSelectionInterval(viewRow, viewRow);
            }
        }

        /**
         * Returns null when no row is selected; the view row is converted to a model row first,
         * since the table's view index and the list index can differ.
         */
        private SheetSizeParameter getSelectedParameter() {
            SheetSizeParameter selectedParameter = null;

            int viewRow = iParametersListTable.getSelectedRow();

            if(viewRow >= 0) {
                int tableRow = iParametersListTable.convertToModel(viewRow);
                 selectedParameter = (SheetSizeParameter) iParametersListTableModel.getValueAt(tableRow, ParametersListTableModel.OBJECT_COLUMN);
            }

            return selectedParameter;
        }

        /**
         * Has one column whose cells are the whole parameter object, whatever column index is
         * asked for; the table's two view columns each turn that object into text through a
         * formatter.
         */
        private class ParametersListTableModel extends AbstractTableModel {
            private static final int OBJECT_COLUMN = 0;
            private static final int COLUMN_COUNT = 1;

            public int getRowCount() {
                return iParameters.size();
            }

            public int getColumnCount() {
                return COLUMN_COUNT;
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                return iParameters.get(rowIndex);
            }

            public int getRowIndexOf(Object parameter) {
                return iParameters.indexOf(parameter);
            }
        }

        /**
         * Shows each parameter's label and XML element name in two unsortable columns and allows
         * only one selected row at a time.
         */
        private class ParametersListTable extends BG_TListTable<SheetSizeParameter> {
            private static final int PREFERRED_TABLE_WIDTH = 300;
            private static final int PREFERRED_NUMBER_OF_ROWS = 10;

            private static final int NAME_COLUMN = 0;
            private static final int XML_ELEMENT_NAME_COLUMN = 1;
            private static final int COLUMN_COUNT = 2;

            public ParametersListTable(TableModel model) {
                super(model);
                setColumnCount(COLUMN_COUNT);
                setSortable(NAME_COLUMN, false);
                setSortable(XML_ELEMENT_NAME_COLUMN, false);
                setBorder(new EmptyBorder(0, 0, 0, 0));
                setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                this.putClientProperty("paintInactiveSelectionBackground", Boolean.TRUE);
                ParameterNameFormatter parameterNameFormatter = new ParameterNameFormatter();
                setColumn(NAME_COLUMN, Loc.translate("gangruns.importsizes.parameters.sheetsizeparameter"), new BG_TTextTableRenderer(parameterNameFormatter), 80);
                // The comparator and matcher use the same formatter as the renderer, so they work
                // on the displayed label text.
                setComparator(NAME_COLUMN, new BG_TTextComparator<SD_TStockTaskOptionsPanel.SheetSizeParameter>(parameterNameFormatter));
                setMatcher(NAME_COLUMN, new BG_TMatcher<SD_TStockTaskOptionsPanel.SheetSizeParameter>(parameterNameFormatter));
                ParameterXMLElementNameFormatter parameterXMLElementNameFormatter = new ParameterXMLElementNameFormatter();
                setColumn(XML_ELEMENT_NAME_COLUMN   , Loc.translate("gangruns.importsizes.parameters.xmlelementname"), new BG_TTextTableRenderer(parameterXMLElementNameFormatter), 80);

                // Sizes the viewport to 300 pixels wide and ten rows high; with 16-pixel rows that
                // is 160 pixels.
                setPreferredScrollableViewportSize(new Dimension(PREFERRED_TABLE_WIDTH, PREFERRED_NUMBER_OF_ROWS * getRowHeight()));
            }

            /**
             * A positive width becomes the preferred width; otherwise the column's maximum width
             * is capped at its current preferred width. Both calls in this class pass 80.
             */
            private void setColumn(int index, String name, BG_TDefaultTableCellRenderer renderer, int width) {
                TableColumn column = getColumnModel().getColumn(index);
                column.setCellRenderer(renderer);
                column.setHeaderValue(name);
                if (width > 0) {
                    column.setPreferredWidth(width);
                } else {
                    column.setMaxWidth(column.getPreferredWidth());
                }
            }

            private class ParameterNameFormatter implements BG_IFormatter<SheetSizeParameter> {
                public String getString(SheetSizeParameter data) {
                    return data.getName();
                }
            }

            private class ParameterXMLElementNameFormatter implements BG_IFormatter<SheetSizeParameter> {
                public String getString(SheetSizeParameter data) {
                    return data.getXmlElementName();
                }
            }
        }

        /**
         * Re-evaluates the edit button on every selection change, always passing true as the
         * enabled flag.
         */
        private class ListSelectionHandler implements ListSelectionListener {
            public void valueChanged(ListSelectionEvent e) {
                updateEnabledState(true);
            }
        }

        /**
         * A left-button double-click acts like pressing the edit button, but only while that
         * button is enabled, so it needs the same single-row selection.
         */
        private class ListDoubleClickHandler extends MouseAdapter {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1
                        && (e.getClickCount() == 2)
                        && iAddRemovePane.getEditButton().isEnabled()) {
                    iAddRemovePane.getEditButton().doClick();
                }
            }
        }

        private class EditParameterHandler implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                // The edit works on exactly one row; any other selection count ends the action
                // with no change.
                if (iParametersListTable.getSelectedRows().length != 1) return;
                //Make copy of selected sheetsize parameter, and let the user edit the copy
                SheetSizeParameter originalParameter = getSelectedParameter();
                // The dialog is modal, so this call blocks until it closes; it returns a new
                // parameter on confirm and null on cancel, leaving the original untouched.
                final SheetSizeParameter sheetSizeParameter = SheetSizeParameterEditDialog.editParameter(SwingUtilities.getWindowAncestor(SD_TStockTaskOptionsPanel.SheetSizeParametersPanel.this), originalParameter);
                if (sheetSizeParameter == null) return;

                // Replaces the original object at its own index; the lookup matches by identity
                // because equals is not overridden.
                iParameters.set(iParameters.indexOf(originalParameter), sheetSizeParameter);
                // Writes the new name into the model so that the next update(), which rebuilds the
                // list from the model, shows it again.
                SD_TStockTaskOptionsPanel.this.getModel().setOption(sheetSizeParameter.getOptionName(), sheetSizeParameter.getXmlElementName());

                // Reselecting comes after refresh() so the listeners are attached again; the
                // selection event then runs updateEnabledState and enables the edit button for the
                // reselected row.
                SD_TStockTaskOptionsPanel.SheetSizeParametersPanel.this.refresh();
                setSelectedParameter(sheetSizeParameter);
            }
        }

    }


    /**
     * Modal dialog in which only the XML element name can be changed; confirming stores a modified
     * copy of the parameter, and closing any other way leaves that copy null.
     */
    private static class SheetSizeParameterEditDialog extends BG_TOptionDialog {
        private SheetSizeParameter iOriginalParameter;
        private SheetSizeParameter iParameter;

        private BG_TTextField iName;
        private BG_TTextField iXmlElementName;

        public static SheetSizeParameter editParameter(Window parent, SheetSizeParameter originalParameter) {
            SheetSizeParameterEditDialog dialog = new SheetSizeParameterEditDialog(parent, originalParameter);
            dialog.setVisible(true);
            // Any option other than YES makes the method return null, which the caller treats as
            // no change.
            if (dialog.getOption().equals(BG_TOptionPane.Option.YES)) {
                return dialog.getParameter();

            } else {
                return null;
            }
        }

        public SheetSizeParameter getParameter() {
            return iParameter;
        }

        /**
         * Builds the copy from the field text before super.yes() so that getParameter() holds the
         * result when editParameter reads it.
         */
        public void yes() {
            String xmlElementName = iXmlElementName.getText();
            iParameter = iOriginalParameter.withXmlElementName(xmlElementName);
            super.yes();
        }

        private SheetSizeParameterEditDialog(Window parent, SheetSizeParameter selectedParameter) {
            super(parent);
            setModal(true);
            setTitle(selectedParameter.getName());
            iOriginalParameter = selectedParameter;

            iName = new BG_TTextField(20);
            // The label field is disabled, so it only shows the parameter's name; only the XML
            // element name field can be changed.
            iName.setEnabled(false);

            iXmlElementName = new BG_TTextField(20);
            iName.setText(selectedParameter.getName());
            iXmlElementName.setText(selectedParameter.getXmlElementName());

            BG_TParameterGroup group = new BG_TParameterGroup(true);

            BG_TPageBox editPane = new BG_TPageBox();
            editPane.add(new BG_TParameterContainer(group, iName, new JLabel(Loc.translate("gangruns.importsizes.parameter.edit.sheetsizeparameter")), 1));
            editPane.add(new BG_TParameterContainer(group, iXmlElementName, new JLabel(Loc.translate("gangruns.importsizes.parameter.edit.xmlelementname")), 1));

            setContent(editPane);
            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);
            pack();
            // Uses the packed size as the minimum, so the dialog can grow but not shrink below its
            // content.
            setMinimumSize(getPreferredSize());

            // Passing null centers the dialog on the screen rather than over the parent window.
            setLocationRelativeTo(null);
        }
    }

    /**
     * Holds a label, an XML element name and the option key they belong to; changes are made by
     * withXmlElementName, which returns a new object and leaves this one as it was.
     */
    private static class SheetSizeParameter {
        private String iName;
        private String iXMLElementName;
        private String iOptionName;

        public SheetSizeParameter(String name, String xmlElementName, String optionName) {
            iName = name;
            iXMLElementName = xmlElementName;
            iOptionName = optionName;
        }

        public String getName() {
            return iName;
        }

        public String getXmlElementName() {
            return iXMLElementName;
        }

        public String getOptionName() {
            return iOptionName;
        }

        public String toString() {
            return iName + "=" + iXMLElementName;
        }

        public SheetSizeParameter withXmlElementName(String xmlElementName) {
            return new SheetSizeParameter(iName, xmlElementName, iOptionName);
        }
    }

    /**
     * Allows public parameters, names the task, reports the output section as disabled, and hands
     * ticket creation to GroupedLaunching.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel {
        public OptionsModel() {
            setAllowPublicParameters(true);
        }

        protected String TaskName() {
            return "sndstocktask";
        }

        public boolean IsOutputSectionDisabled() {
            return true;
        }

        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] aFiles, AT_TTicket aTicket, TGFS_ITaskLaunchOptionsModel aTaskLaunchModel) {
            return GroupedLaunching(aFiles, aTicket, aTaskLaunchModel);
        }
    }
}
