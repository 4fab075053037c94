/*
 * Builds and drives the plate view: a plates table above a collapsible details area that holds a
 * selection bar, a properties panel and flat thumbnails. Selecting rows in the table fills the
 * selection bar (sheet side, separations, variant, status) and the properties panel. Clicks in the
 * bar or on a thumbnail are turned back into a table selection through updateTableSelection or
 * setSelectionInTable. Reads of job entities are wrapped in lockRead/unlockRead on the job model
 * from getJobModel. The thumbnails adapter's follow-parent-selection flag stops the two selection
 * listeners from clearing each other, and user preferences round-trip through a Hashtable with
 * fixed keys.
 */
package com.dorviza.print.fasttrack.client.plugins.plateview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TContainerSplitPaneUI;
import com.barco.bg.core.server.ui.general.BG_TDropButton2;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TShowHideMenuItem;
import com.barco.bg.core.server.ui.general.BG_TSplitPane;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTheme;
import com.barco.bg.core.server.ui.general.BG_TZeroWidthSplitPaneUI;
import com.barco.bg.core.server.ui.general.preferences.PL_IPreferenceListener;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_MainPanel;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.client.task.TaskLauncherClient;
import com.dorviza.print.fasttrack.client.task.operations.FT_Selection;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateValueObject;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.FlatThumbnail;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.UseCaseLib;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The main panel of the plate view: a plates table on top and a details panel with selection bar, properties and
 * flats below.
 */
@SuppressWarnings({"serial"})
public class PLV_MainPanel  extends BV_MainPanel  {
    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------
    /** The identifier of the plate view. */
    private final String cViewPlate = "PlateView";

    // Action commands shared by createColumnMenuItem, which stamps them on the three Columns menu
    // actions, and showColumnSelectionDialog, which compares the incoming command against them to
    // choose the table whose column dialog opens.
    public static final String PLATES  = "Plates";
    public static final String SEPARATIONS  = "Separations";
    public static final String APPROVALS  = "Approvals";
    // ------------------------------------------------------------------------
    // Private variables
    // ------------------------------------------------------------------------

    private BG_TDropButton2 iButtonSideOf;
    // Drop button that lists the imposition layers of the selected element's imposition, one
    // ActionVariantChanged per layer carrying its id; SelPanelFillVariants fills it and hides it
    // when that list is empty.
    private BG_TDropButton2 iButtonVariant;
    // Close button of the details area, added only outside Mac OS X; it fires iShowAction, and
    // because a plain JButton reports isSelected false, a click always hides the details.
    private JButton iButtonHide;
    private JMenuItem iMenuItemViewDetails;
    // iLabelSideOf names the sheet of the current selection; iLabelStatus shows the status shared
    // by all selected rows, or only its title when they differ.
    private JLabel iLabelSideOf, iLabelStatus;
    // Passed to the plates table adapter at creation and placed at the right of the plates header;
    // on Mac OS X it is created but never added to the panel.
    private JLabel iLabelDescription;
    // iPanelSeparation holds one colour check box per ink of the selected sheet side;
    // iSelectionPanel is the whole bar and is visible only while the table has a selection.
    private JPanel iPanelSeparation, iSelectionPanel;
    // The same object as the bottom component of iSplitPane, kept typed as FlatsPanel so that
    // getDividerItems can be reached for the Mac OS X split pane UI.
    private FlatsPanel iSplitPaneBottom;
    private JScrollPane iScrollPaneFlats, iScrollPanePlates;
    private BG_TSplitPane iSplitPane;
    // Details height to restore when the details area is shown again; it stays -1 until
    // setUserPreferences loads preferences with the details hidden, and getUserPreferences saves
    // it back while they remain hidden.
    private int iDetailsSize = -1;
    // Horizontal split inside the details area, with the properties panel on the left and the flat
    // thumbnails on the right.
    private BG_TSplitPane iSplitPaneFlat;
    private PLV_PropertiesPanel iPropertiesPanel;

    // Its model is cast to PLV_TableAdapterPlates wherever it is used, and a view row must be
    // mapped through getIndexes() before its model object is read.
    private PLV_TablePlates iTable;
    // Flat thumbnails whose adapter is built on iTable; their selection listener drives
    // setSelectionInTable.
    private PLV_ThumbsFlats iThumbsFlats;

    // Shared by the close button and the view-details menu item; its SELECTED_KEY mirrors whether
    // the details are shown.
    private ToggleDetailsAction iShowAction;

    // Filters
    private Action iHiddenSeparationsAction;
    // Both filter actions start with SELECTED_KEY true, meaning hidden entries are shown. The
    // lazily built check boxes and menu items below all wrap these same two actions, so any of
    // them toggles the one shared state.
    private Action iHiddenPlatesAction;

    // Built on first request by the getters below.
    private JCheckBox iCheckBoxSeparations, iCheckBoxPlates;
    private JCheckBoxMenuItem iMenuItemSeparations, iMenuItemPlates;
    // Held in fields only after createColumnMenuItem has built them.
    private Action iActionPlates, iActionSeparations, iActionApprovals;
    // Id of the sheet side of the first selected row, set by SelPanelFillSheetSide and null when
    // no side of the sheet matched; the variant and separation actions reselect on it.
    private String iSheetSideId;
    // Ink names of the selected rows in selection order, one slot per row and null for a row
    // without an ink; the variant and side actions reselect on them and SelPanelFillSeparations
    // ticks the matching colour boxes.
    private String[] iInkName;
    // Id of the imposition layer of the current selection; SelPanelFillVariants changes it only
    // when a listed layer matches, and the side and separation actions reselect on it.
    private String iLayerId = "";

    // Created with the panel, registered only in the licensed branch of the constructor and
    // removed in BGFree.
    private PilotPreferenceHandler iPreferenceListener = new PilotPreferenceHandler();
    // Created on first use by getPlatesTableModelListener.
    private PlatesTableModelListener iPlatesTableModelListener;
    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    /**
     * Instantiates a new plate view main panel.
     */
    public PLV_MainPanel() {
        // Without the license the panel shows only a centred message and nothing below is built,
        // so iSplitPane, iTable and the actions stay null; getUserPreferences, setUserPreferences
        // and getMenuItemViewDetails check iSplitPane for that case.
        if (!JM_Manager.isLicenseCP()) {
            JLabel lable = new JLabel(Loc.translate("FastTrack.Plugins.NoLicense"));
            lable.setHorizontalAlignment(SwingConstants.CENTER);
            add(lable, BorderLayout.CENTER);
        } else {
            // The actions are created before any panel, because FlatsPanel adds iShowAction to its
            // close button and would otherwise register null.
            iHiddenPlatesAction = new HiddenPlatesAction();
            iHiddenSeparationsAction = new HiddenSeparationsAction();
            // Initialize Actions
            iShowAction = new ToggleDetailsAction();

            // the table
            JPanel plates = createPlatesPanel();

            // Built after the plates panel because FlatsPanel hands iTable to its thumbnails
            // adapter; swapping the two calls would give that adapter a null table.
            JPanel flatsPanel = createFlatsPanel();
            iSplitPaneBottom = (FlatsPanel) flatsPanel;
            // Outside Mac OS X a zero-width divider border is drawn on top of the details area; on
            // Mac OS X the divider is instead the container UI set below.
            if (!BG_TSystem.MAC_OS_X) {
                flatsPanel.setBorder(BG_TTheme.createZeroWidthDividerBorder(SwingConstants.TOP));
            }

            iSplitPane = new BG_TSplitPane(JSplitPane.VERTICAL_SPLIT, plates, flatsPanel);
            // A resize weight of 1 gives all extra height to the plates table, so the details area
            // keeps its height when the window grows.
            iSplitPane.setResizeWeight(1);
            iSplitPane.setContinuousLayout(true);
            iSplitPane.setPreserveDividerLocation(true);

            if (BG_TSystem.MAC_OS_X) {
                // On Mac OS X the divider itself carries the properties tab buttons and the
                // selection bar returned by getDividerItems.
                iSplitPane.setUI(new BG_TContainerSplitPaneUI(iSplitPaneBottom.getDividerItems()));
            } else {
                iSplitPane.setUI(new BG_TZeroWidthSplitPaneUI());
            }

            iSplitPane.setBorder(BorderFactory.createEmptyBorder());
            add(iSplitPane);

            // Sync the table selection with the focused observer once the panel is shown
            addHierarchyListener(new PlateHierarchyListener());
            // Registered only here in the licensed branch; BGFree removes it.
            PL_TPreferenceModel.getInstance().addPreferenceListener(iPreferenceListener);
        }
    }

    /**
     * Gets the user preferences.
     *
     * @return the user preferences
     */
    public Object getUserPreferences() {
        // An empty Hashtable is returned for the unlicensed panel, so callers always get a
        // Hashtable.
        Hashtable<String, Object> prefs = new Hashtable<>();
        if (iSplitPane == null)
            return prefs;

        // While details are visible the live height is saved; while hidden the remembered
        // iDetailsSize is saved instead, so the height to restore survives a save and load.
        if (iSplitPane.isBottomComponentVisible()) {
            prefs.put("detailsVisible", Boolean.TRUE);
            prefs.put("detailsSize", iSplitPane.getPreferredBottomComponentSize());
        } else {
            prefs.put("detailsVisible", Boolean.FALSE);
            prefs.put("detailsSize", iDetailsSize);
        }

        prefs.put("flatsSize", iSplitPaneFlat.getPreferredRightComponentSize());
        // Table and properties preferences are stored only when non-null; setUserPreferences then
        // passes the missing key on as null.
        Object pref = iTable.getPreferences();
        if (pref != null)
            prefs.put("proofSetsPreferences", pref);

        pref = iPropertiesPanel.getUserPreferences();
        if (pref != null) {
            prefs.put("propertiesPreferences", pref);
        }

        // The filter states come from each action's SELECTED_KEY, the value its check box and menu
        // item share.
        prefs.put("hiddenPlatesVisible", iHiddenPlatesAction.getValue(Action.SELECTED_KEY));
        prefs.put("hiddenSeparationsVisible", iHiddenSeparationsAction.getValue(Action.SELECTED_KEY));
        return prefs;
    }

    /**
     * Sets the user preferences.
     *
     * @param aPrefs the new user preferences
     */
    public void setUserPreferences(Object aPrefs) {
        // Anything other than a Hashtable, including null, is ignored, as is any call on the
        // unlicensed panel.
        if (aPrefs instanceof Hashtable && iSplitPane != null) {
            Hashtable prefs = (Hashtable) aPrefs;

            // Defaults: 200 for a missing detailsSize, and a missing detailsVisible counts as
            // visible. Example: {detailsVisible=false, detailsSize=150} hides the details and
            // stores 150 in iDetailsSize, so a later setShown(true) restores a height of 150.
            int detailsSize = 200;
            if (prefs.containsKey("detailsSize")) {
                // Read through Number so any numeric type stored under the key works; a
                // non-numeric value throws ClassCastException.
                detailsSize = ((Number) prefs.get("detailsSize")).intValue();
            }
            Boolean detailsVisible = (Boolean) prefs.get("detailsVisible");
            if (detailsVisible == null || detailsVisible.equals(Boolean.TRUE)) {
                iSplitPane.setBottomComponentVisible(true);
                iSplitPane.setPreferredBottomComponentSize(detailsSize);
            } else {
                iSplitPane.setBottomComponentVisible(false);
                iDetailsSize = detailsSize;
            }

            // Cast to Integer; a missing key leaves the 300 set in FlatsPanel.
            Integer fs = (Integer)prefs.get("flatsSize");
            if (fs != null) {
                iSplitPaneFlat.setPreferredRightComponentSize(fs);
            }

            iTable.setPreferences(prefs.get("proofSetsPreferences"));

            iPropertiesPanel.setUserPreferences(prefs.get("propertiesPreferences"));

            // Both filters default to TRUE, hidden entries shown, matching the initial
            // SELECTED_KEY of the actions.
            Boolean hiddenParts = (Boolean) prefs.get("hiddenPlatesVisible");
            if (hiddenParts == null) {
                hiddenParts = Boolean.TRUE;
            }
            iHiddenPlatesAction.putValue(Action.SELECTED_KEY, hiddenParts);

            Boolean hiddenLayers = (Boolean) prefs.get("hiddenSeparationsVisible");
            if (hiddenLayers == null) {
                hiddenLayers = Boolean.TRUE;
            }
            iHiddenSeparationsAction.putValue(Action.SELECTED_KEY, hiddenLayers);

            // putValue on SELECTED_KEY updates the bound buttons but does not run actionPerformed,
            // so the model flags are set here directly and the table is then refreshed.
            PLV_TableAdapterPlates tableModel = (PLV_TableAdapterPlates) iTable.getModel();
            tableModel.setShowHiddenPlates(hiddenParts);
            tableModel.setShowHiddenSeps(hiddenLayers);
            updateTable(iTable);
        }
    }

    /**
     * Gets the view identifier.
     *
     * @return the name of the view
     */
    @Override
    public String getViewIdentifier() {
        return cViewPlate;
    }

    // One listener instance is created lazily and reused, so the adapter in createPlatesPanel gets
    // the same object every time.
    public PlatesTableModelListener getPlatesTableModelListener() {
        if (iPlatesTableModelListener == null) {
            iPlatesTableModelListener = new PlatesTableModelListener();
        }
        return iPlatesTableModelListener;
    }

    // The menu item and check box for each filter wrap one shared action, so ticking either keeps
    // the other in step.
    public JCheckBoxMenuItem getMenuItemHiddenPlates() {
        if (iMenuItemPlates == null) {
            iMenuItemPlates = new JCheckBoxMenuItem(iHiddenPlatesAction);
        }
        return iMenuItemPlates;
    }

    public JCheckBoxMenuItem getMenuItemHiddenSeparations() {
        if (iMenuItemSeparations == null) {
            iMenuItemSeparations = new JCheckBoxMenuItem(iHiddenSeparationsAction);
        }
        return iMenuItemSeparations;
    }

    public JCheckBox getCheckBoxHiddenPlates() {
        if (iCheckBoxPlates == null) {
            iCheckBoxPlates = new JCheckBox(iHiddenPlatesAction);
        }
        return iCheckBoxPlates;
    }

    public JCheckBox getCheckBoxHiddenSeparations() {
        if (iCheckBoxSeparations == null) {
            iCheckBoxSeparations = new JCheckBox(iHiddenSeparationsAction);
        }
        return iCheckBoxSeparations;
    }

    // Only repaints the plates table; no rows are reloaded.
    public void setStatusType(int statusType) {
        iTable.repaint();
    }
    /**
     * Show the bottom flatPanel
     * @param value true to show the details panel, false to hide it
     */
    public void setShown(boolean value) {
        // Returns early when already in the requested state, so repeated calls do not reset the
        // height; when showing, the height comes from iDetailsSize, which is -1 unless
        // setUserPreferences stored a value.
        if (value == isShown()) {
            return;
        }
        iSplitPane.setBottomComponentVisible(value);
        if (value) {
            iSplitPane.setPreferredBottomComponentSize(iDetailsSize);
        }
    }

    // Needs the licensed panel, since iSplitPane is null otherwise.
    public boolean isShown() {
        return iSplitPane.isBottomComponentVisible();
    }

    /**
     * Refreshes the plates table and the flat thumbnails.
     */
    @Override
    public void refresh() {
        // Reloads the plates table and the flat thumbnails.
        updateTable(iTable);
        updateThumbs( iThumbsFlats );
    }

    /**
     * Return the menu item
     *
     * @return The menu item.
     */
    public JMenuItem getMenuItemViewDetails() {
        // Null for the unlicensed panel. The item is built once, as a show/hide item on Mac OS X
        // and a check box item elsewhere, and starts in the current shown state; for the check box
        // item the shared action's SELECTED_KEY then keeps it in step.
        if (iSplitPane == null) {
            return null;
        }
        if (iMenuItemViewDetails == null) {
            if (BG_TSystem.MAC_OS_X) {
                iMenuItemViewDetails = new BG_TShowHideMenuItem(iShowAction);
            } else {
                iMenuItemViewDetails = new JCheckBoxMenuItem(iShowAction);
            }
            iMenuItemViewDetails.setSelected(isShown());
        }
        return iMenuItemViewDetails;
    }

    /**
     * Stops the worker threads, disposes the thumbnails and removes the job and preference listeners.
     */
    @Override
    public void BGFree() {
        // Stop the worker threads.
        if (iTable != null) {
            ((BV_TableAdapter) iTable.getModel()).getWorker().stopThread();
            // Undoes the job-listener registration made in createPlatesPanel.
            JM_Manager.getInstance().removeJobListener(iTable);
        }
        if (iThumbsFlats != null) {
            // The thumbnails' worker thread is stopped before the thumbnails are disposed.
            iThumbsFlats.getModel().getWorker().stopThread();
            iThumbsFlats.dispose();
        }
        // This removal also runs on the unlicensed panel, where the listener was never added.
        PL_TPreferenceModel.getInstance().removePreferenceListener(iPreferenceListener);
    }

    @Override
    protected void showColumnSelectionDialog(ActionEvent aEvent) {
        // Commands other than the three constants are ignored.
        String command = aEvent.getActionCommand();
        if (PLATES.equals(command)) {
            iTable.showColumnSelectionDialog();
        } else if (SEPARATIONS.equals(command)) {
            iPropertiesPanel.getTableSeparations().showColumnSelectionDialog();
        } else if (APPROVALS.equals(command)) {
            iPropertiesPanel.getTableApproval().showColumnSelectionDialog();
        }
    }

    @Override
    protected JMenuItem createColumnMenuItem() {
        JMenu menu = new JMenu(Loc.translate("PlateView.Menu.Columns"));
        // The three actions share one handler and differ only in ACTION_COMMAND_KEY, which
        // showColumnSelectionDialog reads back from the event to choose the table.
        iActionPlates = new AbstractAction() {
            public void actionPerformed(ActionEvent aEvent) {
                showColumnSelectionDialog(aEvent);
            }
        };
        iActionPlates.putValue(Action.ACTION_COMMAND_KEY,PLATES);
        iActionPlates.putValue(Action.NAME, Loc.translate("PlateView.Menu.Columns.Plates"));
        menu.add(new JMenuItem(iActionPlates));

        iActionSeparations = new AbstractAction() {
            public void actionPerformed(ActionEvent aEvent) {
                showColumnSelectionDialog(aEvent);
            }
        };
        iActionSeparations.putValue(Action.ACTION_COMMAND_KEY,SEPARATIONS);
        iActionSeparations.putValue(Action.NAME, Loc.translate("PlateView.Menu.Columns.Separations"));
        menu.add(new JMenuItem(iActionSeparations));

        iActionApprovals = new AbstractAction() {
            public void actionPerformed(ActionEvent aEvent) {
                showColumnSelectionDialog(aEvent);
            }
        };
        iActionApprovals.putValue(Action.ACTION_COMMAND_KEY,APPROVALS);
        iActionApprovals.putValue(Action.NAME, Loc.translate("PlateView.Menu.Columns.Approvals"));
        menu.add(new JMenuItem(iActionApprovals));

        return menu;
    }

    // Fills the sheet-side drop button with one entry per side of the selected element's sheet,
    // and labels the sheet by name. A plate is first replaced by the plate that realizes it, if
    // any, so the side and sheet come from that plate. Null input returns at once and leaves the
    // button and label unchanged.
    protected void SelPanelFillSheetSide(ValueObject aLocalArround)
    {
        if (aLocalArround == null)
            return ;

        JM_Client jobClient = getJobModel();
        if (jobClient == null) {
            JM_Log.debug("JobModel is not set for this = " + this);
            return;
        }
        try {
            jobClient.lockRead();

            SheetSide sheetSide = null;
            // Anything that is not a Plate is cast to Separation; any other ValueObject type
            // throws ClassCastException.
            if (aLocalArround instanceof Plate) {
                Plate plate = (Plate) aLocalArround;
                if (plate.getRealizedBy() != null)
                    plate = plate.getRealizedBy();
                sheetSide = plate.getTheSheetSide();
            } else {
                sheetSide = ((Separation) aLocalArround).getTheSheetSide();
            }

            Sheet sheet = sheetSide.getTheSheet();
            Collection<SheetSide> cSheetSides = sheet.getTheSheetSide();

            // Sized to the sheet's side count, one action per side in iteration order.
            Action[] actions = new Action[cSheetSides.size()];
            // Reset first, so when no side matches iSheetSideId stays null and the first entry is
            // selected.
            iSheetSideId = null;
            int selectedIndex = 0;
            int i = 0;
            Iterator<SheetSide> it = cSheetSides.iterator();
            while (it.hasNext()) {
                SheetSide sSheetSide = it.next();
                // getSide() indexes sSheetSideStr, so it must be within that array's range.
                String side = PLV_PropertiesPanel.sSheetSideStr[sSheetSide.getSide()];
                // Sides are matched by their side value, not by entity identity.
                if (sSheetSide.getSide() == sheetSide.getSide()) {
                    iSheetSideId = sSheetSide.getId();
                    selectedIndex = i;
                }

                String label = Loc.translate("PlateView.Flats.Title.Side", side);
                // The index on the left is taken before the increment, so i-1 on the right equals
                // it. Example: a second side labelled L gets the command "L1_L", which keeps the
                // commands distinct.
                actions[i++] = new ActionSheetSideChanged(label, label + String.valueOf(i-1) + '_'+label, null,null,
                    sSheetSide.getId());
            }

            // The sheet name falls back to the JDF sheet name and then to an empty string.
            String title = sheet.getSheetName() != null ? sheet.getSheetName() : sheet.getJdfSheetName();
            if (title == null) {
                title = "";
            }
            iLabelSideOf.setText(Loc.translate("PlateView.Flats.Title.OfSheet", title));

            // SetActions replaces the entries, then the entry of the selected element's side is
            // chosen.
            iButtonSideOf.SetActions(actions);
            iButtonSideOf.setSelectedIndex(selectedIndex);
        } finally {
            jobClient.unlockRead();
        }
    }

    // Fills the variant drop button with every imposition layer of the selected element's
    // imposition and selects the layer of its first separation. A plate is replaced by its
    // realizing plate and contributes all its separations; a separation contributes only itself.
    protected void SelPanelFillVariants(ValueObject aLocalArround)
    {
        if (aLocalArround == null)
            return ;

        JM_Client jobClient = getJobModel();
        try {
            jobClient.lockRead();
            Imposition imposition = null;

            ImpositionLayer layer = null;
            Collection<Separation> cSeparations = null;

            if (aLocalArround instanceof Plate) {
                Plate plate = (Plate) aLocalArround;
                if (plate.getRealizedBy() != null)
                    plate = plate.getRealizedBy();

                cSeparations = plate.getTheSeparation();
                imposition = plate.getTheSheetSide().getTheSheet().getThePrintGroup().getTheImposition();
            } else {
                Separation separation = (Separation) aLocalArround;
                cSeparations = new Vector<Separation>();
                cSeparations.add(separation);
                imposition = separation.getTheSheetSide().getTheSheet().getThePrintGroup().getTheImposition();
            }

            // A plate without separations leaves layer null, so no entry matches: iLayerId keeps
            // its previous value and the first entry is selected.
            if (cSeparations.size() > 0)
                layer = cSeparations.iterator().next().getTheImpositionLayer();

            Collection<ImpositionLayer> cImpositionLayers = imposition.getTheImpositionLayer();

            int i = 0;
            Action[] actions = new Action[cImpositionLayers.size()];
            int selectedIndex = 0;

            Iterator<ImpositionLayer> it = cImpositionLayers.iterator();
            while (it.hasNext()) {
                ImpositionLayer sLayer = it.next();
                // Each action carries the layer id as ActionId; the command is the layer name plus
                // its index, so a layer named V at index 2 gets V2.
                actions[i] = new ActionVariantChanged(sLayer.getLayerName(), sLayer.getLayerName() + String.valueOf(i),
                    null, null, sLayer.getId());

                // Entity equals decides the match; on a match both iLayerId and the selected index
                // are taken from it.
                if (sLayer.equals(layer)) {
                    iLayerId = layer.getId();
                    selectedIndex = i;
                }
                i++;
            }

            iButtonVariant.SetActions(actions);
            // Hidden when the imposition has no layers.
            iButtonVariant.setVisible(actions.length > 0);
            // Guards the empty list, where index 0 is not a valid entry.
            if (selectedIndex < actions.length) {
                iButtonVariant.setSelectedIndex(selectedIndex);
            }
        } finally {
            jobClient.unlockRead();
        }
    }

    // Rebuilds the colour check boxes of the separation strip: one per ink used on the selected
    // rows' sheet side, background-layer inks first, then a vertical separator, then the rest. A
    // box starts ticked when its ink name is among the selected rows' inks. Null or empty input
    // only empties the strip.
    protected void SelPanelFillSeparations(Collection<ValueObject> aLocalArround)
    {
        // Cleared before the early returns, so a missing selection leaves an empty strip rather
        // than stale boxes.
        iPanelSeparation.removeAll();

        if ((aLocalArround == null) || aLocalArround.size() == 0)
            return;

        JM_Client jobClient = getJobModel();
        if (jobClient == null) {
            JM_Log.debug("JobModel is not set for this = " + this);
            return;
        }
        try {
            jobClient.lockRead();


            // Rebuilt on each call with one slot per selected row in iteration order, so the
            // variant and side actions always reselect on the current selection's inks.
            iInkName = new String[aLocalArround.size()];

            SheetSide sheetSide = null;

            Ink ink = null;
            Iterator<ValueObject> it = aLocalArround.iterator();
            int i = 0;
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof Plate) {
                    Plate plate = (Plate) obj;
                    if (plate.getRealizedBy() != null) {
                        plate = plate.getRealizedBy();
                    }
                    // sheetSide is overwritten for each element, so the strip shows the side of
                    // the last one; if the selection spans several sides, only that side is used.
                    sheetSide = plate.getTheSheetSide();
                    ink = plate.getTheInk();
                } else {
                    sheetSide = ((Separation) obj).getTheSheetSide();
                    ink = ((Separation) obj).getTheInk();
                }
                iInkName[i] = ink != null ? ink.getName() : null;
                i++;
            }

            // TreeSet orders inks by UnifiedInk's natural ordering and drops inks that compare
            // equal, so an ink used on several plates appears once.
            Set<UnifiedInk> backgroudInk = new TreeSet<>();
            Set<UnifiedInk> foregroundInk = new TreeSet<>();
            PLV_TableAdapterPlates tableAdapterPlates = (PLV_TableAdapterPlates)iTable.getModel();
            GridBagConstraints constraints = new GridBagConstraints();
            // RELATIVE placement puts each box straight after the previous component in the strip.
            constraints.insets = new Insets(0,1,0,0);
            constraints.gridx=GridBagConstraints.RELATIVE;
            constraints.gridy=GridBagConstraints.RELATIVE;
            constraints.anchor=GridBagConstraints.CENTER;
            constraints.fill = GridBagConstraints.NONE;

            // Fill the inks used on plates
            Collection<Plate> cPlate = sheetSide.getThePlate();
            for (Plate plate : cPlate) {
                // Hidden plates add their ink only while the table is set to show hidden plates.
                if ((jobClient.isPlateVisible(plate))  || tableAdapterPlates.isShowHiddenPlates()) {
                    if (plate.getRealizedBy() != null) {
                        plate = plate.getRealizedBy();
                    }
                    UnifiedInk unifiedInk = new UnifiedInk(plate.getTheInk());
                    if (unifiedInk != null)
                        foregroundInk.add(unifiedInk);
                }
            }

            // Fill the inks used on separations
            Iterator<Separation> separations = sheetSide.getTheSeparation().iterator();
            while (separations.hasNext()) {
                Separation separation = separations.next();
                // Separations already on a plate are skipped, so only plate-less separations add
                // inks here; each one's layer decides whether its ink joins the background or the
                // foreground group.
                if (separation.getThePlate().size() > 0)
                    continue;

                UnifiedInk unifiedInk = new UnifiedInk(separation.getTheInk());
                if (UseCaseLib.isBackgroundLayer(jobClient, separation.getTheImpositionLayer()))
                    backgroudInk.add(unifiedInk);
                else
                    foregroundInk.add(unifiedInk);
            }


            // One counter runs across both groups, so the indexes passed to getCheckBoxButton are
            // consecutive from 0.
            i = 0;

            for (UnifiedInk unifiedInk : backgroudInk) {
                boolean bInSelection=false;
                // Ticked when any selected row's ink name equals this ink's name; null names never
                // match.
                for (int j = 0; j < iInkName.length; j++) {
                    if ((iInkName[j] != null) && iInkName[j].equals(unifiedInk.getName())) {
                        bInSelection=true;
                        break;
                    }
                }
                JCheckBox jb = getCheckBoxButton(i++,bInSelection, unifiedInk);
                // getCheckBoxButton returns null for inks without a preview, and such inks get no
                // box.
                if (jb != null)
                    iPanelSeparation.add(jb, constraints);
            }

            // The separator is added only when both groups have at least one ink; weighty 1 and
            // vertical fill stretch it to the strip's height.
            if (backgroudInk.size() > 0 && (foregroundInk.size() > 0)) {
                constraints.insets = new Insets(2, 5, 2, 4);
                constraints.weighty = 1;
                constraints.anchor = GridBagConstraints.WEST;
                constraints.fill = GridBagConstraints.VERTICAL;
                iPanelSeparation.add(new JSeparator(SwingConstants.VERTICAL), constraints);

            }
            // Restored after the separator because the same constraints object is reused for the
            // foreground boxes.
            constraints.insets = new Insets(0,1,0,0);
            constraints.weighty = 0;
            constraints.anchor = GridBagConstraints.CENTER;
            constraints.fill = GridBagConstraints.NONE;
            for (UnifiedInk unifiedInk : foregroundInk) {
                boolean bInSelection=false;
                for (int j = 0; j < iInkName.length; j++) {
                    if ((iInkName[j] != null) && iInkName[j].equals(unifiedInk.getName())) {
                        bInSelection=true;
                        break;
                    }
                }
                JCheckBox jb = getCheckBoxButton(i++, bInSelection, unifiedInk);
                if (jb != null)
                    iPanelSeparation.add(jb, constraints);
            }
            // Both containers are laid out at once, so the new boxes get positions without waiting
            // for a later layout pass.
            iSelectionPanel.getLayout().layoutContainer(iSelectionPanel);
            iPanelSeparation.getLayout().layoutContainer(iPanelSeparation);
        } catch (Exception ex) {
            // Any exception while filling is only logged, leaving whatever boxes were added so
            // far.
            JM_Log.error(ex.getMessage(), ex);
        } finally {
            jobClient.unlockRead();
        }
    }

    // Sets the status label to the status shared by all selected rows, or to the bare title when
    // they differ. Example: rows reading Ready, Ready, Ready show Ready; Ready then Done stops at
    // the second row and shows an empty status; a single row shows its own status.
    protected void SelPanelFillStatus(Collection<ValueObject> aLocalArround)
    {
        if ((aLocalArround == null) || aLocalArround.size() == 0)
            return;
        JM_Client jobModel = getJobModel();
        if (jobModel == null) {
            JM_Log.debug("JobModel is not set for this = " + this);
            return;
        }
        try {
            jobModel.lockRead();

            String oldState = null;

            Iterator<ValueObject> it = aLocalArround.iterator();

            // One Hashtable is passed to every getStatusLabel call of this pass.
            Hashtable hash = new Hashtable();
            while (it.hasNext()) {
                Object localObj = it.next();
                Plate iPlate = null;
                Plate iPlateImage = null;
                Collection<Separation> cSeparation = null;

                if (localObj instanceof Plate) {
                    iPlate = (Plate) localObj;
                    iPlateImage = iPlate.getRealizedBy();
                    // For a plate with a realizing plate, the realizing plate's separations are
                    // used, and both plates are passed on.
                    cSeparation = (iPlateImage != null) ? iPlateImage.getTheSeparation() : iPlate.getTheSeparation();
                } else {
                    cSeparation = new Vector<Separation>();
                    cSeparation.add(((Separation) localObj));
                }

                // The result's get() yields the label, and only the label's text is compared.
                JLabel jLabel = (JLabel) PLV_TableAdapterPlates.getStatusLabel(jobModel, cSeparation, iPlate, iPlateImage, hash).get();
                if (oldState == null) {
                    oldState = jLabel.getText();
                    // The first row only sets the reference text.
                    continue;
                } else if (!oldState.equals(jLabel.getText())) {
                    // On the first difference the text becomes empty and the loop stops, since the
                    // result can no longer change.
                    oldState = "";
                    break;
                }
                oldState = jLabel.getText();
            }
            iLabelStatus.setText(Loc.translate("PlateView.Flats.Title.Status") + ' ' +oldState);
        } finally {
            jobModel.unlockRead();
        }
    }

    // Enables each hidden-entries filter only when the job has something hidden of that kind. It
    // then fills the properties panel from the single selected row, or with null when zero or
    // several rows are selected.
    protected void updatePropertiesPanel() {
        JM_Client jobModel = getJobModel();
        if (jobModel == null) {
            JM_Log.debug("JobModel is not set for this = " + this);
            return;
        }
        try {
            jobModel.lockRead();
            iHiddenPlatesAction.setEnabled(jobModel.isAnyPlateHidden());
            iHiddenSeparationsAction.setEnabled(jobModel.isAnySeparationHidden());
        } catch (Exception ex) {
            JM_Log.error(ex.getMessage(), ex);
        } finally {
            jobModel.unlockRead();
        }

        PLV_TableAdapterPlates tableAdapterPlates = (PLV_TableAdapterPlates)iTable.getModel();
        // Update the properties panel
        int[] rows = iTable.getSelectedRows();
        if ((rows != null) && rows.length ==1) {
            // rows[0] is a view row, and getIndexes() maps it to the model index.
            ValueObject lSelected = tableAdapterPlates.getModelObject( tableAdapterPlates.getIndexes()[rows[0]]);
            iPropertiesPanel.fillPropertiesPanels(jobModel, lSelected);
        } else
            iPropertiesPanel.fillPropertiesPanels(jobModel, null);
    }

    // Single-ink form that wraps the name in a one-element array.
    protected void updateTableSelection(String sheetSide, final String inkName, final String layer)
    {
        updateTableSelection(sheetSide, new String[] {inkName},layer);
    }

    // Selects the table rows that match a sheet side id, ink names and an imposition layer id. It
    // first looks for a plate on that side with a matching ink whose separations lie on the layer.
    // Only if none qualifies does it take the first separation with a matching ink on the layer,
    // or, with no ink names, the first separation on the layer. The table selection is then
    // replaced by the rows whose entity, or realizing plate, has a chosen id.
    protected void updateTableSelection(String sheetSide, final String[] inkNames, final String layer)
    {
        JM_Client jobModel = getJobModel();
        if (jobModel == null) {
            JM_Log.debug("JobModel is not set for this = " + this);
            return;
        }
        try {
            jobModel.lockRead();
            Collection<String> cIdSelections = new Vector<String>();
            SheetSide iSheetSide = jobModel.getSheetSideElement(sheetSide);
            Plate plate;
            String inkName;
            Collection<Plate> cPlate = iSheetSide.getThePlate();
            UnifiedInk unifiedInk = null;
            Iterator<Plate> itP;
            itP = cPlate.iterator();
            // The loop stops as soon as a plate's ids survive the layer check, so only one plate
            // is kept. Example: inks {"Cyan"} and layer L2: plate A (Cyan, separations on L1) is
            // added and then cleared; plate B (Cyan, on L2) is kept and the loop ends.
            while ((cIdSelections.isEmpty() && itP.hasNext())) {
                plate = itP.next();
                if (plate.getRealizedBy() != null)
                    plate = plate.getRealizedBy();
                // A plate without an ink gives null and matches no name.
                unifiedInk = plate.getTheInk() != null ? new UnifiedInk(plate.getTheInk()) : null;
                if (inkNames != null) {
                    for (int i = 0; i < inkNames.length; i++) {
                        inkName = inkNames[i];
                        if ((inkName != null) && (unifiedInk != null) && inkName.equals(unifiedInk.getName())) {
                            cIdSelections.add(plate.getId());
                        }
                    }
                }

                // A plate with no separations counts as on the layer; otherwise at least one of
                // its separations must be on it.
                boolean found = true;
                Collection<Separation> cSeparation = plate.getTheSeparation();
                if (cSeparation.size() > 0) {
                    found = false;
                    Iterator<Separation> separationIterator = cSeparation.iterator();
                    while (separationIterator.hasNext()) {
                        Separation separation = separationIterator.next();

                        if (separation.getTheImpositionLayer().getId().equals(layer)) {
                            found = true;
                        }
                    }
                }
                if (!found) {
                    // The list was empty when this iteration began, so clearing removes only this
                    // plate's ids.
                    cIdSelections.clear();
                }
            }

            // Nothing selected, let's try a separation
            Separation separation;
            String inkNameTmp;
            if (cIdSelections.isEmpty()) {
                Iterator<Separation> itS = iSheetSide.getTheSeparation().iterator();
                while (itS.hasNext()) {
                    separation = itS.next();
                    ImpositionLayer layerS = separation.getTheImpositionLayer();

                    if ((inkNames != null) && (inkNames.length > 0)) {
                        // Each separation on the side must have an ink here; a null ink ends in
                        // the logged exception below.
                        inkNameTmp = separation.getTheInk().getName();
                        boolean bFound = false;
                        for (int i = 0; i < inkNames.length; i++) {
                            inkName = inkNames[i];
                            if ((inkName != null) && inkName.equals(inkNameTmp))
                                if (layerS.getId().equals(layer)) {
                                    cIdSelections.add(separation.getId());
                                    bFound = true;
                                    break;
                                }
                        }
                        // Only the first matching separation is taken.
                        if (bFound)
                            break;
                    } else if (layerS.getId().equals(layer)) {
                        cIdSelections.add(separation.getId());
                        break;
                    }
                }
            }

            // The old selection is cleared even when nothing matched, so a failed match leaves the
            // table unselected; the clear and each added interval can fire ListSelectionHandler.
            iTable.getSelectionModel().clearSelection();
            if (cIdSelections.isEmpty())
                return;

            PLV_TableAdapterPlates tableAdapterPlates = (PLV_TableAdapterPlates)iTable.getModel();
            String idSeleted;
            Iterator<String> it = cIdSelections.iterator();
            while (it.hasNext()) {
                idSeleted = it.next();
                for (int i = 0; i < iTable.getRowCount(); i++) {
                    // Column 0 of the cached row holds the row's entity; a plate is resolved to
                    // its realizing plate so its id compares with the ids collected above.
                    ValueObject selectedObjectTmp = (ValueObject) tableAdapterPlates.getCacheRow(i)[0];
                    if (selectedObjectTmp instanceof Plate) {
                        if (((Plate) selectedObjectTmp).getRealizedBy() != null) {
                            selectedObjectTmp = (ValueObject) ((Plate) selectedObjectTmp).getRealizedBy();
                        }
                    }
                    if (idSeleted.equals(selectedObjectTmp.getId())) {
                        iTable.getSelectionModel().addSelectionInterval(i, i);
                        // Each id selects at most its first matching row.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            JM_Log.error(ex.getMessage(), ex);
        } finally {
            jobModel.unlockRead();
        }
    }

    // Selects in the table the plate for the first element selected in this frame's focused
    // selection observer, after converting that selection to plates. It runs when the panel
    // becomes showing and does nothing without a focused observer or job model.
    protected void updateSelection() {
        TaskLauncherClient launcherClient = JM_Manager.getInstance().getTaskLauncherClient(getFrame());
        TaskLauncherClient.SelectionObserver observer = launcherClient.getFocusedObserver();
        if (observer == null) {
            return;
        }

        JM_Client jobClient = getJobModel();
        if (jobClient == null) {
            JM_Log.debug("JobModel is not set for this = " + this);
            return;
        }

        ValueObject.Collection[] cSelected = observer.getSelectedElements();
        try {
            jobClient.lockRead();

            Hashtable hashParam = new Hashtable();
            // The convertor is asked for "Plate" objects with PlateMode set to planningPref.
            hashParam.put("PlateMode","planningPref");
            PlateValueObject.Collection cSelectedConverted = PlateValueObject.Collection.create(
                EntityConvertorLib.convertLocal(jobClient, cSelected, FT_Selection.getTypes(cSelected),
                    "Plate", hashParam), new Vector<>(), jobClient);
            // This return still releases the read lock through finally.
            if (cSelectedConverted.size() == 0) return;

            Plate plate = ((Plate) cSelectedConverted.iterator().next());
            // A negative row means the plate is not in the table, and the selection is left as it
            // was.
            int i = ((BV_TableAdapter) iTable.getModel()).getRowForId(plate);
            if (i >= 0) {
                // Column 0 is selected along with the row.
                iTable.setColumnSelectionInterval(0, 0);
                iTable.setRowSelectionInterval(i, i);
            }
        } catch (Exception ex) {
            // Conversion or lookup failures are only logged.
            JM_Log.error(ex.getMessage(),ex);
        } finally {
            jobClient.unlockRead();
        }
    }

    // Builds the top panel and registers the adapter's model listener, the selection handler and
    // the job listener on the table. Outside Mac OS X a titled header with the description label
    // sits above the scroll pane.
    private JPanel createPlatesPanel() {
        JPanel plates = new JPanel();
        plates.setLayout(new GridBagLayout());
        JLabel label = new JLabel(Loc.translate("PlateView.Plates.Title"));
        iLabelDescription=new JLabel();
        // the table
        PLV_TableAdapterPlates tableAdapter = new PLV_TableAdapterPlates(iLabelDescription);
        // Model changes then refresh the properties panel and the filter enablement through
        // PlatesTableModelListener.
        tableAdapter.addTableModelListener(getPlatesTableModelListener());
        iTable = new PLV_TablePlates(tableAdapter);
        iTable.getSelectionModel().addListSelectionListener(new ListSelectionHandler());

        // Undone in BGFree.
        JM_Manager.getInstance().addJobListener( iTable );

        iScrollPanePlates = new BG_TScrollPane(iTable);
        if (BG_TSystem.MAC_OS_X) {
            iScrollPanePlates.setBorder(BorderFactory.createEmptyBorder());
            // On Mac OS X only the scroll pane is added, filling the whole panel.
            GridBagConstraints constraints4 = new GridBagConstraints();
            constraints4.weightx = 1.0;
            constraints4.weighty = 1.0;
            constraints4.fill = GridBagConstraints.BOTH;
            plates.add(iScrollPanePlates,constraints4);
        } else {
            iScrollPanePlates.setBorder(BorderFactory.createEmptyBorder());

            GridBagConstraints constraints4 = new GridBagConstraints();
            JPanel header = new JPanel();
            header.setLayout(new BoxLayout(header, BoxLayout.LINE_AXIS));
            header.setBorder(new CompoundBorder(BG_TTheme.createTitleBorder(), new EmptyBorder(0, 5, 0, 5)));
            header.add(label);
            header.add(Box.createHorizontalGlue());
            header.add(iLabelDescription);

            constraints4.gridx = 0;
            constraints4.gridy = 0;
            // The header takes the full width but no extra height; the scroll pane below takes
            // both.
            constraints4.weightx = 1.0;
            constraints4.fill = GridBagConstraints.HORIZONTAL;
            plates.add(header, constraints4);

            constraints4.gridx = 0;
            constraints4.gridy = 1;
            constraints4.weightx = 1.0;
            constraints4.weighty = 1.0;
            constraints4.fill = GridBagConstraints.BOTH;

            plates.add(iScrollPanePlates,constraints4);
        }
        return plates;
    }

    // Builds the one-row selection bar: side button, sheet label, separator, separations title,
    // colour strip, variant button, separator and status label, each in the next column. It starts
    // hidden, and setSelectionPanel shows it only while rows are selected.
    private JPanel createSelectionPanel() {
        JPanel jp =new JPanel();
        jp.setOpaque(false);
        // Column counter: each component takes the next column on row 0.
        int x =0;
        // One constraints object is reused, so a field set for one component carries over unless
        // reset, as weighty is for the variant button after the colour strip.
        GridBagConstraints constraints2 = new GridBagConstraints();
        jp.setLayout(new GridBagLayout());
        iButtonSideOf = new BG_TDropButton2(null, null, "example");
        iButtonSideOf.setFocusable(false);
        iButtonSideOf.setBorderPainted(false);
        iButtonSideOf.setContentAreaFilled(false);
        iButtonSideOf.setFocusPainted(false);
        // The button paints its border and fill only while the mouse is over it.
        iButtonSideOf.addMouseListener(new ToolButtonsListener());

        constraints2.insets = new Insets(0,1,0,5);
        constraints2.gridx=x++;
        constraints2.gridy=0;
        constraints2.anchor=GridBagConstraints.WEST;
        constraints2.fill = GridBagConstraints.NONE;
        jp.add(iButtonSideOf, constraints2);

        // Placeholder text until SelPanelFillSheetSide sets the sheet's name.
        iLabelSideOf=new JLabel(Loc.translate("PlateView.Flats.Title.OfSheet", "Sheet"));
        constraints2.insets = new Insets(0,1,0,0);
        constraints2.gridx=x++;
        constraints2.gridy=0;
        constraints2.anchor=GridBagConstraints.WEST;
        constraints2.fill = GridBagConstraints.NONE;
        jp.add(iLabelSideOf, constraints2);

        JSeparator jsep2 = new JSeparator(SwingConstants.VERTICAL);
        constraints2.insets = new Insets(2,5,2,5);
        constraints2.gridx=x++;
        constraints2.gridy=0;
        constraints2.anchor=GridBagConstraints.WEST;
        constraints2.fill = GridBagConstraints.VERTICAL;
        jp.add(jsep2, constraints2);

        JLabel lableSeparation = new JLabel(Loc.translate("PlateView.Flats.Title.Separations"));

        constraints2.insets = new Insets(0,1,0,0);
        constraints2.gridx=x++;
        constraints2.gridy=0;
        constraints2.anchor=GridBagConstraints.WEST;
        constraints2.fill = GridBagConstraints.NONE;
        jp.add(lableSeparation, constraints2);

        iPanelSeparation = new JPanel();
        iPanelSeparation.setOpaque(false);
        iPanelSeparation.setLayout(new GridBagLayout());

        constraints2.insets = new Insets(0,1,0,0);
        constraints2.gridx=x++;
        constraints2.gridy=0;
        // The colour strip stretches to the bar's height.
        constraints2.weighty=1;
        constraints2.anchor=GridBagConstraints.CENTER;
        constraints2.fill = GridBagConstraints.VERTICAL;
        jp.add(iPanelSeparation, constraints2);


        iButtonVariant = new BG_TDropButton2(null, null, "variant",true);
        iButtonVariant.setOpaque(false);
        iButtonVariant.setFocusable(false);
        iButtonVariant.setBorderPainted(false);
        iButtonVariant.setContentAreaFilled(false);
        iButtonVariant.setFocusPainted(false);
        iButtonVariant.addMouseListener(new ToolButtonsListener());

        constraints2.insets = new Insets(0,1,0,5);
        constraints2.gridx=x++;
        constraints2.gridy=0;
        constraints2.weighty=0;
        constraints2.anchor=GridBagConstraints.WEST;
        constraints2.fill = GridBagConstraints.NONE;
        jp.add(iButtonVariant, constraints2);

        JSeparator jsep3 = new JSeparator(SwingConstants.VERTICAL);
        constraints2.insets = new Insets(2,5,2,5);
        constraints2.gridx=x++;
        constraints2.gridy=0;
        constraints2.anchor=GridBagConstraints.WEST;
        constraints2.fill = GridBagConstraints.VERTICAL;
        jp.add(jsep3, constraints2);

        iLabelStatus = new JLabel(Loc.translate("PlateView.Flats.Title.Status"));
        constraints2.insets = new Insets(0,1,0,0);
        constraints2.gridx=x++;
        constraints2.gridy=0;
        // weightx 1 on the last component gives it all spare width and keeps the rest packed to
        // the left.
        constraints2.weightx=1;
        constraints2.anchor=GridBagConstraints.WEST;
        constraints2.fill = GridBagConstraints.NONE;
        jp.add(iLabelStatus, constraints2);
        // Hidden until the table has a selection.
        jp.setVisible(false);
        return jp;
    }

    /**
     * Creation of the bottom panel holding the selection bar, the properties panel and the flat thumbnails.
     *
     * @return the JPanel
     */
    private FlatsPanel createFlatsPanel() {
        return new FlatsPanel();
    }

    // Mirrors a thumbnail click into the table. It takes the first selected thumbnail, the sheet
    // side of its first flat and the imposition layer ids of all its flats, then selects every row
    // on that side whose set of layer ids is exactly equal. Example: flats on {L1, L2} select a
    // plate whose separations span L1 and L2, but not one on L1 only.
    private void setSelectionInTable() {
        int[] rows = iThumbsFlats.getSelectedIndices();
        JM_Client jobModel = getJobModel();
        if (jobModel == null) {
            JM_Log.debug("JobModel is not set for this = " + this);
            return;
        }

        // An empty thumbnail selection is ignored; this also ends the call triggered when
        // ListSelectionHandler clears the thumbnails.
        if (rows.length == 0) return;

        PLV_ThumbFlat thumb = (PLV_ThumbFlat) iThumbsFlats.getModel().getThumbAt(rows[0]);
        FlatThumbnail [] flats = thumb.getFlats();
        if (flats.length == 0) return;

        // All flats of the thumbnail are taken to share the first flat's sheet side.
        String sheetSideId = flats[0].getSheetSideId();
        HashSet<String> setImpozitionLayerId = new HashSet<>();
        for (int cnt=0; cnt<flats.length; cnt++) {
            setImpozitionLayerId.add(flats[cnt].getImpositionLayerId());
        }
        ((PLV_ThumbsAdapterFlats) iThumbsFlats.getModel()).setFollowParentSelection(false);
        // Following is switched off just before this, so that the clear and the additions below,
        // which run ListSelectionHandler, do not clear the thumbnail selection that started this
        // call; it is switched back on at the end, and the early returns above happen before it is
        // switched off.
        iTable.clearSelection();
        try {
            jobModel.lockRead();

            PLV_TableAdapterPlates myModel = (PLV_TableAdapterPlates) iTable.getModel();

            int[] indexes = myModel.getIndexes();
            for (int cnt=0; cnt<iTable.getRowCount(); cnt++) {
                // Each view row is mapped through getIndexes() to its model object, and a plate is
                // replaced by its realizing plate.
                ValueObject vo = myModel.getModelObject(indexes[cnt]);
                boolean isSelPlate = false;
                HashSet<String> modelImpozitionSetIds = new HashSet<>();
                if (vo instanceof Plate) {
                    if (((Plate)vo).getRealizedBy() != null) {
                        vo = (ValueObject) ((Plate)vo).getRealizedBy();
                    }
                    isSelPlate = ((Plate)vo).getTheSheetSide().getId().equals(sheetSideId);
                    for (Separation sep : (Collection<Separation>)((Plate)vo).getTheSeparation()) {
                        modelImpozitionSetIds.add(sep.getTheImpositionLayer().getId());
                    }
                } else {
                    isSelPlate = ((Separation)vo).getTheSheetSide().getId().equals(sheetSideId);
                    modelImpozitionSetIds.add(((Separation)vo).getTheImpositionLayer().getId());
                }
                // Set equality needs exactly the same layer ids, not just an overlap.
                if (isSelPlate && modelImpozitionSetIds.equals(setImpozitionLayerId)) {
                    iTable.getSelectionModel().addSelectionInterval(cnt, cnt);
                }
            }
        } catch (Exception ex) {
            JM_Log.error(ex.getMessage(), ex);
        } finally {
            jobModel.unlockRead();
        }
        ((PLV_ThumbsAdapterFlats)iThumbsFlats.getModel()).setFollowParentSelection(true);
    }

    // Gathers the model objects of the selected rows under the read lock, then fills the
    // properties panel and the selection bar. With no rows it hides the bar. With several rows the
    // properties panel gets null, the side and variant come from the first row, and the
    // separations and status come from all rows.
    private void setSelectionPanel() {
        BV_TableAdapter tableAdapter = (BV_TableAdapter) iTable.getModel();
        int []rows = iTable.getSelectedRows();
        int [] indexes = tableAdapter.getIndexes();
        Collection<ValueObject> cSelected = new Vector<ValueObject>();
        JM_Client jobModel = getJobModel();
        if (jobModel == null) {
            JM_Log.debug("JobModel is not set for this = " + this);
            return;
        }
        try {
            jobModel.lockRead();
            for (int i = 0; i < rows.length; i++) {
                cSelected.add(tableAdapter.getModelObject(indexes[rows[i]]));
            }
        } catch (Exception ex) {
            JM_Log.error(ex.getMessage(), ex);
        } finally {
            jobModel.unlockRead();
        }
        // The fill methods take the read lock themselves, so they run after it is released here.
        if (cSelected.size() == 0) {
            iPropertiesPanel.fillPropertiesPanels(jobModel, null);
            iSelectionPanel.setVisible(false);
            // Null empties the separation strip; the sheet-side, variant and status fills return
            // at once on null, keeping their last contents behind the hidden bar.
            SelPanelFillSeparations(null);
            SelPanelFillSheetSide(null);
            SelPanelFillVariants(null);
            SelPanelFillStatus(null);
        }
        else {
            iSelectionPanel.setVisible(true);
            // The first selected row supplies the sheet side and the variant.
            ValueObject selected = cSelected.iterator().next();
            // Update the properties panel
            if (cSelected.size() == 1) {
                iPropertiesPanel.fillPropertiesPanels(jobModel, selected);
            } else
                iPropertiesPanel.fillPropertiesPanels(jobModel, null);

            SelPanelFillSeparations(cSelected);
            SelPanelFillSheetSide(selected);
            SelPanelFillVariants(selected);
            SelPanelFillStatus(cSelected);
        }
    }

    // Builds one colour check box for an ink, or returns null when the ink has no preview. Its
    // action reselects the table on this ink with the current side and layer. The two icons come
    // from the ink's RGB values, one for the unticked and one for the ticked state.
    private JCheckBox getCheckBoxButton(int aIdx,boolean bInSelection, UnifiedInk unifiedInk)
    {
        JCheckBox jb = null;
        if (!unifiedInk.hasPreview()) {
            return jb;
        }

        ActionSeparationChanged apc = new ActionSeparationChanged(null,"CheckBox",null,null, unifiedInk.getName());
        jb= new JCheckBox(apc);
        jb.setFocusable(false);
        // A fixed 15 by 15 size keeps all colour boxes the same size.
        jb.setPreferredSize(new Dimension(15, 15));
        jb.setHorizontalAlignment(SwingConstants.CENTER);
        jb.setSelected(bInSelection);


        Icon icon = BV_Convert.getPlateSeparationIcon(unifiedInk.getR(), unifiedInk.getG(), unifiedInk.getB());
        jb.setIcon(icon);

        icon =BV_Convert.getPlateSeparationSelectIcon(unifiedInk.getR(), unifiedInk.getG(), unifiedInk.getB());
        jb.setSelectedIcon(icon);
        return jb;
    }

    // ------------------------------------------------------------------------
    // Inner classes
    // ------------------------------------------------------------------------
    /** Listens for changes in the selection of the plates table. */
    private class ListSelectionHandler implements ListSelectionListener  {
        /**
         * Invoked when the selection of the table changes.
         * <br>
         * Updates the selection panel and clears the flats selection when the flats follow the table.
         *
         * @param aSelectionEvent The ListSelectionEvent
         */
        public void valueChanged(ListSelectionEvent aSelectionEvent) {
            // Events sent while the selection is still adjusting are skipped; only the final
            // selection updates the details.
            if (aSelectionEvent.getValueIsAdjusting() ) {
                return ;
            }
            setSelectionPanel();
            PLV_ThumbsAdapterFlats myModel = (PLV_ThumbsAdapterFlats)iThumbsFlats.getModel();
            // While the thumbnails follow the table, a table change drops the thumbnail selection;
            // setSelectionInTable turns following off so its own table changes keep that
            // selection.
            if (myModel.getFollowParentSelection())
                iThumbsFlats.getSelectionModel().clearSelection();
        }
    }

    /** The bottom panel with the selection bar, the hide button, the properties panel and the flat thumbnails. */
    private class FlatsPanel extends JPanel {

        /**
         * The selection bar, hide button, thumbnails and properties panel are created here, so
         * iTable and iShowAction must already exist. Row 0 holds the bar and, outside Mac OS X,
         * the close button; row 1 holds the split across both columns.
         */
        public FlatsPanel() {
            GridBagConstraints g = new GridBagConstraints();
            this.setLayout(new GridBagLayout());
            iSelectionPanel = createSelectionPanel();
            g.insets = new Insets(0, 0, 0, 0);
            g.gridx = 0;
            g.gridy = 0;
            g.anchor = GridBagConstraints.WEST;
            g.fill = GridBagConstraints.NONE;

            add(iSelectionPanel, g);

            iButtonHide = new JButton();
            iButtonHide.setMargin(new Insets(0, 0, 0, 0));
            iButtonHide.setBorder(null);
            iButtonHide.setContentAreaFilled(false);
            iButtonHide.setIcon(new BG_TImageIcon("close"));
            iButtonHide.setText(null);
            iButtonHide.addActionListener(iShowAction);

            g.insets = new Insets(1, 0, 0, 1);
            g.gridx = 1;
            g.gridy = 0;
            g.anchor = GridBagConstraints.EAST;
            g.fill = GridBagConstraints.NONE;
            if (!BG_TSystem.MAC_OS_X) {
                add(iButtonHide, g);
            }

            PLV_ThumbsAdapterFlats thumbsAdapter = new PLV_ThumbsAdapterFlats(iTable);

            iThumbsFlats = new PLV_ThumbsFlats(thumbsAdapter);
            iThumbsFlats.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Runs on every change, including adjusting ones; setSelectionInTable ignores
                    // empty selections.
                    setSelectionInTable();
                }
            });

            iScrollPaneFlats = new JScrollPane(iThumbsFlats);
            if (BG_TSystem.MAC_OS_X) {
                iScrollPaneFlats.setBorder(BorderFactory.createEmptyBorder());
            }

            iPropertiesPanel = new PLV_PropertiesPanel(PLV_MainPanel.this);

            g.insets = new Insets(0, 0, 0, 0);
            g.gridx = 0;
            g.gridy = 1;
            g.weightx = 1;
            g.weighty = 1;
            g.gridwidth = 2;
            g.anchor = GridBagConstraints.WEST;
            g.fill = GridBagConstraints.BOTH;

            iSplitPaneFlat = new BG_TSplitPane(JSplitPane.HORIZONTAL_SPLIT, iPropertiesPanel, iScrollPaneFlats);
            iSplitPaneFlat.setContinuousLayout(true);
            iSplitPaneFlat.setPreserveDividerLocation(true);
            // A resize weight of 1 gives extra width to the properties panel, so the thumbnails
            // keep their width.
            iSplitPaneFlat.setResizeWeight(1.0f);
            iSplitPaneFlat.setBorder(BorderFactory.createEmptyBorder());
            // The thumbnails start 300 wide until setUserPreferences applies a stored flatsSize.
            iSplitPaneFlat.setPreferredRightComponentSize(300);
            if (BG_TSystem.MAC_OS_X) {
                iSplitPaneFlat.setUI(new BG_TZeroWidthSplitPaneUI());
            } else {
                iSplitPaneFlat.setDividerSize(2);
            }
            this.add(iSplitPaneFlat, g);
        }

        /**
         * On Mac OS X returns the properties tab buttons, a glue and the selection bar, in that
         * order, for the container split pane UI; elsewhere it returns null, since that UI is not
         * used.
         */
        public Object[] getDividerItems() {
            if (BG_TSystem.MAC_OS_X) {
                List<Object> items = new ArrayList<Object>();
                items.add(iPropertiesPanel.getTabButtons());
                items.add(Box.createHorizontalGlue());
                items.add(iSelectionPanel);
                Object[] retVal = new Object[items.size()];
                items.toArray(retVal);
                return retVal;
            } else {
                return null;
            }
        }
    }
    /**
     * Listens to the PL_TPreferenceModel and refreshes the properties panel and the table when a preference changes.
     */
    private class PilotPreferenceHandler implements PL_IPreferenceListener {
        /**
         * Any preference change, whatever its name or values, refreshes the filter enablement, the
         * properties panel and the table.
         */
        public void preferenceChanged(String propertyName, Object aOldValue, Object aNewValue) {
            updatePropertiesPanel();
            updateTable(iTable);
        }
    }

    // Toggles the details area from the close button or the view-details menu item.
    private class ToggleDetailsAction extends AbstractAction {
        public ToggleDetailsAction() {
            super(Loc.translate("PageView.IncomingView.Title.Details"));
        }

        public void actionPerformed(ActionEvent event) {
            // The new state is read from the source button: a check box menu item gives its ticked
            // state, while the plain close button always gives false and so hides.
            boolean show = ((AbstractButton) event.getSource()).isSelected();
            PLV_MainPanel.this.setShown(show);
            // Storing the state in SELECTED_KEY keeps the menu item in step after a close-button
            // click.
            this.putValue(Action.SELECTED_KEY, show);
        }
    }
    // Drop-button entry for one imposition layer, whose id is kept under ActionId.
    private class ActionVariantChanged extends AbstractAction {

        public ActionVariantChanged(String name, String actionCommandKey, Icon icon, String shortDescription, String actionId) {
            if (name != null)
                putValue(Action.NAME, name);
            putValue(Action.ACTION_COMMAND_KEY, actionCommandKey);
            putValue("ActionId", actionId);
            if (shortDescription != null)
                putValue(Action.SHORT_DESCRIPTION, shortDescription);
            if (icon != null)
                putValue(Action.SMALL_ICON, icon);

        }

        public void actionPerformed(ActionEvent e) {
            // Reselects with the current side and selected ink names on the chosen layer.
            updateTableSelection(iSheetSideId,iInkName,(String) getValue("ActionId"));
        }
    }

    // Drop-button entry for one sheet side, whose id is kept under ActionId.
    private class ActionSheetSideChanged extends AbstractAction {

        public ActionSheetSideChanged(String name, String actionCommandKey, Icon icon, String shortDescription, String actionId) {
            if (name != null)
                putValue(Action.NAME, name);
            putValue(Action.ACTION_COMMAND_KEY, actionCommandKey);
            putValue("ActionId", actionId);
            if (shortDescription != null)
                putValue(Action.SHORT_DESCRIPTION, shortDescription);
            if (icon != null)
                putValue(Action.SMALL_ICON, icon);

        }

        public void actionPerformed(ActionEvent e) {
            // Reselects with the current inks and layer on the chosen side.
            updateTableSelection((String) getValue("ActionId"), iInkName, iLayerId);
        }
    }

    // Action of one colour check box, whose ink name is kept under ActionInkName.
    private class ActionSeparationChanged extends AbstractAction {

        public ActionSeparationChanged(String name, String actionCommandKey, Icon icon, String shortDescription, String inkName) {
            if (name != null)
                putValue(Action.NAME, name);
            putValue(Action.ACTION_COMMAND_KEY, actionCommandKey);
            putValue("ActionInkName", inkName);
            if (shortDescription != null)
                putValue(Action.SHORT_DESCRIPTION, shortDescription);
            if (icon != null)
                putValue(Action.SMALL_ICON, icon);

        }

        public void actionPerformed(ActionEvent e) {
            // Ticking and unticking both reselect the table on this single ink, replacing the
            // multi-ink selection, with the current side and layer.
            updateTableSelection(iSheetSideId, (String) getValue("ActionInkName"), iLayerId);
        }
    }

    // Hover effect for the drop buttons: border and fill appear when the mouse enters and
    // disappear when it leaves.
    private class ToolButtonsListener extends MouseAdapter {
        public void mouseEntered(MouseEvent e) {
            setBord((BG_TDropButton2) e.getSource(), true);
        }

        public void mouseExited(MouseEvent e) {
            setBord((BG_TDropButton2) e.getSource(), false);
        }

        private void setBord(BG_TDropButton2 jb, boolean paint) {
            if (jb == null) return;
            jb.setBorderPainted(paint);
            jb.setContentAreaFilled(paint);
        }
    }

    // Syncs the table with the focused selection each time the panel becomes showing; hiding and
    // other hierarchy changes are ignored.
    private class PlateHierarchyListener implements HierarchyListener {
        public void hierarchyChanged(HierarchyEvent aEvent) {
            if ((aEvent.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0
                && aEvent.getComponent().isShowing()) {
                updateSelection();
            }
        }
    }

    // Filter toggle for hidden separations; the source button's ticked state goes to the table
    // model and the table refreshes, while Swing keeps SELECTED_KEY in step with toggle buttons
    // built from the action, so getUserPreferences reads the new state.
    private class HiddenSeparationsAction extends AbstractAction{
        public HiddenSeparationsAction() {
            putValue(AbstractAction.NAME,Loc.translate("ft_task.menu.plates.HiddenSeparations"));
            putValue(AbstractAction.SHORT_DESCRIPTION,Loc.translate("ft_task.tooltip.plates.HiddenSeparations"));
            putValue(AbstractAction.SELECTED_KEY,Boolean.TRUE);
        }

        public void actionPerformed(ActionEvent aEvent) {
            AbstractButton button = (AbstractButton)aEvent.getSource();
            ((PLV_TableAdapterPlates)iTable.getModel()).setShowHiddenSeps(button.isSelected());
            updateTable(iTable);
        }
    }

    // Filter toggle for hidden plates, working like HiddenSeparationsAction but on the model's
    // hidden-plates flag.
    private class HiddenPlatesAction extends AbstractAction{
        public HiddenPlatesAction() {
            putValue(AbstractAction.NAME,Loc.translate("ft_task.menu.plates.HiddenPlates"));
            putValue(AbstractAction.SHORT_DESCRIPTION,Loc.translate("ft_task.tooltip.plates.HiddenPlates"));
            putValue(AbstractAction.SELECTED_KEY,Boolean.TRUE);
        }

        public void actionPerformed(ActionEvent aEvent) {
            AbstractButton button = (AbstractButton)aEvent.getSource();
            ((PLV_TableAdapterPlates)iTable.getModel()).setShowHiddenPlates(button.isSelected());
            updateTable(iTable);
        }
    }

    // Any change of the plates table model refreshes the filter enablement and the properties
    // panel.
    private class PlatesTableModelListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            updatePropertiesPanel();
        }
    }
}
