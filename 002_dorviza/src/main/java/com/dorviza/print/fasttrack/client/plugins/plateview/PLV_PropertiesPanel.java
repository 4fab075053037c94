/*
 * Shows the properties of the plate or separation picked in the plate view, spread over a general
 * page, a plate or separation page, and an approval page. fillPropertiesPanels stores the job
 * model and the element in two shared fields and then asks every page to refill itself. Each
 * page's fillPanel reads those fields under the job model's read lock, and clears or hides its
 * widgets when there is nothing to show. On macOS the pages are cards in this panel, switched by
 * segmented toggle buttons that the caller places through getTabButtons. Elsewhere a tabbed pane
 * holds three tabs, and the second tab swaps between the plate page and the separation page. The
 * separations and approval tables map selected rows back to value-object collections through
 * hidden id columns, and their preferences round-trip through getUserPreferences and
 * setUserPreferences.
 */
package com.dorviza.print.fasttrack.client.plugins.plateview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSoftLabel;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.BG_TToggleButton;
import com.barco.bg.core.server.ui.general.BG_TZeroWidthSplitPaneUI;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_DynamicValue;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_LazyLabel;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_MainPanel;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.server.entity.Comment;
import com.dorviza.print.fasttrack.server.entity.ExposedPlate;
import com.dorviza.print.fasttrack.server.entity.ExposedPlateValueObject;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateValueObject;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.RippedPlateValueObject;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationValueObject;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.Signature;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Built once and refilled for each new selection by fillPropertiesPanels. The layout chosen in the
 * constructor (card layout on macOS, tabbed pane elsewhere) decides which of the layout fields
 * below are non-null.
 */
public class PLV_PropertiesPanel extends JPanel {
	
	/**
	 * Prefix that removeProtocol strips from URLs, so "file:/a/b.pdf" is shown as "/a/b.pdf".
	 */
	private static final String PROTOCOL_FILE = "file:";
	
	/**
	 * Indexed directly by a print group's integer work method, so valid values run from 0 to 5.
	 * fillPanel treats index 0 as "no value", for example when it decides whether to fall back to
	 * the planned method.
	 */
	private static final String[] sWorkMethod = {
		Loc.translate("PlateView.Properties.General.WorkMethod.Unknown"),
		Loc.translate("PlateView.Properties.General.WorkMethod.Turn"),
		Loc.translate("PlateView.Properties.General.WorkMethod.Tumble"),
		Loc.translate("PlateView.Properties.General.WorkMethod.WorkTurn"),
		Loc.translate("PlateView.Properties.General.WorkMethod.WorkTumble"),
		Loc.translate("PlateView.Properties.General.WorkMethod.Simplex") };

	/**
	 * Indexed by SheetSide.getSide(), so a side value must lie between 0 and 2. Index 0 is the
	 * unknown entry.
	 */
	public final static String[] sSheetSideStr = {
		Loc.translate("PlateView.SheetSide.Unknown"),
		Loc.translate("PlateView.SheetSide.Back"),
		Loc.translate("PlateView.SheetSide.Front")
	};
	/**
	 * Maps an exposed plate's status code to the approval wording. A code that is not a key here
	 * makes get return null, and that null is passed on into the localized approval template.
	 */
	private static final Hashtable<Integer, String> sApproved = new Hashtable<Integer, String>();
	
	
	static {
		// Only these three status codes have a text. Every other code is looked up as a miss.
		sApproved.put(21, Loc.translate("PlateView.Properties.Approval.Approved.Ok"));
		sApproved.put(25, Loc.translate("PlateView.Properties.Approval.Approved.Warning"));
		sApproved.put(34, Loc.translate("PlateView.Properties.Approval.Approved.Error"));
	}
	
	/**
	 * Approval page. Its table is exposed through getTableApproval and saved in the user
	 * preferences under "approvalTable".
	 */
	private PropertiesApprovalPanel iPanelTabApproval;
	/**
	 * General page. On macOS its parent is the card container used by ChangeCardAction.
	 */
	private PropertiesBasePanel iPanelTabGeneral = new PropertiesGeneralPanel();
	/**
	 * Plate page, typed as PropertiesPlatePanel rather than the base class because getTable is
	 * needed for the separations table and the preferences.
	 */
	private PropertiesPlatePanel iPanelTabPlate = new PropertiesPlatePanel();
	/**
	 * Separation page. It shows content only when the element type is "Separation".
	 */
	private PropertiesBasePanel iPanelTabSeparation = new PropertiesSeparationPanel();
	
	/**
	 * Holder that is tab 1 of the tabbed pane outside macOS. fillPropertiesPanels swaps the plate
	 * page or the separation page into it.
	 */
	private PropertiesBasePanel iPanelTabPlateSep;
	
	/**
	 * Only created outside macOS, and null on macOS.
	 */
	private JTabbedPane iTabbedPaneProperties;
	/**
	 * Only created on macOS. Its card names are "general", "plate", "separation" and "approval".
	 */
	private CardLayout iCardLayoutProperties;
	/**
	 * The four toggle buttons exist only on macOS, and only one of them is selected at a time (see
	 * ChangeCardAction).
	 */
	private JToggleButton iGeneralTabButton;
	private JToggleButton iPlateTabButton;
	private JToggleButton iSeparationTabButton;
	private JToggleButton iApprovalTabButton;
	/**
	 * Strip holding the macOS toggle buttons. It stays null on other systems, and getTabButtons
	 * then returns null.
	 */
	private JComponent iTabButtons;
	
	/**
	 * Element being shown, and the job model it belongs to. Both are written only by
	 * fillPropertiesPanels and read by every page's fillPanel, which treats null in either as
	 * "show nothing".
	 */
	private ValueObject iElement;
	private JM_Client iJobModel;
	
	/**
	 * Builds the pages and one of the two layouts, then fills with two null fields so every page
	 * starts empty.
	 */
	public PLV_PropertiesPanel(BV_MainPanel aMainPanel) {
		super();
		iPanelTabApproval = new PropertiesApprovalPanel();
		// The plate page is placed in the holder first. On macOS the later add of the plate page
		// to this panel moves it out again, because a Swing component has only one parent.
		iPanelTabPlateSep = new PropertiesBasePanel();
		iPanelTabPlateSep.setBorder(null);
		iPanelTabPlateSep.add(iPanelTabPlate, BorderLayout.CENTER);
		// macOS uses a card layout plus a separate segmented button strip. Other systems use a
		// tabbed pane inside this panel.
		if (BG_TSystem.MAC_OS_X) {
			// Each button switches to the card whose name it carries. These names must match the
			// ones used in the add calls below.
			iGeneralTabButton = new BG_TToggleButton(new ChangeCardAction("general"));
			iPlateTabButton = new BG_TToggleButton(new ChangeCardAction("plate"));
			iSeparationTabButton = new BG_TToggleButton(new ChangeCardAction("separation"));
			iApprovalTabButton = new BG_TToggleButton(new ChangeCardAction("approval"));
			iGeneralTabButton.setText(Loc.translate("PlateView.Properties.General.TitleTab"));
			iPlateTabButton.setText(Loc.translate("PlateView.Properties.Plate.TitleTab"));
			iSeparationTabButton.setText(Loc.translate("PlateView.Properties.Separation.TitleTab"));
			iApprovalTabButton.setText(Loc.translate("PlateView.Properties.Approval.TitleTab"));
			// The general card is the first one added, so CardLayout shows it first, and its
			// button starts out selected to match.
			iGeneralTabButton.setSelected(true);
			// Plate and separation share the middle slot. Only one of the two buttons is visible
			// at a time, and fillPropertiesPanels toggles them by element type.
			iSeparationTabButton.setVisible(false);
			// Not focusable, so clicking a segment does not take keyboard focus away from the
			// view.
			iGeneralTabButton.setFocusable(false);
			iPlateTabButton.setFocusable(false);
			iSeparationTabButton.setFocusable(false);
			iApprovalTabButton.setFocusable(false);
			// Aqua look-and-feel client properties. Together with segmentPosition below, they draw
			// the four buttons as one joined segmented control with rounded first and last ends.
			iGeneralTabButton.putClientProperty("JButton.buttonType", "segmentedTextured");
			iPlateTabButton.putClientProperty("JButton.buttonType", "segmentedTextured");
			iSeparationTabButton.putClientProperty("JButton.buttonType", "segmentedTextured");
			iApprovalTabButton.putClientProperty("JButton.buttonType", "segmentedTextured");
			iGeneralTabButton.putClientProperty("JButton.segmentPosition", "first");
			iPlateTabButton.putClientProperty("JButton.segmentPosition", "middle");
			iSeparationTabButton.putClientProperty("JButton.segmentPosition", "middle");
			iApprovalTabButton.putClientProperty("JButton.segmentPosition", "last");
			// This strip is not added to this panel. A caller must fetch it with getTabButtons and
			// place it elsewhere.
			iTabButtons = new JPanel();
			iTabButtons.setOpaque(false);
			iTabButtons.setLayout(new BoxLayout(iTabButtons, BoxLayout.LINE_AXIS));
			iTabButtons.add(iGeneralTabButton);
			iTabButtons.add(iPlateTabButton);
			iTabButtons.add(iSeparationTabButton);
			iTabButtons.add(iApprovalTabButton);
			// Card names given here are the ones ChangeCardAction and fillPropertiesPanels show by
			// name.
			iCardLayoutProperties = new CardLayout();
			setLayout(iCardLayoutProperties);
			add(iPanelTabGeneral, "general");
			add(iPanelTabPlate, "plate");
			add(iPanelTabSeparation, "separation");
			add(iPanelTabApproval, "approval");
		} else {
			// Only three tabs are added here, because the separation page has no tab of its own
			// and is shown inside tab 1 instead.
			setLayout(new BorderLayout());
			iTabbedPaneProperties = new BG_TTabbedPane();
			iTabbedPaneProperties.addTab(Loc.translate("PlateView.Properties.General.TitleTab"),
					iPanelTabGeneral);
			// Tab index 1 is the holder. fillPropertiesPanels renames this tab by index, so the
			// tab order must stay general, holder, approval.
			iTabbedPaneProperties.addTab(Loc.translate("PlateView.Properties.Plate.TitleTab"),
					iPanelTabPlateSep);
			
			iTabbedPaneProperties.addTab(Loc.translate("PlateView.Properties.Approval.TitleTab"),
					iPanelTabApproval);
			add(iTabbedPaneProperties, BorderLayout.CENTER);
		}
		// Both fields are still null at this point, so every page takes its clearing branch.
		fillPropertiesPanels(iJobModel, iElement);
	}
	
	/**
	 * Bundles the two tables' preferences under the keys "platesTable" and "approvalTable".
	 * setUserPreferences reads them back by the same keys.
	 */
	public Object getUserPreferences() {
		Hashtable<String, Object> hash = new Hashtable<String, Object>();
		hash.put("platesTable", iPanelTabPlate.getTable().getPreferences());
		hash.put("approvalTable", iPanelTabApproval.getTable().getPreferences());
		return hash;
	}
	
	/**
	 * Anything that is not a Hashtable is ignored. A missing key hands null to the table's
	 * setPreferences.
	 */
	public void setUserPreferences(Object aUserPreferences) {
		if (aUserPreferences instanceof Hashtable) {
			Hashtable<?, ?> hash = (Hashtable<?, ?>)aUserPreferences;
			iPanelTabPlate.getTable().setPreferences(hash.get("platesTable"));
			iPanelTabApproval.getTable().setPreferences(hash.get("approvalTable"));
		}
	}
	
	/**
	 * Returns null outside macOS, where the tabbed pane provides the page switching.
	 */
	public JComponent getTabButtons() {
		return(iTabButtons);
	}
	
	/**
	 * This is the separations table of the plate page. It is returned even while the separation
	 * page is shown in its place.
	 */
	public BV_Table getTableSeparations() {
		return(iPanelTabPlate.getTable());
	}
	
	public BV_Table getTableApproval() {
		return(iPanelTabApproval.getTable());
	}
	
	/**
	 * Joins the ink type and name with a space, so type T and name N give "T N". Without a type
	 * only the name is returned, and a null ink gives null.
	 */
	public static String getInkName(UnifiedInk aInk) {
		if (aInk == null)
			return(null);
		if (aInk.getType() == null)
			return(aInk.getName());
		return(aInk.getType() + " " + aInk.getName());
	}
	
	/**
	 * Returns null when there is no ink or it has no preview. Otherwise the ink's R, G and B
	 * components are narrowed to float for the preview icon.
	 */
	public static Icon getInkIcon(UnifiedInk aInk) {
		if (aInk == null || !aInk.hasPreview())
			return(null);
		return(BV_Convert.getPreviewIcon((float)aInk.getR(), (float)aInk.getG(), (float)aInk.getB()));
	}
	
	/**
	 * Only a leading "file:" is removed, and null comes back as null.
	 */
	public static String removeProtocol(String aUrl) {
		if (aUrl == null)
			return(aUrl);
		if (aUrl.startsWith(PROTOCOL_FILE))
			return(aUrl.substring(PROTOCOL_FILE.length()));
		return(aUrl);
	}
	
	/**
	 * Must be called after each selection change. It stores the pair first, because each page's
	 * fillPanel reads iJobModel and iElement rather than taking parameters.
	 */
	public void fillPropertiesPanels(JM_Client aJobModel, ValueObject aElement) {
		iJobModel = aJobModel;
		iElement = aElement;
		// The pages are filled before the null check, so a null model or element still clears
		// every page.
		iPanelTabGeneral.fillPanel();
		iPanelTabPlate.fillPanel();
		iPanelTabSeparation.fillPanel();
		iPanelTabApproval.fillPanel();
		if (iJobModel == null || iElement == null)
			return;
		// The remaining steps only switch which of the plate or separation pages is reachable. The
		// content was already filled above.
		if (BG_TSystem.MAC_OS_X) {
			if (iElement.getInfoElementType().equals("Separation")) {
				// If the user was on the plate card, the view moves to the separation card so that
				// the middle segment stays selected. Otherwise the current card is kept.
				if (iPlateTabButton.isSelected()) {
					iCardLayoutProperties.show(iPanelTabSeparation.getParent(), "separation");
					iPlateTabButton.setSelected(false);
					iSeparationTabButton.setSelected(true);
				}
				iPlateTabButton.setVisible(false);
				iSeparationTabButton.setVisible(true);
			} else {
				// Mirror case: a plate (or any non-separation) element moves a user off the
				// separation card onto the plate card.
				if (iSeparationTabButton.isSelected()) {
					iCardLayoutProperties.show(iPanelTabPlate.getParent(), "plate");
					iPlateTabButton.setSelected(true);
					iSeparationTabButton.setSelected(false);
				}
				iPlateTabButton.setVisible(true);
				iSeparationTabButton.setVisible(false);
			}
		} else {
			// Guards the setTitleAt(1, ...) calls, which need tab index 1 to exist.
			if (iTabbedPaneProperties.getTabCount() > 1) {
				if (iElement.getInfoElementType().equals("Separation")) {
					// Empties the holder before adding, so it never holds both pages at once.
					iPanelTabPlateSep.removeAll();
					iPanelTabPlateSep.add(iPanelTabSeparation, BorderLayout.CENTER);
					iTabbedPaneProperties.setTitleAt(1,
							Loc.translate("PlateView.Properties.Separation.TitleTab"));
				} else {
					iPanelTabPlateSep.removeAll();
					iPanelTabPlateSep.add(iPanelTabPlate, BorderLayout.CENTER);
					iTabbedPaneProperties.setTitleAt(1,
							Loc.translate("PlateView.Properties.Plate.TitleTab"));
				}
			}
		}
	}
	
	/**
	 * Builds a comma-joined status text in a fixed order: delivered, then ready or complete, then
	 * hidden. For example, delivered, ready and hidden gives "Delivered, Ready, Hidden" in
	 * translated words.
	 */
	protected String getStatusString(Separation aSeparation) {
		String s = "";
		try {
			// Each check goes through PlateLib with the current job model, so iJobModel must
			// already be set by fillPropertiesPanels.
			if (PlateLib.isSeparationDelivered(iJobModel, aSeparation)) {
				if (s.length() > 0)
					s += ", ";
				s += Loc.translate("PlateView.Properties.Separation.Status.IsDelivered");
			}
			if (PlateLib.isSeparationReady(iJobModel, aSeparation)) {
				if (s.length() > 0)
					s += ", ";
				s += Loc.translate("PlateView.Properties.Separation.Status.IsReady");
			} else {
				// Complete is reported only when the separation is not ready, so the two never
				// appear together.
				if (PlateLib.isSeparationComplete(iJobModel, aSeparation)) {
					if (s.length() > 0)
						s += ", ";
					s += Loc.translate("PlateView.Properties.Separation.Status.IsComplete");
				}
			}
			// Hidden is the inverse of the separation's visible flag.
			if (!aSeparation.getVisible()) {
				if (s.length() > 0)
					s += ", ";
				s += Loc.translate("PlateView.Properties.Separation.Status.IsHidden");
			}
		} catch (Exception ex) {
			// A failed check is logged, and the text built up to that point is still returned.
			JM_Log.error(ex.getMessage(), ex);
		}
		return(s);
	}
	
	/**
	 * Uses JComponent's own listenerList, so these listeners are kept alongside the panel's other
	 * Swing listeners.
	 */
	public void addChangeListener(ChangeListener aListener) {
		listenerList.add(ChangeListener.class, aListener);
	}
	
	public void removeChangeListener(ChangeListener aListener) {
		listenerList.remove(ChangeListener.class, aListener);
	}
	
	public ChangeListener[] getChangeListeners() {
		return(listenerList.getListeners(ChangeListener.class));
	}
	
	/**
	 * Shared base of all pages. It gives a BorderLayout and, outside macOS, 10 pixels of padding.
	 * Its fillPanel does nothing, so the plain holder iPanelTabPlateSep ignores refills while the
	 * subclasses override it.
	 */
	private class PropertiesBasePanel extends JPanel {
		public PropertiesBasePanel() {
			setLayout(new BorderLayout());
			if (!BG_TSystem.MAC_OS_X)
				setBorder(new EmptyBorder(10, 10, 10, 10));
		}
		/**
		 * No-op for the plain holder. Every page subclass replaces it.
		 */
		public void fillPanel() {
		}
	}
	
	/**
	 * Shows imposition, print group, sheet and side data. Each value is the realized one, with the
	 * planned one in parentheses when they differ.
	 */
	private class PropertiesGeneralPanel extends PropertiesBasePanel {
	
		private JLabel iLabelPropertyGeneralImposition = new JLabel();
		private JLabel iLabelPropertyGeneralPrintGroup = new JLabel();
		private JLabel iLabelPropertyGeneralWorkMethod = new JLabel();
		private JLabel iLabelPropertyGeneralSignatures = new JLabel();
		private JLabel iLabelPropertyGeneralSections = new JLabel();
		private JLabel iLabelPropertyGeneralComments0 = new JLabel();
		private JLabel iLabelPropertyGeneralComments1 = new JLabel();
		private JLabel iLabelPropertyGeneralComments2 = new JLabel();
		private JLabel iLabelPropertyGeneralComments3 = new JLabel();
		private JLabel iLabelPropertyGeneralSheet = new JLabel();
		private JLabel iLabelPropertyGeneralWeb = new JLabel();
		private JLabel iLabelPropertyGeneralJDFSheetName = new JLabel();
		private JLabel iLabelPropertyGeneralJDFSignatureName = new JLabel();
		private JLabel iLabelPropertyGeneralPaperSize = new JLabel();
		private JLabel iLabelPropertyGeneralPlateTemplate = new JLabel();
		private JLabel iLabelPropertyGeneralPlateSize = new JLabel();
		private JLabel iLabelPropertyGeneralSide = new JLabel();
	
		public PropertiesGeneralPanel() {
			super();
			if (BG_TSystem.MAC_OS_X) {
				setOpaque(true);
				setBackground(Color.white);
			}
			JPanel tPanel = new JPanel();
			tPanel.setLayout(new GridBagLayout());
			if (BG_TSystem.MAC_OS_X) {
				tPanel.setBackground(Color.white);
				tPanel.setBorder(new EmptyBorder(10,10,10,10));
			}
			// Grid layout: column 0 holds the titles, column 1 the values, and column 2 only a
			// glue filler. Rows run top to bottom in the same order in both columns.
			int col = 0, row = 0;
	
			// add all the property labels and CAs
			GridBagConstraints tGbc = new GridBagConstraints();
			BG_TSoftLabel tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.Imposition"));
			// A left inset of 1 marks top-level rows (imposition, print group, sheet, side). A
			// left inset of 10 indents the rows that belong under them.
			tGbc.insets = new Insets(0, 1, 0, 0);
			tGbc.gridx = col++;
			tGbc.gridy = row++;
			tGbc.weightx = 0;
			tGbc.weighty = 0;
			tGbc.anchor = GridBagConstraints.WEST;
			tGbc.fill = GridBagConstraints.NONE;
			tPanel.add(tLabel, tGbc);
	
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.PrintGroup"));
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
	
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.WorkMethod"));
			tGbc.insets = new Insets(0, 10, 0, 0);
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
	
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.Signatures"));
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
	
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.Sections"));
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
	
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.Comments"));
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
			// The comments title sits on row 5, and rows 6 to 8 are skipped in this column so that
			// the four comment labels in column 1 occupy rows 5 to 8. The sheet title therefore
			// lands on row 9.
			row += 3;
	
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.Sheet"));
			tGbc.insets = new Insets(0, 1, 0, 0);
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
	
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.Web"));
			tGbc.insets = new Insets(0, 10, 0, 0);
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
			
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.JDFSheetName"));
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
			
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.JDFSignatureName"));
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
			
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.PaperSize"));
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
	
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.PlateTemplate"));
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
	
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.PlateSize"));
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
	
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.Side"));
			tGbc.insets = new Insets(0, 1, 0, 0);
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
	
			// Second pass fills column 1 from row 0, with a 5 pixel gap after the titles. The
			// values must be added in the same order as the titles above.
			row = 0;
			tGbc.insets = new Insets(0, 5, 0, 0);
			tGbc.gridx = col++;
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralImposition, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralPrintGroup, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralWorkMethod, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralSignatures, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralSections, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralComments0, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralComments1, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralComments2, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralComments3, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralSheet, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralWeb, tGbc);
			
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralJDFSheetName, tGbc);
			
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralJDFSignatureName, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralPaperSize, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralPlateTemplate, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralPlateSize, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPropertyGeneralSide, tGbc);
	
			// Row 17, after the side row on 16, gets a glue with full weight. It takes all spare
			// height and width, so the rows stay packed at the top left.
			tGbc.gridy = row++;
			tGbc.weightx = 1.0;
			tGbc.weighty = 1.0;
			tPanel.add(Box.createVerticalGlue(), tGbc);
	
			// A second weighted glue in column 2 of the same row keeps columns 0 and 1 at their
			// natural widths.
			tGbc.gridx = col++; // extra column at the right!
			tPanel.add(Box.createVerticalGlue(), tGbc);
	
			// Scrolling lets the long list of rows stay reachable when the page is short.
			JScrollPane tScrollPane = new JScrollPane(tPanel);
			tScrollPane.setBorder(null);
			add(tScrollPane, BorderLayout.CENTER);
		}
		
		/**
		 * Returns the realized text, with the planned one appended in parentheses only when both
		 * exist and differ: "A" and "B" give "A (B)", and "A" and "A" give "A". A null realized
		 * value yields null, so the planned value alone is never shown.
		 */
		private String getRealizedPlaned(Object aRealized, Object aPlanned) {
			String s = (String)aRealized;
			if (s != null && aPlanned != null && !s.equals(aPlanned))
				s += " (" + aPlanned + ")";
			return(s);
		}
		
		/**
		 * Joins the file part of each signature URL with ", ". If BG_TURL cannot parse a URL, the
		 * raw URL is kept, and a leading "file:" is removed either way.
		 */
		private String getPGSignatures(Collection<Signature> aSignatures) {
			String s = "";
			if (aSignatures != null) {
				Iterator<Signature> iter = aSignatures.iterator();
				while (iter.hasNext()) {
					if (s.length() > 0)
						s += ", ";
					String url = iter.next().getUrl();
					try {
						url = new BG_TURL(url).FilePart();
					} catch (Exception ignored) {
					}
					s += removeProtocol(url);
				}
			}
			return(s);
		}
		
		/**
		 * Joins the section numbers with ", ", for example sections 3 and 4 give "3, 4". An empty
		 * or null collection gives "".
		 */
		private String getPGSections(Collection<Section> aSections) {
			String s = "";
			if (aSections != null) {
				Iterator<Section> iter = aSections.iterator();
				while (iter.hasNext()) {
					if (s.length() > 0)
						s += ", ";
					s += String.valueOf(iter.next().getSectionNumber());
				}
			}
			return(s);
		}
		
		/**
		 * Copies the comment texts into a four-slot array in iteration order. Slots without a
		 * comment stay null, which later clears their labels.
		 */
		private String[] getPGComments(Collection<Comment> aComments) {
			String[] s = new String[4];
			for (int i = 0; i < s.length; i++)
				s[i] = null;
			if (aComments != null) {
				int i = 0;
				Iterator<Comment> iter = aComments.iterator();
				while (iter.hasNext())
					s[i++] = iter.next().getText();
			}
			return(s);
		}
		
		/**
		 * Merges slot by slot. A realized text gets the planned text in parentheses when it
		 * differs, and a missing realized text falls back to the planned one, so realized null and
		 * planned "x" give "x".
		 */
		private String[] getRealizedPlanedComments(String[] aRealized, String[] aPlanned) {
			String[] s = new String[4];
			for (int i = 0; i < s.length; i++) {
				if (aRealized[i] != null) {
					s[i] = aRealized[i];
					if (aPlanned[i] != null && !aRealized[i].equals(aPlanned[i]))
						s[i] += " (" + aPlanned[i] + ")";
				} else {
					s[i] = aPlanned[i];
				}
			}
			return(s);
		}
	
		/**
		 * Fill this panel with the realized properties, followed by the planned ones in parentheses
		 * where they differ.
		 */
		public synchronized void fillPanel() {
			// Nothing is read without both the model and an element. The else branch blanks every
			// value label.
			if (iJobModel != null && iElement != null) {
				try {
					String realizedTemplate = null;
					String plannedTemplate = null;
					Plate realizedByPlate = null;
					// Every entity below is read under the job model's read lock. The finally
					// block releases it even when a read or cast fails.
					iJobModel.lockRead();
					SheetSide theSheetSide;
					// Any type other than "Plate" is cast to a separation. fillPropertiesPanels
					// only sends plates or separations here.
					if (iElement.getInfoElementType().equals("Plate")) {
						PlateValueObject thePlate =
							(PlateValueObject)iElement;
						iJobModel.checkElementWithException(thePlate, false);
						theSheetSide = thePlate.getTheSheetSide();
						// Only a plate can have a realizing plate. For a separation, realized and
						// planned data stay the same and no parentheses appear.
						realizedByPlate = thePlate.getRealizedBy();
					} else {
						SeparationValueObject theSeparation =
							(SeparationValueObject)iElement;
						iJobModel.checkElementWithException(theSeparation, false);
						theSheetSide = theSeparation.getTheSheetSide();
					}
					// Planned data always come from the element's own sheet side, walking up from
					// sheet to print group to imposition.
					Sheet plannedSheet =  theSheetSide.getTheSheet();
					PrintGroup plannedPrintGroup = plannedSheet.getThePrintGroup();
					Imposition plannedImposition = plannedPrintGroup.getTheImposition();
					// The realized chain defaults to the planned one, and is replaced below by the
					// realizing plate's own chain when there is one.
					SheetSide realizedSheetSide = theSheetSide;
					Sheet realizedSheet = plannedSheet;
					PrintGroup realizedPrintGroup = plannedPrintGroup;
					Imposition realizedImposition = plannedImposition;
					if (realizedByPlate != null) {
						realizedSheetSide = realizedByPlate.getTheSheetSide();
						realizedSheet =  realizedSheetSide.getTheSheet();
						realizedPrintGroup = realizedSheet.getThePrintGroup();
						realizedImposition = realizedPrintGroup.getTheImposition();
					}
					iLabelPropertyGeneralImposition.setText(getRealizedPlaned(
							realizedImposition.getImpositionName(), plannedImposition.getImpositionName()));
					iLabelPropertyGeneralPrintGroup.setText(getRealizedPlaned(
							realizedPrintGroup.getName(), plannedPrintGroup.getName()));
					// The work method is merged by hand because 0 means unknown. Realized 0 with
					// planned 2 shows entry 2 alone, realized 1 with planned 3 shows "entry1
					// (entry3)", and planned 0 shows only the realized entry.
					int plannedWorkMethod = plannedPrintGroup.getWorkMethod();
					int realizedWorkMethod = realizedPrintGroup.getWorkMethod();
					String s = sWorkMethod[realizedWorkMethod];
					if (plannedWorkMethod != 0) {
						if (realizedWorkMethod == 0)
							s = sWorkMethod[plannedWorkMethod];
						else if (realizedWorkMethod != plannedWorkMethod)
							s += " (" + sWorkMethod[plannedWorkMethod] + ")";
					}
					iLabelPropertyGeneralWorkMethod.setText(s);
					iLabelPropertyGeneralSignatures.setText(getRealizedPlaned(
							getPGSignatures(realizedPrintGroup.getTheSignature()),
							getPGSignatures(plannedPrintGroup.getTheSignature())));
					iLabelPropertyGeneralSections.setText(getRealizedPlaned(
							getPGSections(realizedPrintGroup.getTheSection()),
							getPGSections(plannedPrintGroup.getTheSection())));
					// Comments are merged per slot rather than as one string, because each of the
					// four slots has its own label row.
					String[] realizedComments = getPGComments(realizedPrintGroup.getTheComment());
					String[] plannedComments = getPGComments(plannedPrintGroup.getTheComment());
					String[] realizedAndPlannedComments =
						getRealizedPlanedComments(realizedComments, plannedComments);
					iLabelPropertyGeneralComments0.setText(realizedAndPlannedComments[0]);
					iLabelPropertyGeneralComments1.setText(realizedAndPlannedComments[1]);
					iLabelPropertyGeneralComments2.setText(realizedAndPlannedComments[2]);
					iLabelPropertyGeneralComments3.setText(realizedAndPlannedComments[3]);
					iLabelPropertyGeneralSheet.setText(getRealizedPlaned(
							realizedSheet.getSheetName(), plannedSheet.getSheetName()));
					// Web counts go through String.valueOf, so both sides are always non-null.
					// Realized 2 with planned 1 shows "2 (1)".
					int plannedNrWebs = plannedSheet.getWeb();
					int realizedNrWebs = realizedSheet.getWeb();
					iLabelPropertyGeneralWeb.setText(getRealizedPlaned(
							String.valueOf(realizedNrWebs), String.valueOf(plannedNrWebs)));
					iLabelPropertyGeneralJDFSheetName.setText(getRealizedPlaned(
							realizedSheet.getJdfSheetName(), plannedSheet.getJdfSheetName()));
					iLabelPropertyGeneralJDFSignatureName.setText(getRealizedPlaned(
							realizedSheet.getJdfSignatureName(), plannedSheet.getJdfSignatureName()));
					// Paper size, template and plate size come from PLV_TableAdapterPlates helpers
					// that take both sheets, so the general page matches what the plates table
					// shows for them.
					iLabelPropertyGeneralPaperSize.setText(
							PLV_TableAdapterPlates.getPaperSize(realizedSheet, plannedSheet, true));
					realizedTemplate = PLV_TableAdapterPlates.getTemplate(realizedSheet, plannedSheet);
					iLabelPropertyGeneralPlateTemplate.setText(realizedTemplate);
					iLabelPropertyGeneralPlateSize.setText(
							PLV_TableAdapterPlates.getPlateSize(realizedSheet, plannedSheet, true));
					// Realized side from the realizing plate's sheet side, planned side from the
					// element's own. Both are indexed into sSheetSideStr.
					iLabelPropertyGeneralSide.setText(getRealizedPlaned(
							sSheetSideStr[realizedSheetSide.getSide()],
							sSheetSideStr[theSheetSide.getSide()]));
				} catch (Exception ex) {
					// Any failure is logged, and labels set before it keep their new text while
					// the rest keep their old text.
					JM_Log.error(ex.getMessage(), ex);
				} finally {
					iJobModel.unlockRead();
				}
			} else {
				// With no model or element, every value label is blanked. The titles stay, since
				// they are fixed.
				iLabelPropertyGeneralImposition.setText(null);
				iLabelPropertyGeneralPrintGroup.setText(null);
				iLabelPropertyGeneralWorkMethod.setText(null);
				iLabelPropertyGeneralSignatures.setText(null);
				iLabelPropertyGeneralSections.setText(null);
				iLabelPropertyGeneralComments0.setText(null);
				iLabelPropertyGeneralComments1.setText(null);
				iLabelPropertyGeneralComments2.setText(null);
				iLabelPropertyGeneralComments3.setText(null);
				iLabelPropertyGeneralSheet.setText(null);
				iLabelPropertyGeneralWeb.setText(null);
				iLabelPropertyGeneralJDFSheetName.setText(null);
				iLabelPropertyGeneralJDFSignatureName.setText(null);
				iLabelPropertyGeneralPaperSize.setText(null);
				iLabelPropertyGeneralPlateTemplate.setText(null);
				iLabelPropertyGeneralPlateSize.setText(null);
				iLabelPropertyGeneralSide.setText(null);
			}
		}
	}
	
	/**
	 * Shows the selected plate's name, product id, part versions and ordered status. Depending on
	 * whether another plate realizes it, the page also shows that plate or lists its separations.
	 */
	private class PropertiesPlatePanel extends PropertiesBasePanel {
	
		/**
		 * Titles kept as fields because fillPanel shows or hides them along with their values.
		 */
		private JLabel iLabelTitlePartVersion;
		private JLabel iLabelTitleSeparations;
		private JLabel iLabelTitleRealizedBy;
		private JLabel iLabelTitleRealizedByProductId;
		private JLabel iLabelTitleRealizedByStatus;
	
		private JLabel iLabelName = new JLabel();
		private JLabel iLabelProductId = new JLabel();
		private JLabel iLabelPartVersion = new JLabel();
		private JLabel iLabelStatus = new JLabel();
		private JLabel iLabelRealizedBy = new JLabel();
		private JLabel iLabelRealizedByProductId = new JLabel();
		private JLabel iLabelRealizedByStatus = new JLabel();
	
		/**
		 * Separation rows of either the plate or its realizing plate. It is exposed through
		 * getTable and saved under "platesTable".
		 */
		private SeparationsTable iTableSeparations;
		private JScrollPane iScrollPaneSeparations;
	
		public PropertiesPlatePanel() {
			super();
			if (BG_TSystem.MAC_OS_X) {
				setOpaque(true);
				setBackground(Color.white);
			}
			JPanel tPanel = new JPanel();
			if (BG_TSystem.MAC_OS_X) {
				tPanel.setOpaque(true);
				tPanel.setBackground(Color.white);
			}
			tPanel.setLayout(new GridBagLayout());
			tPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
			// Column 0 holds titles in rows 0 to 7. On macOS they are right-aligned against the
			// values, and elsewhere left-aligned.
			int col = 0, row = 0;
	
			// add all the property labels and CAs
			GridBagConstraints tGbc = new GridBagConstraints();
			BG_TSoftLabel tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.Plate.Title.Name"));
			tGbc.gridx = col++;
			tGbc.gridy = row++;
			tGbc.weightx = 0;
			tGbc.weighty = 0;
			if (BG_TSystem.MAC_OS_X)
				tGbc.anchor = GridBagConstraints.EAST;
			else
				tGbc.anchor = GridBagConstraints.WEST;
			tGbc.fill = GridBagConstraints.NONE;
			tPanel.add(tLabel, tGbc);
	
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.Plate.Title.ProductId"));
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
	
			iLabelTitlePartVersion = new BG_TSoftLabel(Loc.translate("PlateView.Properties.Plate.Title.PartVersions"));
			tGbc.gridy = row++;
			tPanel.add(iLabelTitlePartVersion, tGbc);
			
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.Plate.Title.Status"));
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
	
			iLabelTitleSeparations = new BG_TSoftLabel(Loc.translate("PlateView.Properties.Plate.Title.Separations"));
			tGbc.gridy = row++;
			tPanel.add(iLabelTitleSeparations, tGbc);
	
			iLabelTitleRealizedBy = new BG_TSoftLabel(Loc.translate("PlateView.Properties.Plate.Title.RealizedBy"));
			tGbc.gridy = row++;
			tPanel.add(iLabelTitleRealizedBy, tGbc);
	
			iLabelTitleRealizedByProductId = new BG_TSoftLabel(Loc.translate("PlateView.Properties.Plate.Title.ProductId"));
			tGbc.gridy = row++;
			tPanel.add(iLabelTitleRealizedByProductId, tGbc);
	
			iLabelTitleRealizedByStatus = new BG_TSoftLabel(Loc.translate("PlateView.Properties.Plate.Title.Status"));
			tGbc.gridy = row++;
			tPanel.add(iLabelTitleRealizedByStatus, tGbc);
	
			// Column 1 values start at row 0, with weightx 1 so this column takes the spare width.
			row = 0;
			tGbc.insets = new Insets(0, 5, 0, 0);
			tGbc.gridx = col++;
			tGbc.gridy = row++;
			tGbc.weightx = 1.0;
			tGbc.weighty = 0.0;
			tGbc.gridwidth = 1;
			tGbc.anchor = GridBagConstraints.WEST;
			tGbc.fill = GridBagConstraints.NONE;
			tPanel.add(iLabelName, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelProductId, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelPartVersion, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelStatus, tGbc);
	
			// Row 4 is skipped because the separations title has no value beside it. The table
			// below stands for it.
			row++;
			tGbc.gridy = row++;
			tPanel.add(iLabelRealizedBy, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelRealizedByProductId, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelRealizedByStatus, tGbc);
	
			// The table sits in the CENTER of the page, so it takes the height left below the
			// property grid.
			SeparationTableModel tModel = new SeparationTableModel();
			iTableSeparations = new SeparationsTable(tModel);
			iScrollPaneSeparations = new BG_TScrollPane(iTableSeparations);
			if (BG_TSystem.MAC_OS_X)
				iScrollPaneSeparations.setBorder(new MatteBorder(1, 0, 0, 0, BG_TZeroWidthSplitPaneUI.DEFAULT_COLOR));
			else
				iScrollPaneSeparations.setBorder(new EmptyBorder(1, 1, 1, 1));
	
			// Replaces the base panel's layout. The property grid sits at the top, and the
			// separations table fills the rest.
			setLayout(new BorderLayout());
			add(tPanel, BorderLayout.NORTH);
			add(iScrollPaneSeparations, BorderLayout.CENTER);
		}
		
		/**
		 * Fill this panel with the properties of the selected plate, its realizing plate and its separations.
		 */
		public synchronized void fillPanel() {
			// Filled only for plates. For a separation or an empty selection, the else branch
			// blanks the labels and hides the table.
			if (iJobModel != null && iElement != null && iElement.getInfoElementType().equals("Plate")) {
				try {
					iJobModel.lockRead();
					PlateValueObject thePlate = (PlateValueObject)iElement;
					iJobModel.checkElementWithException(thePlate, false);
					Plate realizedPlate = thePlate.getRealizedBy();
					// A plate counts as ordered when it has more than zero planned copies. That
					// alone decides the status text and whether the part-version row is shown.
					boolean isOrdered = (thePlate.getNrPlannedCopies() > 0);
					UnifiedInk ink = new UnifiedInk(thePlate.getTheInk());
					iLabelName.setIcon(getInkIcon(ink));
					iLabelName.setText(thePlate.getJdfSeparationName());
					iLabelProductId.setText(thePlate.getPid());
					iLabelStatus.setText((isOrdered ? Loc.translate("PlateView.Properties.Plate.Status.IsOrdered") : null));
					iLabelTitlePartVersion.setVisible(isOrdered);
					iLabelPartVersion.setVisible(isOrdered);
					
					// Set the PartVersions of plate
					Collection<Flat> theFlat = (Collection<Flat>)thePlate.getTheFlat();
					Vector<String> realPartVersions = new Vector<String>();
					for (Flat flat : theFlat) {
						if (flat.getJdfPartVersion() != null) {
							realPartVersions.addElement(flat.getJdfPartVersion());
						}
					}
					Collections.sort(realPartVersions);
					String realPartVersion = "";
					for (String partVersion : realPartVersions) {
						if (realPartVersion.length() > 0) {
							realPartVersion += "; ";
						}
						realPartVersion += partVersion;
					}	
					iLabelPartVersion.setText(realPartVersion);
					
					// A realizing plate takes over: its separations, ink, product id and ordered
					// status are shown instead of the selected plate's.
					SeparationValueObject.Collection theSeparation = null;
					if (realizedPlate != null) {
						theSeparation = (SeparationValueObject.Collection)realizedPlate.getTheSeparation();
						UnifiedInk rInk = new UnifiedInk(realizedPlate.getTheInk());
						iLabelRealizedBy.setIcon(getInkIcon(rInk));
						iLabelRealizedBy.setText(getInkName(rInk));
						isOrdered = (realizedPlate.getNrPlannedCopies() > 0);
						iLabelRealizedByProductId.setText(realizedPlate.getPid());
						iLabelRealizedByStatus.setText((isOrdered ? Loc.translate("PlateView.Properties.Plate.Status.IsOrdered") : null));
					} else {
						theSeparation = (SeparationValueObject.Collection)thePlate.getTheSeparation();
					}
					// The separations title only shows for an unrealized plate with separations.
					// The table itself shows whenever there is at least one separation row.
					iLabelTitleSeparations.setVisible(realizedPlate == null && theSeparation != null && theSeparation.size() > 0);
					iLabelTitleRealizedBy.setVisible(realizedPlate != null);
					iLabelTitleRealizedByProductId.setVisible(realizedPlate != null);
					iLabelTitleRealizedByStatus.setVisible(realizedPlate != null);
					iLabelRealizedBy.setVisible(realizedPlate != null);
					iLabelRealizedByProductId.setVisible(realizedPlate != null);
					iLabelRealizedByStatus.setVisible(realizedPlate != null);
					iScrollPaneSeparations.setVisible(theSeparation != null && theSeparation.size() > 0);
					
					// fill separations
					SeparationTableModel aModel = (SeparationTableModel)iTableSeparations.getModel();
					if (theSeparation != null) {
						// Rows are sorted by name with the shared comparator before filling. The
						// model is resized first, because setValueAt writes straight into its
						// array.
						SeparationValueObject.Collection tSeparations = theSeparation.sort(JM_ClientMaster.sSeparationByName);
						aModel.setRowCount(tSeparations.size());
						int row = 0;
						Iterator<?> tIter = tSeparations.iterator();
						while (tIter.hasNext()) {
							Separation tSeparation = (Separation)tIter.next();
							ink = new UnifiedInk(tSeparation.getTheInk());
							// Column 0 holds a lazy label with the ink's name and icon for
							// LabelRenderer. Column 3 holds the separation id, which has no header
							// and is read back only by getSelection.
							aModel.setValueAt(new BV_LazyLabel(getInkName(ink), getInkIcon(ink), 10),
									row, SeparationsTable.sColumnName);
							aModel.setValueAt(tSeparation.getTheImpositionLayer().getLayerName(),
									row, SeparationsTable.sColumnLayer);
							aModel.setValueAt(getStatusString(tSeparation),
									row, SeparationsTable.sColumnStatus);
							aModel.setValueAt(tSeparation.getId(),
									row, SeparationsTable.sColumnId);
							row++;
						}
					} else {
						// No separation collection at all empties the table.
						aModel.setRowCount(0);
					}
					// Selection is cleared because old row indexes would otherwise point at the
					// newly filled rows.
					iTableSeparations.getSelectionModel().clearSelection();
					iTableSeparations.repaint();
				} catch (Exception ex) {
					JM_Log.error(ex.getMessage(), ex);
				} finally {
					iJobModel.unlockRead();
				}
			} else {
				// Blanks the values and hides the optional titles and the table. Title rows
				// without a visibility toggle (name, product id, status) stay visible.
				iLabelName.setIcon(null);
				iLabelName.setText(null);
				iLabelProductId.setText(null);
				iLabelPartVersion.setText(null);
				iLabelStatus.setText(null);
				iLabelRealizedBy.setIcon(null);
				iLabelRealizedBy.setText(null);
				iLabelRealizedByProductId.setText(null);
				iLabelRealizedByStatus.setText(null);
				iLabelTitlePartVersion.setVisible(false);
				iLabelTitleSeparations.setVisible(false);
				iLabelTitlePartVersion.setVisible(false);
				iLabelTitleRealizedBy.setVisible(false);
				iLabelTitleRealizedByProductId.setVisible(false);
				iLabelTitleRealizedByStatus.setVisible(false);
				iScrollPaneSeparations.setVisible(false);
			}
		}
		
		public BV_Table getTable() {
			return(iTableSeparations);
		}
		
		/**
		 * Keeps rows in an array four wide: name, layer and status are shown, and the fourth slot
		 * holds the separation id.
		 */
		private class SeparationTableModel extends BV_TableAdapter {
			 private Object[][] iData;
			 
			 public SeparationTableModel() {
			 	super(false);
				 // Only three column classes and names are declared. That matches the visible
				 // columns and leaves the id slot hidden.
				 setColumnClass(new Class[] { JLabel.class, String.class, String.class });
				 setColumnNames(new String[] {
						 Loc.translate("PlateView.Properties.Plate.Table.Column.Name"),
						 Loc.translate("PlateView.Properties.Plate.Table.Column.Layer"),
						 Loc.translate("PlateView.Properties.Plate.Table.Column.Status")
				 });
				 setColumnToolTip(new String[] {
						 Loc.translate("PlateView.Properties.Plate.Table.ToolTip.Name"),
						 Loc.translate("PlateView.Properties.Plate.Table.ToolTip.Layer"),
						 Loc.translate("PlateView.Properties.Plate.Table.ToolTip.Status")
				 });
				 setColumnSizes(new int[] { 80, 80, 80 });
				 setColumnAlignment(new int[] { SwingConstants.LEFT,
							 SwingConstants.LEFT, SwingConstants.LEFT });
				 setColumnSortAllowed(new boolean[] { false, false, false });
				 setColumnResizable(new boolean[] { true, true, true });
				 setColumnSelectable(new boolean[] { true, true, true });
				 setColumnVisible(new boolean[] { true, true, true });
			 }
	
			 /**
			  * Reallocates the array to the new count and copies over the overlapping rows, so
			  * shrinking drops trailing rows and growing leaves new rows null. addIndexes is then
			  * called on BV_TableAdapter after every resize.
			  */
			 public void setRowCount(int aRowCount) {
				 Object[][] tData = iData;
				 iData = new Object[aRowCount][4];
				 if (tData != null) {
					 for (int i = 0; i < Math.min(iData.length, tData.length); i++) {
						 iData[i][0] = tData[i][0];
						 iData[i][1] = tData[i][1];
						 iData[i][2] = tData[i][2];
						 iData[i][3] = tData[i][3];
					 }
				 }
				 addIndexes();
			 }
	
			 /**
			  * Reports 0 before the first resize, while the array is still null.
			  */
			 public int getRowCount() {
				 if (iData == null)
					 return(0);
				 return(iData.length);
			 }
			/**
			 * A BV_DynamicValue stored in a cell is resolved with get() each time the cell is
			 * read, rather than once when stored.
			 */
			@Override
			public Object getRealValueAt(int row, int column) {
				Object o = iData[row][column];
				if (o instanceof BV_DynamicValue)
					o = ((BV_DynamicValue)o).get();
				return(o);
			}
	
			/**
			 * Writes straight into the array. The row must already exist, so setRowCount has to
			 * come first.
			 */
			public void setValueAt(Object aValue, int aRow, int aColumn) {
				iData[aRow][aColumn] = aValue;
			}
		}
		
		/**
		 * Column indexes match the model's array slots. sColumnId is the hidden fourth slot.
		 */
		private class SeparationsTable extends BV_Table {
			private static final int sColumnName = 0;
			private static final int sColumnLayer = 1;
			private static final int sColumnStatus = 2;
			private static final int sColumnId = 3;
			
			public SeparationsTable(TableModel aModel) {
				super(aModel);
				setColumnSelectionAllowed(false);
				// Only the name column gets the label renderer, so it can draw the ink icon next
				// to the text.
				getColumnModel().getColumn(sColumnName).setCellRenderer(new LabelRenderer());
			}
			
			/**
			 * Maps each selected view row through the model's getIndexes into an array row, reads
			 * its hidden id, and wraps the ids in a SeparationValueObject.Collection for the
			 * current job model. With no selection it returns null.
			 */
			public Object getSelection() {
				int[] rows = getSelectedRows();
				if (rows != null && rows.length != 0) {
					Vector<Object> ids = new Vector<Object>();
					SeparationTableModel m = (SeparationTableModel)getModel();
					for (int i = 0; i < rows.length; i++)
						ids.add(m.getValueAt(m.getIndexes()[rows[i]], sColumnId));
					return new SeparationValueObject.Collection(ids, iJobModel);
				}
				return(null);
			}
	
			/**
			 * Takes the icon and text from a JLabel cell value, so ink previews show up in the
			 * table. Other non-null values are shown as plain text with no icon.
			 */
			private class LabelRenderer extends DefaultTableCellRenderer {
				public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aIsSelected,
						boolean aHasFocus, int aRow, int aColumn) {
					super.getTableCellRendererComponent(aTable, aValue, aIsSelected, aHasFocus, aRow, aColumn);
					if (aValue instanceof JLabel) {
						setIcon(((JLabel)aValue).getIcon());
						setText(((JLabel)aValue).getText());
					} else if (aValue != null) {
						setIcon(null);
						setText(aValue.toString());
					}
					return(this);
				}
			}
		}
	}
	
	
	/**
	 * Shows a separation's ink, layer and status. When another separation replaces it, the page
	 * also shows that separation's ink, sheet, side and layer.
	 */
	private class PropertiesSeparationPanel extends PropertiesBasePanel {
	
		private JLabel iLabelName = new JLabel();
		private JLabel iLabelLayer = new JLabel();
		private JLabel iLabelStatus = new JLabel();
		private JLabel iLabelReplacedBy = new JLabel();
		private JLabel iLabelReplacedBySheet = new JLabel();
		private JLabel iLabelReplacedBySide = new JLabel();
		private JLabel iLabelReplacedByLayer = new JLabel();
	
		private JLabel iLabelTitleReplacedBy;
		private JLabel iLabelTitleReplacedBySheet;
		private JLabel iLabelTitleReplacedBySide;
		private JLabel iLabelTitleReplacedByLayer;
	
		public PropertiesSeparationPanel() {
			super();
			if (BG_TSystem.MAC_OS_X) {
				setOpaque(true);
				setBackground(Color.white);
			}
			JPanel tPanel = new JPanel();
			if (BG_TSystem.MAC_OS_X) {
				tPanel.setOpaque(true);
				tPanel.setBackground(Color.white);
				tPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
			}
			tPanel.setLayout(new GridBagLayout());
			int col = 0, row = 0;
	
			// add all the property labels and CAs
			GridBagConstraints tGbc = new GridBagConstraints();
			// Titles of the replacement group use an inset of 10, so they appear indented under
			// the "replaced by" title.
			BG_TSoftLabel tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.Separation.Title.Name"));
			tGbc.insets = new Insets(0, 1, 0, 0);
			tGbc.gridy = row++;
			tGbc.weightx = 0;
			tGbc.weighty = 0;
			if (BG_TSystem.MAC_OS_X)
				tGbc.anchor = GridBagConstraints.EAST;
			else
				tGbc.anchor = GridBagConstraints.WEST;
			tGbc.fill = GridBagConstraints.NONE;
			tPanel.add(tLabel, tGbc);
	
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.Separation.Title.Layer"));
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
	
			tLabel = new BG_TSoftLabel(Loc.translate("PlateView.Properties.Separation.Title.Status"));
			tGbc.gridy = row++;
			tPanel.add(tLabel, tGbc);
	
			iLabelTitleReplacedBy = new BG_TSoftLabel(Loc.translate("PlateView.Properties.Separation.Title.ReplacedBy"));
			tGbc.gridy = row++;
			tPanel.add(iLabelTitleReplacedBy, tGbc);
	
			iLabelTitleReplacedBySheet = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.Sheet"));
			tGbc.insets = new Insets(0, 10, 0, 0);
			tGbc.gridy = row++;
			tPanel.add(iLabelTitleReplacedBySheet, tGbc);
	
			iLabelTitleReplacedBySide = new BG_TSoftLabel(Loc.translate("PlateView.Properties.General.Title.Side"));
			tGbc.gridy = row++;
			tPanel.add(iLabelTitleReplacedBySide, tGbc);
	
			iLabelTitleReplacedByLayer = new BG_TSoftLabel(Loc.translate("PlateView.Properties.Separation.Title.Layer"));
			tGbc.gridy = row++;
			tPanel.add(iLabelTitleReplacedByLayer, tGbc);
	
			// The value column is set explicitly to 1, matching the row order of the titles above.
			col = 1; row = 0;
			tGbc.insets = new Insets(0, 5, 0, 0);
			tGbc.gridx = col++;
			tGbc.gridy = row++;
			tGbc.anchor = GridBagConstraints.WEST;
			tPanel.add(iLabelName, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelLayer, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelStatus, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelReplacedBy, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelReplacedBySheet, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelReplacedBySide, tGbc);
	
			tGbc.gridy = row++;
			tPanel.add(iLabelReplacedByLayer, tGbc);
	
			// As on the general page, weighted glue in row 7 and an extra column 2 keep the rows
			// packed at the top left.
			tGbc.gridy = row++;
			tGbc.weightx = 1.0;
			tGbc.weighty = 1.0;
			tPanel.add(Box.createVerticalGlue(), tGbc);
	
			tGbc.gridx = col++; // extra column at right
			tPanel.add(Box.createVerticalGlue(), tGbc);
	
			JScrollPane tScrollPane = new JScrollPane(tPanel);
			tScrollPane.setBorder(null);
			add(tScrollPane, BorderLayout.CENTER);
		}
		
		/**
		 * Filled only for separations. Plates and empty selections blank the page.
		 */
		public synchronized void fillPanel() {
			if (iJobModel != null && iElement != null && iElement.getInfoElementType().equals("Separation")) {
				try {
					iJobModel.lockRead();
					SeparationValueObject theSeparation =
						(SeparationValueObject)iElement;
					iJobModel.checkElementWithException(theSeparation, false);
					UnifiedInk ink = new UnifiedInk(theSeparation.getTheInk());
					iLabelName.setIcon(getInkIcon(ink));
					iLabelName.setText(getInkName(ink));
					iLabelLayer.setText(theSeparation.getTheImpositionLayer().getLayerName());
					// Shares getStatusString with the separations table, so the status reads the
					// same in both places.
					iLabelStatus.setText(getStatusString(theSeparation));
					Separation replacedBy = theSeparation.getReplacedBy();
					// The replacement title and value rows are shown or hidden together, based on
					// whether a replacing separation exists.
					iLabelTitleReplacedBy.setVisible(replacedBy != null);
					iLabelTitleReplacedBySheet.setVisible(replacedBy != null);
					iLabelTitleReplacedBySide.setVisible(replacedBy != null);
					iLabelTitleReplacedByLayer.setVisible(replacedBy != null);
					iLabelReplacedBy.setVisible(replacedBy != null);
					iLabelReplacedBySheet.setVisible(replacedBy != null);
					iLabelReplacedBySide.setVisible(replacedBy != null);
					iLabelReplacedByLayer.setVisible(replacedBy != null);
					// Replacement details are read only when there is one. Otherwise their labels
					// keep their old text but stay hidden.
					if (replacedBy != null) {
						SheetSide sheetSide = replacedBy.getTheSheetSide();
						ink = new UnifiedInk(replacedBy.getTheInk());
						iLabelReplacedBy.setIcon(getInkIcon(ink));
						iLabelReplacedBy.setText(getInkName(ink));
						iLabelReplacedBySheet.setText(sheetSide.getTheSheet().getSheetName());
						iLabelReplacedBySide.setText(sSheetSideStr[sheetSide.getSide()]);
						iLabelReplacedByLayer.setText(replacedBy.getTheImpositionLayer().getLayerName());
					}
				} catch (Exception ex) {
					JM_Log.error(ex.getMessage(), ex);
				} finally {
					iJobModel.unlockRead();
				}
			} else {
				// Clears texts and hides every replacement row. The three fixed titles stay
				// visible.
				iLabelName.setIcon(null);
				iLabelName.setText(null);
				iLabelLayer.setText(null);
				iLabelStatus.setText(null);
				iLabelReplacedBy.setText(null);
				iLabelReplacedBySheet.setText(null);
				iLabelReplacedBySide.setText(null);
				iLabelReplacedByLayer.setText(null);
				iLabelTitleReplacedBy.setVisible(false);
				iLabelTitleReplacedBySheet.setVisible(false);
				iLabelTitleReplacedBySide.setVisible(false);
				iLabelTitleReplacedByLayer.setVisible(false);
				iLabelReplacedBy.setVisible(false);
				iLabelReplacedBySheet.setVisible(false);
				iLabelReplacedBySide.setVisible(false);
				iLabelReplacedByLayer.setVisible(false);
			}
		}
	}
	
	
	/**
	 * Lists the rip results of the selected plate, or of the plate that realizes it. Each rip row
	 * is followed by its exposures in a single table.
	 */
	private class PropertiesApprovalPanel extends PropertiesBasePanel {
		private ApprovalTable iTableApproval;
		private JScrollPane iScrollPaneApproval;
		
		public PropertiesApprovalPanel() {
			super();
			if (BG_TSystem.MAC_OS_X)
				setBackground(Color.white);
			setLayout(new GridBagLayout());
			ApprovalTableModel tModel = new ApprovalTableModel();
			iTableApproval = new ApprovalTable(tModel);
			iScrollPaneApproval = new BG_TScrollPane(iTableApproval);
			// On macOS the table fills the page with no border. Elsewhere it keeps a one-pixel
			// empty border and a small left inset.
			if (BG_TSystem.MAC_OS_X) {
				iScrollPaneApproval.setBorder(BorderFactory.createEmptyBorder());
				GridBagConstraints tGbc = new GridBagConstraints();
				tGbc.weightx = 1.0;
				tGbc.weighty = 1.0;
				tGbc.fill = GridBagConstraints.BOTH;
				add(iScrollPaneApproval, tGbc);
			} else {
				iScrollPaneApproval.setBorder(new EmptyBorder(1, 1, 1, 1));
				GridBagConstraints tGbc = new GridBagConstraints();
				int col = 0, row = 0;
				tGbc.insets = new Insets(0, 1, 0, 0);
				tGbc.gridx = col++;
				tGbc.gridy = row++;
				tGbc.weightx = 1.0;
				tGbc.weighty = 1.0;
				tGbc.anchor = GridBagConstraints.WEST;
				tGbc.fill = GridBagConstraints.BOTH;
				add(iScrollPaneApproval, tGbc);
			}
		}
		
		/**
		 * Filled only for plates. For anything else the table is hidden, while its old rows stay
		 * in the model.
		 */
		public synchronized void fillPanel() {
			if (iJobModel != null && iElement != null && iElement.getInfoElementType().equals("Plate")) {
				try {
					iJobModel.lockRead();
					PlateValueObject plate = (PlateValueObject)iElement;
					iJobModel.checkElementWithException(plate, false);
					// Approval data follow the realizing plate when there is one, the same rule
					// the plate page uses.
					if (plate.getRealizedBy_() != null)
						plate = plate.getRealizedBy_();
					
					ApprovalTableModel aModel = (ApprovalTableModel)iTableApproval.getModel();
					// Copies into a Vector so the rips can be sorted without touching the entity's
					// own collection.
					Vector<RippedPlate> tRippedPlate = new Vector<RippedPlate>(plate.getTheRippedPlate());
					iScrollPaneApproval.setVisible(tRippedPlate != null);
					
					// The newest rip comes first (see RippedComparator).
					Collections.sort(tRippedPlate, new RippedComparator());
					// Resizing to 0 first discards the previous element's rows. Otherwise the copy
					// inside setRowCount would carry them into the new table.
					aModel.setRowCount(0);
					aModel.setRowCount(tRippedPlate.size());
					int row = 0;
					// Uses the default locale's short date and time format, both for the rip dates
					// and for the exposure dates in the approval text.
					java.text.DateFormat df = java.text.DateFormat.getInstance();
					Iterator<RippedPlate> tIterRipped = tRippedPlate.iterator();
					while (tIterRipped.hasNext()) {
						RippedPlate tRipped = tIterRipped.next();
						Date created = tRipped.getCreated();
						int changed = tRipped.getChanged();
						
						aModel.setValueAt(tRipped.getPid(), row, ApprovalTable.sColumnPID);
						aModel.setValueAt((created != null ? df.format(created) : null), row, ApprovalTable.sColumnDate);
						aModel.setValueAt(PlateLib.getBarCodeForPlate(iJobModel, tRipped.getPid(), tRipped.getTaskId()), row, ApprovalTable.sColumnBarcode);
						// The status column turns the rip's changed bit flags into text through
						// getOutdatedStatus.
						aModel.setValueAt(getOutdatedStatus(changed), row, ApprovalTable.sColumnStatus);
						// The approval column starts empty and is filled only when an exposure is
						// placed on this row.
						aModel.setValueAt(null, row, ApprovalTable.sColumnApproved);
						aModel.setValueAt(tRipped.getId(), row, ApprovalTable.sColumnId);
						// Type 1 marks a rip row. The value must match
						// ApprovalTable.sColumnTypeRip for getSelection to sort it correctly.
						aModel.setValueAt(1, row, ApprovalTable.sColumnType);
						
						Collection<ExposedPlate> tExposedPlate = tRipped.getTheExposedPlate();
						if ((null != tExposedPlate) && (tExposedPlate.size() > 0)) {
							// Each rip already owns one row, so k exposures add k minus 1 rows.
							// With 2 rips and 3 exposures on the first, the table grows from 2 to
							// 4 rows.
							aModel.setRowCount(aModel.getRowCount() + tExposedPlate.size() - 1);
							int n = 0;
							Iterator<ExposedPlate> tIterExposed = tExposedPlate.iterator();
							while (tIterExposed.hasNext()) {
								ExposedPlate tExposed = tIterExposed.next();
								String user = tExposed.getUserId();
								// The first exposure shares the rip's row, and each further
								// exposure moves down one row. Those extra rows have null PID,
								// date, barcode and status.
								if (n++ > 0)
									row += 1;
								String approved;
								// An exposure without a user is shown as outdated. Otherwise the
								// template gets the mapped status text, the user and the exposure
								// date.
								if (null == user)
									approved = Loc.translate("PlateView.Properties.Approval.Approved.Outdated");
								else
									approved = Loc.translate("PlateView.Properties.Approval.Approved", new Object[] {
											sApproved.get(tExposed.getStatus()), user, df.format(tExposed.getDate()) });
								aModel.setValueAt(approved, row, ApprovalTable.sColumnApproved);
								aModel.setValueAt(tExposed.getId(), row, ApprovalTable.sColumnId);
								// Type 2 marks an exposure row. On the shared first row it
								// replaces the rip's type 1, so selecting that row yields the
								// exposure's id.
								aModel.setValueAt(2, row, ApprovalTable.sColumnType);
							}
						}
						// Moves past the rip's last used row, to the row of the next rip.
						row++;
					}
				} catch (Exception ex) {
					JM_Log.error(ex.getMessage(), ex);
				} finally {
					iJobModel.unlockRead();
				}
				// Runs after the lock is released. Clearing the selection keeps old indexes from
				// pointing at the new rows.
				iTableApproval.getSelectionModel().clearSelection();
				iTableApproval.repaint();
			} else {
				iScrollPaneApproval.setVisible(false);
			}
		}
		
		public BV_Table getTable() {
			return(iTableApproval);
		}
		
		/**
		 * Joins a text for each set bit, from 0x01 to 0x20, with ", " and then appends the
		 * "changed" word. For example 0x05 gives the imposition and plate-ink texts followed by
		 * "changed", and 0 gives the rip-ok text.
		 */
		private String getOutdatedStatus(int aStatus) {
			String status = "";
			if ((aStatus & 0x01) != 0) {
				if (status.length() > 0)
					status += ", ";
				status += Loc.translate("PlateView.Properties.Plate.Status.Imposition");
			}
			if ((aStatus & 0x02) != 0) {
				if (status.length() > 0)
					status += ", ";
				status += Loc.translate("PlateView.Properties.Plate.Status.Assignment");
			}
			if ((aStatus & 0x04) != 0) {
				if (status.length() > 0)
					status += ", ";
				status += Loc.translate("PlateView.Properties.Plate.Status.PlateInk");
			}
			if ((aStatus & 0x08) != 0) {
				if (status.length() > 0)
					status += ", ";
				status += Loc.translate("PlateView.Properties.Plate.Status.Separation");
			}
			if ((aStatus & 0x10) != 0) {
				if (status.length() > 0)
					status += ", ";
				status += Loc.translate("PlateView.Properties.Plate.Status.Planning");
			}
			if ((aStatus & 0x20) != 0) {
				if (status.length() > 0)
					status += ", ";
				status += Loc.translate("PlateView.Properties.Plate.Status.PageContent");
			}
			// The "changed" suffix is added only when at least one flag matched.
			if (status.length() > 0)
				status += " " + Loc.translate("PlateView.Properties.Plate.Status.Changed");
			if (status.length() == 0) 
				status = Loc.translate("PlateView.Properties.Plate.Status.RipOk");
			return(status);
		}
		
		/**
		 * Rows are seven wide: five shown columns, then the hidden id and row type used by
		 * ApprovalTable.getSelection.
		 */
		private class ApprovalTableModel extends BV_TableAdapter {
			private Object[][] iData;
			
			 public ApprovalTableModel() {
			 	super(false);
				 setColumnClass(new Class[] { String.class, String.class, String.class, String.class, String.class });
				 setColumnNames(new String[] {
						 Loc.translate("PlateView.Properties.Approval.Table.Column.PID"),
						 Loc.translate("PlateView.Properties.Approval.Table.Column.Date"),
						 Loc.translate("PlateView.Properties.Approval.Table.Column.Barcode"),
						 Loc.translate("PlateView.Properties.Approval.Table.Column.Status"),
						 Loc.translate("PlateView.Properties.Approval.Table.Column.Approved")
				 });
				 setColumnToolTip(new String[] {
						 Loc.translate("PlateView.Properties.Approval.Table.ToolTip.PID"),
						 Loc.translate("PlateView.Properties.Approval.Table.ToolTip.Date"),
						 Loc.translate("PlateView.Properties.Approval.Table.ToolTip.Barcode"),
						 Loc.translate("PlateView.Properties.Approval.Table.ToolTip.Status"),
						 Loc.translate("PlateView.Properties.Approval.Table.ToolTip.Approved")
				 });
				 setColumnSizes(new int[] { 80, 80, 80, 80, 80 });
				 setColumnAlignment(new int[] {
						 SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT,
						 SwingConstants.LEFT, SwingConstants.LEFT });
				 setColumnSortAllowed(new boolean[] { false, false, false, false, false });
				 setColumnResizable(new boolean[] { true, true, true, true, true });
				 setColumnSelectable(new boolean[] { true, true, true, true, true });
				 setColumnVisible(new boolean[] { true, true, true, true, true });
			 }
	
			 /**
			  * Same resize rule as the separations model. Overlapping rows survive and new rows
			  * start null, which fillPanel relies on when it grows the table for exposures.
			  */
			 public void setRowCount(int aRowCount) {
				 Object[][] tData = iData;
				 iData = new Object[aRowCount][7];
				 if (tData != null) {
					 for (int i = 0; i < Math.min(iData.length, tData.length); i++) {
						 iData[i][0] = tData[i][0];
						 iData[i][1] = tData[i][1];
						 iData[i][2] = tData[i][2];
						 iData[i][3] = tData[i][3];
						 iData[i][4] = tData[i][4];
						 iData[i][5] = tData[i][5];
						 iData[i][6] = tData[i][6];
					 }
				 }
				 addIndexes();
			 }
	
			 public int getRowCount() {
				 if (iData == null)
					 return(0);
				 return(iData.length);
			 }
	
			@Override
			public Object getRealValueAt(int row, int column) {
				return(iData[row][column]);
			}

			public void setValueAt(Object aValue, int aRow, int aColumn) {
				iData[aRow][aColumn] = aValue;
			}
		}
		
		/**
		 * Column constants index the model's seven-slot rows. sColumnId and sColumnType have no
		 * header.
		 */
		private class ApprovalTable extends BV_Table {
			private static final int sColumnPID = 0;
			private static final int sColumnDate = 1;
			private static final int sColumnBarcode = 2;
			private static final int sColumnStatus = 3;
			private static final int sColumnApproved = 4;
			private static final int sColumnId = 5;
			private static final int sColumnType = 6;
			
			/**
			 * Row type values written by fillPanel: 1 for a rip row, 2 for an exposure row.
			 */
			private static final int sColumnTypeRip = 1;
			private static final int sColumnTypeExpose = 2;
			
			public ApprovalTable(TableModel aModel) {
				super(aModel);
				setColumnSelectionAllowed(false);
			}
			
			/**
			 * Splits the ids of the selected rows by their type. Returns a single ripped or
			 * exposed collection when only one kind is selected, or a two-element array (ripped
			 * first) when both are. For example, rows of types 1, 2 and 2 give an array holding
			 * one ripped id and two exposed ids.
			 */
			public Object getSelection() {
				int[] rows = getSelectedRows();
				if (rows != null && rows.length != 0) {
					Vector<Object> rippedIds = new Vector<Object>();
					Vector<Object> exposedIds = new Vector<Object>();
					ApprovalTableModel m = (ApprovalTableModel)getModel();
					for (int i = 0; i < rows.length; i++) {
						int idx = m.getIndexes()[rows[i]];
						// Each selected view row is first mapped to its array row through
						// getIndexes, so the type and id are read from the same row.
						Integer type = (Integer)m.getValueAt(idx, sColumnType);
						if (type.intValue() == sColumnTypeRip)
							rippedIds.add(m.getValueAt(idx, sColumnId));
						else if (type.intValue() == sColumnTypeExpose)
							exposedIds.add(m.getValueAt(idx, sColumnId));
					}
					if (exposedIds.isEmpty())
						return new RippedPlateValueObject.Collection(rippedIds, iJobModel);
					else if (rippedIds.isEmpty())
						return new ExposedPlateValueObject.Collection(exposedIds, iJobModel);
					else
						return new ValueObject.Collection[] {
							new RippedPlateValueObject.Collection(rippedIds, iJobModel),
							new ExposedPlateValueObject.Collection(exposedIds, iJobModel)
						};
				}
				return(null);
			}
		}
		
		/**
		 * Orders rips by creation date, newest first, by negating the natural date order.
		 */
		private class RippedComparator implements Comparator<RippedPlate> {
			public int compare(RippedPlate aLeft, RippedPlate aRight) {
				return(-1 * aLeft.getCreated().compareTo(aRight.getCreated()));
			}
		}
	}
	
	/**
	 * Card switch for the macOS segmented buttons.
	 */
	private class ChangeCardAction extends AbstractAction {
		private String mCard;
		
		public ChangeCardAction(String aCard) {
			mCard = aCard;
		}
		
		public void actionPerformed(ActionEvent aEvent) {
			// The general page's parent is this panel, which owns the card layout. Afterwards only
			// the button whose card name matches stays selected.
			iCardLayoutProperties.show(iPanelTabGeneral.getParent(), mCard);
			iGeneralTabButton.setSelected(mCard.equals("general"));
			iPlateTabButton.setSelected(mCard.equals("plate"));
			iSeparationTabButton.setSelected(mCard.equals("separation"));
			iApprovalTabButton.setSelected(mCard.equals("approval"));
		}
	}
}
