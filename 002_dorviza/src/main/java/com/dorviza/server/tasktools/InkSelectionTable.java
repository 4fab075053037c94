/*
 * Shows the inks found in an input file as a checkbox table and turns the user's choices into an
 * INK_NAME predicate, and a predicate back into checkboxes. setInputFile queries the file server
 * for ink records (one Hashtable per ink), drops duplicates, fills in display attributes through
 * the CMS proxy, marks each record selected by evaluating the given predicate, and then rebuilds
 * the rows in updateInks. The "Selected" entry of each record is the shared state: cell edits, the
 * header select-all click and predicate evaluation all write it, and getInkSelectionPredicate
 * reads it back. The mForcedUpdate flag is raised around every rebuild the code makes itself, so
 * the model listener ignores the row events those rebuilds fire. A table row index is used
 * directly as the index into mInks.
 */
package com.dorviza.server.tasktools;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.general.BG_TTable;
import com.barco.bg.core.server.ui.tgc.TGC_TInkUtilities;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.dorviza.core.predicate.BG_IDictionary;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TPredicateEvaluator;
import com.dorviza.core.predicate.BG_TStringRule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class InkSelectionTable extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys of each ink record. Selected, ColorUI, Book, BookUI and Registered are written here.
	 * The rest come from the query result, although Attribute, PrintingMethod and PrintingUnit are
	 * normalised in updateInkAttributes.
	 */
	private static final String sInkActive = "ActiveState";
	private static final String sInkSelected = "Selected";
	private static final String sInkColor = "Color";
	private static final String sInkNameUI = "ColorUI";
	private static final String sInkType = "Type";

	private static final String sInkBook = "Book";
	private static final String sInkBookUI = "BookUI";
	private static final String sInkRegistered = "Registered";

	private static final String sInkAttribute = "Attribute";
	private static final String sInkPrintingMethod = "PrintingMethod";
	private static final String sInkPrintingUnit = "PrintingUnit";
	private static final String sInkColorR = "R";
	private static final String sInkColorG = "G";
	private static final String sInkColorB = "B";

	/**
	 * Attribute values as the query delivers them. updateInkAttributes maps them onto the sInkAttr
	 * values below; for example Transparent becomes Normal and Knife becomes Technical.
	 */
	private static final String sAttrNormal = "Normal";
	private static final String sAttrTransparent = "Transparent";
	private static final String sAttrOpaque = "Opaque";
	private static final String sAttrBackground = "Background";
	private static final String sAttrKnife = "Knife";
	
	
 	/**
 	 * Normalised attribute values. Technical and Varnish give a circle icon, and the lower-cased
 	 * value forms the localisation key tgc.inktype.<value>.
 	 */
 	private static final String sInkAttrNormal = "Normal";
	private static final String sInkAttrOpaque = "Opaque";
	private static final String sInkAttrVarnish = "Varnish";
	private static final String sInkAttrTechnical = "Technical";

	/**
	 * Model column indices in the order the constructor adds them; index 5 exists only when
	 * showPrintingUnit was true.
	 */
	private static final int sSelectionColumn = 0;
	private static final int sInkNameColumn = 1;
	private static final int sInkBookColumn = 2;
	private static final int sInkTypeColumn = 3;
	private static final int sPrintingMethodColumn = 4;
	private static final int sPrintingUnitColumn = 5;
	
	
	private TGF_TAbstractOptionsModel mModel;

	private BG_TTable mInkTable;
	private DefaultTableModel mInkTableModel;
	/**
	 * Ink records in row order; null until setInputFile runs. Row i of the table model is built
	 * from element i.
	 */
	private Vector<Hashtable<String, Object>> mInks = null;
	/**
	 * UI names of the rows in row order, duplicates kept; cleared and refilled by every
	 * updateInks.
	 */
	private Vector<String> mInkNames = new Vector<String>();
	/**
	 * Printing method key to localised name, with case-insensitive keys. It is seeded with the
	 * standard methods and then given each ink's method.
	 */
	private Map<String, String> mPrintingMethods = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private CheckBoxIcon mSelectAllCheckBox;
	/**
	 * True when every active ink is selected; inactive inks are ignored. It drives the header
	 * checkbox and the match-everything branch of getInkSelectionPredicate.
	 */
	private boolean mAllSelected = false;
	/**
	 * Set while the code rewrites rows itself, so that SelectableInkTableModelListener skips the
	 * events fired by setRowCount and addRow.
	 */
	private boolean mForcedUpdate = false;
	private boolean mShowPrintingUnit = false;

	// ==========================================================================
	// Public Constructor
	// ==========================================================================
	public InkSelectionTable(TGF_TAbstractOptionsModel inModel, boolean showPrintingUnit) {
		mModel = inModel;

		mShowPrintingUnit = showPrintingUnit;

		// Columns are added in the order of the s*Column constants. The printing unit column comes
		// last and only when requested.
		mInkTableModel = new SelectableInkTableModel();
		mInkTableModel.addColumn("");
		mInkTableModel.addColumn(Msg.getString("TaskTools.InkSelectionTable.panel.InkName"));
		mInkTableModel.addColumn(Msg.getString("TaskTools.InkSelectionTable.panel.InkBook"));
		mInkTableModel.addColumn(Msg.getString("TaskTools.InkSelectionTable.panel.InkType"));
		mInkTableModel.addColumn(Msg.getString("TaskTools.InkSelectionTable.panel.PrintingMethod"));
		if (mShowPrintingUnit) {
			mInkTableModel.addColumn(Msg.getString("TaskTools.InkSelectionTable.panel.PrintingUnit"));
		}

		// Greys out every cell of an inactive ink, and all cells while the table is disabled; this
		// needs an mInks entry for each rendered row.
		mInkTable = new BG_TTable(mInkTableModel) {

			private static final long serialVersionUID = 1L;

			@Override
			public Component prepareRenderer(TableCellRenderer aRenderer, int aRow, int aColumn) {
				Component iComponent = super.prepareRenderer(aRenderer, aRow, aColumn);
				iComponent.setEnabled(isEnabled() && isInkActive(mInks.get(aRow)));
				return iComponent;
			}
		};
		mInkTable.setDefaultRenderer(JLabel.class, new LabelRenderer());
		mInkTable.setFocusable(false);
		mInkTable.setRowSelectionAllowed(false);
		// Sorting stays off because rows are matched to mInks by index; a reordered view would
		// edit the wrong record.
		mInkTable.setAutoCreateRowSorter(false);

		int iColumnCount = mInkTable.getColumnCount();
		for (int i = 0; i < iColumnCount; i++)
			mInkTable.setSortable(i, false);

		TableColumn iSelectableColumn = mInkTable.getColumnModel().getColumn(sSelectionColumn);
		iSelectableColumn.setMaxWidth(30);
		iSelectableColumn.setResizable(false);

		mInkTable.setColumnHeaderAlignment(sSelectionColumn, JLabel.CENTER);

		// The header icon mirrors mAllSelected. Header clicks are handled by
		// SelectableHeaderListener and cell edits by SelectableInkTableModelListener.
		mSelectAllCheckBox = new CheckBoxIcon();
		mInkTable.setColumnHeaderIcon(sSelectionColumn, mSelectAllCheckBox);
		mInkTable.getTableHeader().addMouseListener(new SelectableHeaderListener());
		mInkTableModel.addTableModelListener(new SelectableInkTableModelListener());

		// The left-aligned renderer instance is shared by the book, type and method columns.
		StringCellRenderer iLeftAlign = new StringCellRenderer();

		StringCellRenderer iCenterAlign = new StringCellRenderer();
		iCenterAlign.setHorizontalAlignment(JLabel.CENTER);

		mInkTable.getColumnModel().getColumn(sInkNameColumn).setMinWidth(60);
		mInkTable.getColumnModel().getColumn(sInkNameColumn).setPreferredWidth(500);

		mInkTable.getColumnModel().getColumn(sInkBookColumn).setCellRenderer(iLeftAlign);
		mInkTable.getColumnModel().getColumn(sInkBookColumn).setMinWidth(60);
		mInkTable.getColumnModel().getColumn(sInkBookColumn).setPreferredWidth(500);

		mInkTable.getColumnModel().getColumn(sInkTypeColumn).setCellRenderer(iLeftAlign);
		mInkTable.getColumnModel().getColumn(sInkTypeColumn).setMinWidth(60);

		mInkTable.getColumnModel().getColumn(sPrintingMethodColumn).setCellRenderer(iLeftAlign);
		mInkTable.getColumnModel().getColumn(sPrintingMethodColumn).setMinWidth(85);

		// Guarded because getColumn(5) would throw when the printing unit column was never added.
		if (mShowPrintingUnit) {
			mInkTable.getColumnModel().getColumn(sPrintingUnitColumn).setCellRenderer(iCenterAlign);
			mInkTable.getColumnModel().getColumn(sPrintingUnitColumn).setMinWidth(85);
			mInkTable.setColumnHeaderAlignment(sPrintingUnitColumn, JLabel.CENTER);
		}

		JScrollPane iScrollPane = new JScrollPane(mInkTable);

		setOpaque(false);
		setLayout(new BorderLayout());
		add(iScrollPane, BorderLayout.CENTER);
	}

	// ==========================================================================
	// Overridden methods
	// ==========================================================================
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Forwarded so that prepareRenderer and the header click check, which both read the
		// table's enabled state, follow the panel.
		mInkTable.setEnabled(enabled);
	}

	// ==========================================================================
	// Public methods
	// ==========================================================================
	public JComponent getTableComponent() {
		return mInkTable;
	}

	public void setInputFile(BG_TURL inputvalue, BG_IPredicate predicate) {
		// The order is load, apply predicate, rebuild. A null URL yields an empty list and
		// therefore an empty table.
		mForcedUpdate = true;
		mInks = inputvalue != null ? getInks(inputvalue) : new Vector<Hashtable<String, Object>>();
		setInkSelection(mInks, predicate);
		updateInks();
		mForcedUpdate = false;
	}

	public void setInkSelection(BG_IPredicate predicate) {
		// Reapplies a predicate to the inks already loaded without querying the file again.
		mForcedUpdate = true;
		setInkSelection(mInks, predicate);
		updateInks();
		mForcedUpdate = false;
	}

	public BG_IPredicate getInkSelectionPredicate() {
		BG_IPredicate predicate = null;

		// Three shapes come out: with everything selected, a NOT of an EMPTY rule on INK_NAME;
		// with some selected, an IS rule listing the names; with none, a bare EMPTY rule. Each is
		// wrapped in an AND, and feeding it back into setInkSelection is meant to reproduce the
		// checkboxes.
		if (mAllSelected) {
			predicate = new BG_TCompoundPredicate(
					BG_TCompoundPredicate.Operator.AND,
					new BG_IPredicate[] { new BG_TCompoundPredicate(
							BG_TCompoundPredicate.Operator.NOT,
							new BG_IPredicate[] { new BG_TComparisonPredicate(
									"INK_NAME", new BG_TStringRule(
											BG_TStringRule.Operator.EMPTY, "")) }) });
		} else {
			Vector<BG_IPredicate> terms = new Vector<BG_IPredicate>();
			Vector<String> selected = new Vector<String>();

			// Only inks that are both selected and active count. Names are escaped and
			// deduplicated, so two rows with the same UI name (for example on different printing
			// units) give one entry.
			for (Hashtable<String, Object> hashtable : mInks) {
				boolean selection = (Boolean) hashtable.get(sInkSelected);
				boolean actived = isInkActive(hashtable);

				if (selection && actived) {
					String name = BG_TStringRule.escape((String) hashtable.get(sInkNameUI));
					if (!selected.contains(name))
						selected.add(name);
				}
			}

			if (selected.size() > 0) {
				// Names are joined by ';', and a name containing a space or ';' is quoted. For
				// example, Cyan and Spot Red give Cyan;"Spot Red".
				String value = "";
				for (int i = 0; i < selected.size(); i++) {
					if (i != 0)
						value += ";";
					String name = selected.elementAt(i);
					if (name.contains(" ") || name.contains(";"))
						name = "\"" + name + "\"";
					value += name;
				}

				terms.add(new BG_TComparisonPredicate("INK_NAME", new BG_TStringRule(
						BG_TStringRule.Operator.IS, value)));
			}

			if (terms.size() > 0) {
				BG_IPredicate[] iTerms = terms.toArray(new BG_IPredicate[terms.size()]);
				predicate = new BG_TCompoundPredicate(
						BG_TCompoundPredicate.Operator.AND,
						new BG_IPredicate[] { new BG_TCompoundPredicate(
								BG_TCompoundPredicate.Operator.AND, iTerms) });
			} else {
				// Nothing selected is encoded as the EMPTY rule on INK_NAME.
				predicate = new BG_TCompoundPredicate(
						BG_TCompoundPredicate.Operator.AND,
						new BG_IPredicate[] { new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, new BG_IPredicate[] { new BG_TComparisonPredicate(
								"INK_NAME", new BG_TStringRule(
										BG_TStringRule.Operator.EMPTY, "")) }) });
			}
		}

		return predicate;
	}

	public String[] getInkNames() {
		// Returns a new array of UI names in row order.
		return mInkNames.toArray(new String[mInkNames.size()]);
	}

	public Map<String, String> getPrintingMethods() {
		// Returns the live map, which each updateInks clears and refills, so a caller holding it
		// sees later changes.
		return mPrintingMethods;
	}

	// ==========================================================================
	// Private methods
	// ==========================================================================
	private CMS_TProxy getCMSProxy() {
		// Returns null on failure. Every caller invokes it inside a try block, so the resulting
		// exception is caught and printed there.
		try {
			return (CMS_TProxy) (mModel.GetProxyProvider().getResource(CMS_TProxy.class));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private Vector<Hashtable<String, Object>> getInks(BG_TURL turl) {
		try {
			// The "Inks" query yields the raw records. A first pass records whether any ink has a
			// printing unit of 0 or more and keeps only the first of each duplicate. A second pass
			// normalises the kept records. Any exception gives an empty list.
			Vector<Hashtable<String, Object>> iInks = (Vector<Hashtable<String, Object>>) mModel.GetProxyProvider()
					.GetFileServerProxy().Query(turl, "Inks");

			boolean iHasPrintUnit = false;
			Vector<Hashtable<String, Object>> iUniqueInks = new Vector<Hashtable<String, Object>>();
			for (Hashtable<String, Object> iInk : iInks) {
				Object ival = iInk.get(sInkPrintingUnit);
				if (ival instanceof Integer) {
					if (((Integer) ival).intValue() >= 0)
						iHasPrintUnit |= true;
				}

				if (!inkExists(iUniqueInks, iInk))
					iUniqueInks.add(iInk);
			}

			for (Hashtable<String, Object> iInk : iUniqueInks)
				updateInkAttributes(iInk, iHasPrintUnit);

			return iUniqueInks;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Vector<Hashtable<String, Object>>();
	}

	private boolean inkExists(Vector<Hashtable<String, Object>> aInkCollection,
			Hashtable<String, Object> aInk) {
		String iColor1 = String.valueOf(aInk.get(sInkColor));
		String iType1 = String.valueOf(aInk.get(sInkType));
		String iAttribute1 = String.valueOf(aInk.get(sInkAttribute));
		String iPrintingMethod1 = String.valueOf(aInk.get(sInkPrintingMethod));
		String iPrintUnit1 = String.valueOf(aInk.get(sInkPrintingUnit));

		for (Hashtable<String, Object> iInk2 : aInkCollection) {
			String iColor2 = String.valueOf(iInk2.get(sInkColor));
			String iType2 = String.valueOf(iInk2.get(sInkType));
			String iAttribute2 = String.valueOf(iInk2.get(sInkAttribute));
			String iPrintingMethod2 = String.valueOf(iInk2.get(sInkPrintingMethod));
			String iPrintUnit2 = String.valueOf(iInk2.get(sInkPrintingUnit));

			if (iColor1.equals(iColor2) && iType1.equals(iType2) && iAttribute1.equals(iAttribute2)
					&& iPrintingMethod1.equals(iPrintingMethod2)
					&& (!mShowPrintingUnit || iPrintUnit1.equals(iPrintUnit2)))
				return true;
		}

		return false;
	}

	private void updateInkAttributes(Hashtable<String, Object> aInk, boolean aHasPrintUnit) {
		// Defaults: a missing method becomes "unknown", and a missing selection flag becomes
		// false, which later code casts without checking.
		if (!aInk.containsKey(sInkPrintingMethod))
			aInk.put(sInkPrintingMethod, "unknown");

		if (!aInk.containsKey(sInkSelected))
			aInk.put(sInkSelected, false);

		// An unrecognised attribute is kept unchanged.
		String iAttribute = (String) aInk.get(sInkAttribute);
		if (sAttrTransparent.equalsIgnoreCase(iAttribute))
			iAttribute = sInkAttrNormal;
		else if (sAttrNormal.equalsIgnoreCase(iAttribute))
			iAttribute = sInkAttrNormal;
		else if (sAttrOpaque.equalsIgnoreCase(iAttribute))
			iAttribute = sInkAttrOpaque;
		else if (sAttrBackground.equalsIgnoreCase(iAttribute))
			iAttribute = sInkAttrVarnish;
		else if (sAttrKnife.equalsIgnoreCase(iAttribute))
			iAttribute = sInkAttrTechnical;
		aInk.put(sInkAttribute, iAttribute);

		String iType = (String) aInk.get(sInkType);
		String iName = (String) aInk.get(sInkColor);
		// The GUI name starts as the raw colour name and keeps that value if the CMS lookup
		// throws.
		String iGUIName = iName;
		try {
			iGUIName = getCMSProxy().TIDB_BGNameToGUINameOfInk(iType, iName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For process inks the single-letter names C, M, Y and K are replaced by full names,
		// overriding whatever the lookup returned.
		if ("process".equalsIgnoreCase(iType)) {
			if ("C".equalsIgnoreCase(iName))
				iGUIName = "Cyan";
			else if ("K".equalsIgnoreCase(iName))
				iGUIName = "Black";
			else if ("Y".equalsIgnoreCase(iName))
				iGUIName = "Yellow";
			else if ("M".equalsIgnoreCase(iName))
				iGUIName = "Magenta";
		}
		aInk.put(sInkNameUI, iGUIName);

		// The ink's Type is used as its book name. When Type is null, Book, BookUI and Registered
		// are left absent.
		try {
			if (iType != null) {
				String iBook = iType;
				String iBookUI = getCMSProxy().BGNameToGUINameOfBook(iBook);
				aInk.put(sInkRegistered, getCMSProxy().TIDB_InkExists(iBook, iName));
				aInk.put(sInkBook, iBook);
				aInk.put(sInkBookUI, iBookUI);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If any ink in the file has a unit, inks without one get -1, which isInkActive treats as
		// inactive when the column is shown. Otherwise the key is removed from every ink, so a
		// PRINTING_UNIT lookup yields null.
		if (aHasPrintUnit) {
			if (!aInk.containsKey(sInkPrintingUnit))
				aInk.put(sInkPrintingUnit, -1);
		} else
			aInk.remove(sInkPrintingUnit);
	}

	private void updateInks() {
		// Rebuilds everything derived from mInks: table rows, names and method map.
		mInkTableModel.setRowCount(0);
		mInkNames.clear();
		mPrintingMethods.clear();
		addStandardPrintingMethods(mPrintingMethods);

		// Starts true and is ANDed per ink with (selected or inactive). A record lacking Selected
		// counts as selected.
		mAllSelected = true;
		if (mInks != null)
			for (Hashtable<String, Object> iInk : mInks) {
				boolean iSelected = !Boolean.FALSE.equals(iInk.get(sInkSelected));
				boolean iActive = isInkActive(iInk);
				mAllSelected = mAllSelected && (iSelected || !iActive);

				String iName = (String) iInk.get(sInkNameUI);
				Double iR = (Double) iInk.get(sInkColorR);
				Double iG = (Double) iInk.get(sInkColorG);
				Double iB = (Double) iInk.get(sInkColorB);
				String iAttribute = (String) iInk.get(sInkAttribute);

				final ColorIcon icon = new ColorIcon(iR, iG, iB);
				// Technical and Varnish inks get a circular colour swatch.
				icon.setCircle(iAttribute.equalsIgnoreCase(sInkAttrTechnical)
						|| iAttribute.equalsIgnoreCase(sInkAttrVarnish));

				JLabel iLabel = new JLabel(" " + iName);
				iLabel.setIcon(icon);
				// The disabled icon is set to the same swatch so the colour stays visible on
				// greyed rows.
				iLabel.setDisabledIcon(icon);

				// The book is shown only for registered inks; a record lacking Registered counts
				// as registered.
				boolean iRegistered = !Boolean.FALSE.equals(iInk.get(sInkRegistered));
				String iBook = iRegistered ? (String) iInk.get(sInkBookUI) : "";
				// For example, attribute Opaque is looked up as tgc.inktype.opaque, and an empty
				// attribute shows nothing.
				String iTypeStr = iAttribute.isEmpty() ? "" : Loc.translate("tgc.inktype."
						+ iAttribute.toLowerCase());

				String printingMethod = (String) iInk.get(sInkPrintingMethod);
				String printingMethodUI = getPrintingMethodName(printingMethod);

				// Units are stored zero-based and shown one-based: 0 displays as "1". Negative or
				// missing units display blank.
				Integer iPrintingUnit = (Integer) iInk.get(sInkPrintingUnit);
				String iPrintingUnitUI = (iPrintingUnit != null && iPrintingUnit >= 0) ? String
						.valueOf(iPrintingUnit + 1) : "";

				// The row array is sized to the real column count, so slot 5 exists only with the
				// printing unit column.
				Object[] iRowObject = new Object[mInkTable.getColumnCount()];
				// The checkbox is ticked only when the ink is both selected and active.
				iRowObject[sSelectionColumn] = iSelected && iActive;
				iRowObject[sInkNameColumn] = iLabel;
				iRowObject[sInkBookColumn] = iBook;
				iRowObject[sInkTypeColumn] = iTypeStr;
				iRowObject[sPrintingMethodColumn] = printingMethodUI;
				if (mShowPrintingUnit)
					iRowObject[sPrintingUnitColumn] = iPrintingUnitUI;

				mInkTableModel.addRow(iRowObject);

				mInkNames.add(iName);
				mPrintingMethods.put(printingMethod, printingMethodUI);
			}

		// At least one visible row keeps the empty table from collapsing.
		mInkTable.setVisibleRowCount(Math.max(1, mInkTableModel.getRowCount()));
		mSelectAllCheckBox.setSelected(mAllSelected);
		updateUI();
	}

	private boolean isInkActive(Hashtable<String, Object> aInk) {
		// A missing ActiveState counts as active. With the unit column shown, unit -1 makes an ink
		// inactive, while a missing unit leaves it active.
		boolean iActive = !Boolean.FALSE.equals(aInk.get(sInkActive));
		if (mShowPrintingUnit) {
			// an ink without a valid printing unit is inactive
			Integer iPrintingUnit = (Integer) aInk.get(sInkPrintingUnit);
			iActive &= ((iPrintingUnit == null) || ((iPrintingUnit >= 0)));
		}
		return iActive;
	}

	private static void setInkSelection(Vector<Hashtable<String, Object>> inks,
			BG_IPredicate predicate) {
		// Writes the evaluator's Boolean result into every record, inactive ones included. When
		// the evaluator cannot handle the predicate, all inks are deselected.
		if (inks == null)
			return;

		BG_TPredicateEvaluator evaluator = new BG_TPredicateEvaluator();
		if (evaluator.canEvaluate(predicate)) {
			evaluator.setDictionary(new InksDictionary());

			for (Hashtable<String, Object> hashtable : inks) {
				Boolean iSelected = (Boolean) evaluator.evaluate(hashtable, predicate);
				hashtable.put(sInkSelected, iSelected);
			}
		} else
			for (Hashtable<String, Object> hashtable : inks) {
				hashtable.put(sInkSelected, false);
			}
	}

	/**
	 * A lazy cache shared by all instances. The two arrays are parallel: entry i of the second is
	 * the localised name of entry i of the first. A failed load leaves both null and is retried on
	 * the next call.
	 */
	private static String[] sPrintingMethods = null;
	private static String[] sLocalizedPrintingMethods = null;

	/**
	 * Matches case-insensitively. A null method gives "", and an unknown method is returned
	 * unchanged.
	 */
	static String getPrintingMethodName(String printingMethod) {
		if (sPrintingMethods == null || sLocalizedPrintingMethods == null) {
			try {
				sPrintingMethods = TGC_TInkUtilities.getPrintingMethods();
				sLocalizedPrintingMethods = TGC_TInkUtilities.getLocalizedPrintingMethods();
			} catch (Exception e) {
				sPrintingMethods = null;
				sLocalizedPrintingMethods = null;
			}
		}
		String iResult = "";
		if (printingMethod != null) {
			iResult = printingMethod;
			if (sPrintingMethods != null && sLocalizedPrintingMethods != null) {
				for (int i = 0; i < sPrintingMethods.length; i++) {
					String iPrintingMethod = sPrintingMethods[i];
					if (iPrintingMethod.equalsIgnoreCase(printingMethod))
						return sLocalizedPrintingMethods[i];
				}
			}
		}
		return iResult;
	}

	/**
	 * Seeds the map with every standard method, so getPrintingMethods lists them even when no ink
	 * uses them.
	 */
	private static void addStandardPrintingMethods(Map<String, String> printingMethods) {
		if (sPrintingMethods == null || sLocalizedPrintingMethods == null) {
			try {
				sPrintingMethods = TGC_TInkUtilities.getPrintingMethods();
				sLocalizedPrintingMethods = TGC_TInkUtilities.getLocalizedPrintingMethods();
			} catch (Exception e) {
				sPrintingMethods = null;
				sLocalizedPrintingMethods = null;
			}
		}
		if (sPrintingMethods != null && sLocalizedPrintingMethods != null) {
			for (int i = 0; i < sPrintingMethods.length; i++) {
				String iPrintingMethod = sPrintingMethods[i];
				printingMethods.put(iPrintingMethod, sLocalizedPrintingMethods[i]);
			}
		}
	}

	// ==========================================================================
	// Inner classes
	// ==========================================================================
	private class SelectableInkTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		/**
		 * Only the checkbox column is editable, and only for active inks.
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			if (column == sSelectionColumn)
				return isInkActive(mInks.get(row));
			else
				return false;
		}

		@Override
		public Class<?> getColumnClass(int col) {
			// Boolean gives the checkbox editor. The name column's class is taken from row 0's
			// value, a JLabel, so the LabelRenderer registered for JLabel.class draws it.
			if (col == sSelectionColumn)
				return Boolean.class;
			else if (col == sInkNameColumn)
				return getValueAt(0, col).getClass();
			else
				return super.getColumnClass(col);
		}
	}

	/**
	 * Applies a user's checkbox edit to the records and announces it.
	 */
	private class SelectableInkTableModelListener implements TableModelListener {
		@Override
		public void tableChanged(TableModelEvent e) {
			// Skipped during rebuilds, where setRowCount and addRow would otherwise be mistaken
			// for edits.
			if (!mForcedUpdate) {
				// The first row of the event is the edited row, and the new value is read back
				// from the model.
				int row = e.getFirstRow();
				Object select = mInkTableModel.getValueAt(row, sSelectionColumn);
				Hashtable<String, Object> iInk = mInks.get(row);
				iInk.put(sInkSelected, select);

				String iName = (String) iInk.get(sInkNameUI);
				// Every record sharing the UI name, case-insensitively, takes the same value,
				// matching the deduplication in getInkSelectionPredicate.
				for (Hashtable<String, Object> iOtherInk : mInks) {
					if (iName.equalsIgnoreCase((String) iOtherInk.get(sInkNameUI)))
						iOtherInk.put(sInkSelected, select);
				}

				mAllSelected = true;
				for (Hashtable<String, Object> iTempInk : mInks) {
					boolean iAllSelected = (Boolean) iTempInk.get(sInkSelected);
					if (isInkActive(iTempInk) && !iAllSelected) {
						mAllSelected = false;
						break;
					}
				}

				mSelectAllCheckBox.setSelected(mAllSelected);
				updateUI();

				// With both old and new values null, PropertyChangeSupport still fires, so
				// listeners are notified on every edit.
				firePropertyChange("InkSelectionChanged", null, null);
			}
		}
	}

	private class SelectableHeaderListener implements MouseListener {
		@Override
		public void mouseClicked(MouseEvent e) {
			JTable table = ((JTableHeader) e.getSource()).getTable();
			int colIndexAtX = table.getColumnModel().getColumnIndexAtX(e.getX());
			int column = table.convertColumnIndexToModel(colIndexAtX);

			// Acts only on a single click over the checkbox column while the table is enabled. It
			// toggles every ink, inactive ones included, then rebuilds under mForcedUpdate so the
			// rebuild is not read back as edits.
			if (column == sSelectionColumn && e.getClickCount() == 1 && column != -1
					&& mInks != null && mInkTable.isEnabled()) {
				mAllSelected = !mAllSelected;

				for (Hashtable<String, Object> iInk : mInks)
					iInk.put(sInkSelected, mAllSelected);

				mForcedUpdate = true;
				updateInks();
				firePropertyChange("InkSelectionChanged", null, null);
				mForcedUpdate = false;
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}
	}

	/**
	 * Resolves predicate column names against an ink record for BG_TPredicateEvaluator. INK_NAME
	 * uses the UI name, the same name getInkSelectionPredicate writes. Unknown column names give
	 * null.
	 */
	private static class InksDictionary implements BG_IDictionary<Hashtable<String, Object>> {

		@Override
		public Object get(Hashtable<String, Object> source, String column) {
			if ("INK_NAME".equals(column)) {
				return source.get(sInkNameUI);
			} else if ("INK_BOOK".equals(column)) {
				return source.get(sInkBookUI);
			} else if ("INK_TYPE".equals(column)) {
				return source.get(sInkAttribute);
			} else if ("PRINTING_METHOD".equals(column)) {
				String printingMethod = (String) source.get(sInkPrintingMethod);
				// Trimmed so surrounding spaces do not affect comparisons; a PrintingMethod is
				// present on every record that went through updateInkAttributes.
				return printingMethod.trim();
			} else if ("PRINTING_UNIT".equals(column)) {
				return source.get(sInkPrintingUnit);
			}
			return null;
		}
	}
}
