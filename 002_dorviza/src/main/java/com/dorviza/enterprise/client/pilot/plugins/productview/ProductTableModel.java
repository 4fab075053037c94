/*
 * Table model over the child parts of one root Part. Columns are chosen by the Part column
 * constants, and the row count is the number of loaded children capped by the root's max-item
 * setting. Derived columns (icons, approval state, viewer yes/no, version as Integer) are computed
 * on each read. Most lookups print errors and return "" or null instead of throwing; only methods
 * declared to throw pass them on. Sorting reorders the root's child vector with a comparator that
 * reuses the same value lookup.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.dorviza.enterprise.product.part.Part;
import com.dorviza.enterprise.product.part.WCRPart;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

class ProductTableModel extends AbstractTableModel
{
	/**
	 * Generic file icon from the current look and feel, used when no type-specific image is found.
	 */
	private static Icon sFileIcon;
	/**
	 * Icon cache keyed by lower-cased file type and shared by every instance; a fallback result is
	 * cached as well, so each type is resolved once.
	 */
	private static Hashtable<String, Icon> sTypeIcons = new Hashtable<String,Icon>(20);
	BG_TUInt32 iconsize = new BG_TUInt32(64L);
	/**
	 * getColumnName reads this array while getColumnCount uses columnNames.length, so both arrays
	 * must keep the same length and order.
	 */
	private String[] localizedColumnNames = 
	{
		Loc.translate("ProductTableModel.0"),
		Loc.translate("ProductTableModel.1"),
		Loc.translate("ProductTableModel.2"),
		Loc.translate("ProductTableModel.3"),
		Loc.translate("ProductTableModel.4"),
		Loc.translate("ProductTableModel.5"),
		Loc.translate("ProductTableModel.7")
	};
	// NOTE: should find generic localization
	private String[] columnNames = 
	{
		"Document",
		"Folder",
		"Local copy",
		"Date",
		"Approval",
		"Owner",
		"Version"
	};
	private Part iModel = new Part();

	
	
	static {
		sFileIcon = UIManager.getIcon("FileView.fileIcon");
	}
	/**
	 * Gives the initial root a WCRPart with a fixed URL, so getException has a WC object before
	 * setModel replaces the root.
	 */
	public ProductTableModel() {
		WCRPart wcr = new WCRPart();
		wcr.setURL("http://wc-server.example:8081/WebCenter6_Inst");	
			iModel.setWC(wcr);
	}

	public void setModel(Part model)
	{
		this.iModel = model;
	}

	public Throwable getException()
	{
		return iModel.getWC().getException();
	}

	public Part getRoot()
	{
		return iModel;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	/**
	 * Returns 0 while children are not loaded or absent. Otherwise, for example, 250 children with
	 * getMaxItems 100 gives 100 rows. Any failure is printed and also counts as 0 rows.
	 */
	public int getRowCount()
	{
		try {
			if (!iModel.hasChildrenLoaded())
				return 0;
			if (iModel.getChildren()==null)
				return 0;
			Integer len = iModel.getChildren().length;
			Integer maxItems = iModel.getMaxItems();
			return Math.min(len, maxItems);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	public String getColumnName(int column)
	{
		return localizedColumnNames[column];
	}

	/**
	 * Only the version column reports Integer, matching the Integer that getValueAt returns for
	 * it, so the table treats it as a number.
	 */
	public Class<?> getColumnClass(int column) {
		if (column == Part.VERSION)
			return Integer.class;
		else
			return String.class;
	}


	private Icon getTypeIcon(String type)
	{
		Icon icon = null;

		// Lower-casing lets "PDF" and "pdf" share one cache entry. The image is looked up under
		// the type plus "-file"; a zero-length type skips that lookup and caches the generic icon.
		type = type.toLowerCase();
		icon = sTypeIcons.get(type);
		if (icon == null) {
			icon = sFileIcon;
			if( type.length() > 0 ) {
				BG_TImageIcon typeIcon = BG_TImageIcon.LoadImageFor(type+"-file");
			    if (typeIcon.isFound()) {
			        icon = typeIcon;
			    }
			}
			sTypeIcons.put(type, icon);
		}
		return icon;
	}

	private ImageIcon getWCIcon(Part iModel) throws Throwable
	{
		return (ImageIcon)iModel.getThumbnail();
	}

	public Part getNode(int nr) throws Throwable
	{
		return iModel.getChildren()[nr];
	}

	/**
	 * Maps the approval info attribute to a FastTrack status constant by exact string match; null
	 * and any unlisted value give no status.
	 */
	private Integer stateNumber(String approvalInfo)
	{
		if (approvalInfo == null) return FastTrackConstants.STATUS_NO_STATUS;
		if (approvalInfo.equals("00001_0000000001") || approvalInfo.equals("00001_0000000004"))
			return FastTrackConstants.STATUS_APPROVAL_ERROR;
		if (approvalInfo.equals("00001_0000000003") || approvalInfo.equals("00001_0000000005"))
			return FastTrackConstants.STATUS_APPROVAL_OK;
		if (approvalInfo.equals("00001_0000000002"))
			return FastTrackConstants.STATUS_APPROVAL_RUNNING;
			return FastTrackConstants.STATUS_NO_STATUS;
	}

	public String getStringAt(int row, int column)
	{
		String ret = null;
		try {
			Part model = iModel.getChildren()[row];
			// Viewer text is computed, the BS columns take their derived text from getValueAt, and
			// every other column is the raw attribute cast to String. A non-String attribute
			// therefore lands in the catch and yields "".
			if (column == Part.VIEWER) {
			   Boolean v = model.isViewable();
			   ret = v ? Loc.translate("ProductTableModel.yes") : Loc.translate("ProductTableModel.no");
			} 
			else if (column == Part.BS  || column == Part.BSSTATUS) {
				Object value = getValueAt(model,column);
				ret = (String)value;
			} 
			else {
			   Object value = model.getAttr(column);
			   ret = (String)value;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			ret = "";
		}
		return ret;
	}

	public Icon getIconAt(int row, int column)
	{
		Icon ret = null;
		try {
			// Only two columns have icons: the document column shows the file-type icon and the
			// approval column shows the status icon; other columns return null.
			if (column == Part.DOCUMENT)
				ret = (Icon)getValueAt(row, Part.ICON);
			else if(column == Part.APPROVALCYCLE)
				ret = (Icon)getValueAt(row, Part.APPROVALICON);

		} catch (Throwable e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Unlike the other per-row lookups this passes errors to the caller, for example an
	 * out-of-range row.
	 */
	public int getStateAt(int row) throws Throwable 
	{
			Part partLine=iModel.getChildren()[row];
			String approvalInfo = (String) partLine.getAttr(Part.APPROVALINFO);
			return stateNumber(approvalInfo);
	}
	/** getValueAt(Part model, column)
	 * NOTE that the returned entry can be something different than a String or Icon
	 **/
	public Object getValueAt(Part model, int column)
	{
		Object ret = null;
		try {
			// For VERSION, a missing attribute gives 0 and a non-numeric one fails into the catch,
			// returning "" instead of an Integer. For BS, the part's URL is shown unless its BS is
			// out of sync; in that case the translated status string replaces it.
			if (column == Part.THUMBNAIL) {
				ret = getWCIcon(model);
			} else if (column == Part.DOCUMENT) {
				ret = model.getAttr(column);
			} else if (column == Part.APPROVALICON) {
				String approvalInfo = (String) model.getAttr(Part.APPROVALINFO);
				ret = BV_Convert.getHStatusIcon(stateNumber(approvalInfo));
			} else if (column == Part.APPROVALINFO) {
				ret = (String) model.getAttr(column);
			} else if (column == Part.ICON) {
				ret = getTypeIcon(model.getFileType());
			} else if (column == Part.VIEWER) {
			   Boolean v = model.isViewable();
			   ret = v ? Loc.translate("ProductTableModel.yes") : Loc.translate("ProductTableModel.no");
			} else if (column == Part.BS) {
				String url = model.getURL();
				if (model.getBS().isOutOfSync())
					url = Loc.translate(model.getBS().getStatusString());	
				ret = url;
			} else if (column == Part.BSSTATUS) {
				ret = model.getBS().getStatusString();
			} else if (column == Part.VERSION) {
				String value = (String) model.getAttr(column);
				if (value == null)	
					ret = new Integer(0);
				else
					ret = new Integer(value);
			} else {
			   Object value = model.getAttr(column);
			   ret = value;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			ret = "";
		}
		return ret;
	}
	/**
	 * Indexes the full children array, not the capped row count, then delegates; a bad index
	 * yields "".
	 */
	public Object getValueAt(int row, int column)
	{
		Object ret = null;
		try {
			ret = getValueAt(iModel.getChildren()[row], column);
		} catch (Throwable e) {
			e.printStackTrace();
			ret = "";
		}
		return ret;
	}

	/**
	 * Returns null when nothing is selected. Otherwise it clones the first selected child and adds
	 * every selected child to the clone, including the first. Example: with rows 1 and 3 selected,
	 * the result is a clone of child 1 holding children 1 and 3.
	 */
	public Part getSelection(ListSelectionModel sel) throws Throwable
	{
		Part ret = null;
		if (! sel.isSelectionEmpty()) {
			Part [] members = iModel.children;
			ret = (Part) members[sel.getMinSelectionIndex()].clone();
			for( int i=0; i<members.length; i++ ) {
				if( sel.isSelectedIndex(i) ){
					ret.addChild(members[i]);
				}
			}
		}
		return ret;
	}

	/**
	 * Orders parts by the value getValueAt derives for one column.
	 */
	private class ColumnSorter implements Comparator<Part>
	{
		private int iColumnIndex;
		private boolean iAscending;

		public ColumnSorter(int colIndex, boolean ascending)
		{
			iColumnIndex = colIndex;
			iAscending = ascending;
		}

		public int compare(Part d1, Part d2)
		{
			Object value1 = getValueAt(d1,iColumnIndex);
			Object value2 = getValueAt(d2,iColumnIndex);

			// Treat empty strings like nulls
			if (value1 instanceof String && ((String) value1).length() == 0) {
				value1 = null;
			}
			if (value2 instanceof String && ((String) value2).length() == 0) {
				value2 = null;
			}
			// Sort nulls so they appear last in sorted list
			if (value1 == null && value2 == null) {
				return 0;
			}
			else if (value1 == null) {
				return 1;
			}
			else if (value2 == null) {
				return -1;
			}
			else if (value1 instanceof Comparable) {
			    if (iAscending) {
				return ((Comparable)value1).compareTo(value2);
			    } else {
				return ((Comparable)value2).compareTo(value1);
			    }
			} else {
			    if (iAscending) {
				return value1.toString().compareTo(value2.toString());
			    } else {
				return value2.toString().compareTo(value1.toString());
			    }
			}
		}
	}

	/**
	 * Sorts all rows by the given column in ascending or descending
	 * order, according to whether ascending is true or false.
	 */
	public void sortAllRowsBy(int col, boolean ascending)
	{
		// Sorts the root's child vector and stores it back on the root; ColumnHeaderHandler fires
		// the table change afterwards.
		Vector vector = iModel.getVector();
		Collections.sort(vector, new ColumnSorter(col, ascending));
		iModel.setVector(vector);
	}

}
