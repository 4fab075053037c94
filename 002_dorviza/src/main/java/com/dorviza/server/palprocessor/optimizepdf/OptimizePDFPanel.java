/*
 * Builds a two-pane options panel: a list table on the left with one row per card (title plus a
 * checkmark icon), and a CardLayout on the right holding the card panels. The GUI is built lazily
 * on the first update() call; every later call only refreshes each card. All cards share iModel
 * and one SN_TModel of template names. Selecting a row shows the card registered under that row's
 * title, and each option change on the model refreshes the selected row's icon cell so the
 * checkmark follows the card's hasSettings().
 */
package com.dorviza.server.palprocessor.optimizepdf;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_IIconProvider;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TListTable;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class OptimizePDFPanel extends TGF_TAbstractOptionsPanel
{
    static
    {
        // Registers the "optimizepdf" localization database once, when the class loads, so it is
        // in place before any instance calls Loc.translate.
        Loc.addDatabase("optimizepdf");
    }

    /**
     * Shared prefix for option keys in the card panels; for example, "RENAME_SEPARATIONS" becomes
     * "OPTPDF_RENAME_SEPARATIONS".
     */
    static String sOptionPrefix = "OPTPDF_";
    /**
     * Guards initialize() so the components and listeners are created only once, however often
     * update() runs.
     */
    private boolean                    iInitialized              = false;
    private SN_TModel                  iTemplateModel;
    private OptimizePDFModel iModel;
    private BG_TListTable<?>           iCardListTable            = null;
    private BG_TScrollPane             iScrollableCardListTable  = null;
    private JPanel                     iCardPanel                = null;
    /**
     * List position is also the table row index, and Handler uses it to find the card for a
     * selected row.
     */
    private ArrayList<ICardPanel>      iCards;

    /**
     * Default constructor
     */
    public OptimizePDFPanel()
    {
        super(new OptimizePDFModel());
        // Keeps a typed reference for later calls; the cast relies on getModel() returning the
        // OptimizePDFModel passed to super.
        iModel = (OptimizePDFModel) getModel();
        iCards = new ArrayList<ICardPanel>();
    }

    /**
     * Do the initialization.
     * 
     */
    public void update()
    {
        // The first update() builds the GUI; the card loop below then runs on every call,
        // including the first.
        if (!iInitialized)
        {
            initialize();
            iInitialized = true;
        }

        for (int ii = 0; ii < iCards.size(); ii++)
            iCards.get(ii).update();
    }

    public boolean isPackable()
    {
        return true;
    }

    /**
     * Initializes the actual GUI.
     * 
     */
    private void initialize()
    {
        // A single SN_TModel over the template names is handed to every card, so all cards resolve
        // smart names against the same list.
        iTemplateModel = new SN_TModel(iModel.getTemplateNames());
        
        // Add the sub panels

        {
            // The order of these adds sets both the row order in the list table and the card shown
            // first.
            iCards.add(new PreprocessPanel(iModel, iTemplateModel));
            iCards.add(new ColorManagementPanel(iModel, iTemplateModel));
            iCards.add(new ApplyProcStepPanel(iModel, iTemplateModel));
            iCards.add(new OptimizeLayerPanel(iModel, iTemplateModel));
            iCards.add(new OptimizeSeparationPanel(iModel, iTemplateModel));
            iCards.add(new RemoveSeparationPanel(iModel, iTemplateModel));
            iCards.add(new OptimizeSeparationPropertiesPanel(iModel, iTemplateModel));
            iCards.add(new OptimizeDocumentPanel(iModel, iTemplateModel));
            iCards.add(new PageBoxesPanel(iModel, iTemplateModel));
        }

        // Setup the card list table

        {
            // Both columns get the card object itself from CardListTableModel; the renderers
            // decide what to show: column 0 the title, column 1 the checkmark.
            iCardListTable = new BG_TListTable<Object>(new CardListTableModel());
            iCardListTable.setTableHeader(null);
            iCardListTable.setColumnCount(2);
            iCardListTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            iCardListTable.setBorder(BorderFactory.createEmptyBorder());
            iCardListTable.getColumnModel().getColumn(0).setCellRenderer(new BG_TTextTableRenderer(new DataFormatter()));
            iCardListTable.getColumnModel().getColumn(1).setCellRenderer(new BG_TTextTableRenderer(new IconProvider()));
            iCardListTable.setRowHeight(iCardListTable.getRowHeight() + 1);
            iCardListTable.setIntercellSpacing(new Dimension(0, 0));
            // The icon column is capped at 18 pixels so the title column takes the rest of the
            // width.
            iCardListTable.getColumnModel().getColumn(1).setMaxWidth(18);
			
            iScrollableCardListTable = new BG_TScrollPane((Component) iCardListTable);
            iScrollableCardListTable.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            iScrollableCardListTable.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            if (BG_TSystem.MAC_OS_X)
            {
                iScrollableCardListTable.setBorder(BorderFactory.createEmptyBorder());
            }
            // The list width is at least 180 pixels, otherwise the widest rendered title plus 20;
            // a title with a preferred width of 210 gives 230.
            int lWidth = 180;
            for (int ii = 0; ii < iCardListTable.getRowCount(); ii++)
            {
                TableCellRenderer lRenderer = iCardListTable.getCellRenderer(ii, 0);
                Component lComp = iCardListTable.prepareRenderer(lRenderer, ii, 0);
                lWidth = Math.max(lComp.getPreferredSize().width + 20, lWidth);
            }

            iScrollableCardListTable.setPreferredWidth(lWidth);
            // The minimum is set to the preferred size so the X-axis BoxLayout cannot squeeze the
            // list narrower than its titles.
            iScrollableCardListTable.setMinimumSize(iScrollableCardListTable.getPreferredSize());

            // The first row is selected before the listener is added, so this initial selection
            // does not reach Handler.
            iCardListTable.setRowSelectionInterval(0, 0);
            iCardListTable.getSelectionModel().addListSelectionListener(new Handler());
        }

        // Setup the card panel

        {
            iCardPanel = new JPanel(new CardLayout());

            /* Add Cards */
            for (int ii = 0; ii < iCards.size(); ii++)
            {
                String lName = iCards.get(ii).getTitle();
                // Each card is added under its title, which is the key Handler later passes to
                // CardLayout.show.
                iCardPanel.add(iCards.get(ii), lName);
            }
        }

        // Assemble the main panel

        {
            JPanel lMainPanel = new JPanel();
            lMainPanel.setLayout(new BoxLayout(lMainPanel, BoxLayout.X_AXIS));
            lMainPanel.add(iScrollableCardListTable);
            lMainPanel.add(Box.createHorizontalStrut(10));
            lMainPanel.add(iCardPanel);
            CardLayout lCardLayout = (CardLayout) iCardPanel.getLayout();
            lCardLayout.show(iCardPanel, iCards.get(0).getName());

            /* Set Layout and add everything */
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            JLabel lInfo = new JLabel(Loc.translate("optpdf.sentence.maininfo"));
            lInfo.setAlignmentX(Component.LEFT_ALIGNMENT);
            lMainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            add(lInfo);
            add(Box.createVerticalStrut(10));
            add(lMainPanel);
            TGC_TParameterBox lPowerBox = new TGC_TParameterBox();
            // Adds a disabled info pane at the bottom that shows the translated "powered by" text.
            BG_TInfoPane lPower = new BG_TInfoPane(lPowerBox, Loc.translate("optpdf.info.poweredby"));
            add(Box.createVerticalStrut(5));
            lPower.setEnabled(false);
            add(lPower);
        }
        
        ((TGF_TDefaultOptionsModel)iModel).addOptionChangeListener(new OptionChangedHandler());
    }

    /**
     * Card table model.
     * 
     */
    private class CardListTableModel extends AbstractTableModel
    {

        @Override
        public int getRowCount()
        {
            // One row per card, so the row count follows the size of iCards.
            return iCards.size();
        }

        @Override
        public int getColumnCount()
        {
            return 2;
        }

        @Override
        public Object getValueAt(int aRow, int aColumn)
        {
            // Every column returns the whole card; aColumn is ignored, and the column renderers
            // pick the title or the icon.
            return iCards.get(aRow);
        }
    }

    /**
     * Card table data formatter
     * 
     */
    private static class DataFormatter implements BG_IFormatter<Object>
    {
        @Override
        public String getString(Object aValue)
        {
            if (aValue instanceof ICardPanel)
                return ((ICardPanel) aValue).getTitle();
            // Fallback text for any value that is not a card.
            return "???";
        }
    }

    /**
     * Card table icon provider
     * 
     */
    private static class IconProvider implements BG_IIconProvider<Object>
    {
        /**
         * Loaded once when the class loads and shared by every row that shows a checkmark.
         */
        private static BG_TImageIcon mCheckIcon = BG_TImageIcon.LoadImageFor("checkmark");

        @Override
        public Icon getIcon(Object aValue)
        {
            if (aValue instanceof ICardPanel)
            {
                // A card with no settings gets a null icon, which leaves its icon cell empty.
                return ((ICardPanel) aValue).hasSettings() ? mCheckIcon : null;
            }
            return null;
        }

        @Override
        public Icon getPrototypeIcon()
        {
            return null;
        }
    }

    /**
     * Card list event handler
     * 
     */
    private class Handler implements ListSelectionListener
    {
        @Override
        public void valueChanged(ListSelectionEvent aEvent)
        {
            // Intermediate events during a mouse drag are skipped; only the final selection
            // switches cards.
            if (aEvent.getValueIsAdjusting())
                return;

            int lSelectedRow = iCardListTable.getSelectedRow();
            // A row of -1 means nothing is selected; the visible card is then left unchanged.
            if (lSelectedRow >= 0)
            {
                CardLayout lCardLayout = (CardLayout) iCardPanel.getLayout();
                lCardLayout.show(iCardPanel, iCards.get(lSelectedRow).getTitle());
                // Focus is returned to the list so keyboard navigation through the cards keeps
                // working after a switch.
                iCardListTable.requestFocusInWindow();
            }
        }
    }


    private class OptionChangedHandler implements TGF_IOptionChangeListener
    {

        public void optionChange(TGF_TOptionChangeEvent aEvent)
        {
            // Only the selected row is refreshed, because its card is the one currently shown and
            // edited; column 1 holds the checkmark that hasSettings() controls.
            int lSelectedRow = iCardListTable.getSelectedRow();
            if (lSelectedRow >= 0)
            {
                ((AbstractTableModel)iCardListTable.getModel()).fireTableCellUpdated(lSelectedRow, 1);
            }
            
        }}
}
