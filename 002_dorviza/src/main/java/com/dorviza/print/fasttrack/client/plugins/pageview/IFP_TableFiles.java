package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;

import java.awt.Point;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Vector;

import javax.swing.table.TableModel;

/**
 * Table of incoming files. Columns 2, 3 and 4 show icons in their headers instead of text. Drag is
 * enabled only while the table is showing.
 */
public class IFP_TableFiles extends BV_Table
{
	private PGV_DNDPageAssigner iDnDPageAssigner = null;

	public IFP_TableFiles(TableModel theModel)
	{
		super(theModel);
		
		// These icon columns must match the ones isColumnHeaderText reports as having no header
		// text.
		this.setColumnHeaderIcon(3, BV_Convert.getIcon("column_page_status"));
		this.setColumnHeaderIcon(4, BV_Convert.getIcon("column_task_status"));
		this.setColumnHeaderIcon(2, BV_Convert.getIcon("page_assigned_7x7"));
		
		this.getColumnModel().getColumn(1).setMaxWidth(150);
		
		// The PageStatus, TaskStatus and Assigned columns have fixed widths
		// so they don't get stretched when unwanted.
		fixateColumnHeaderWidth(this, 3);
		fixateColumnHeaderWidth(this, 4);
		fixateColumnHeaderWidth(this, 2);
		
		// Add a hierarchy listener, so drag can be enabled/disabled
		// depending on whether the table is showing.
		this.addHierarchyListener(new HierarchyHandler());
	}

	public void applyDnD(PGV_DNDPageAssigner aDnDPageAssigner)
	{
		// Drag state follows the current showing state at once, because the hierarchy listener
		// only reacts to later changes.
		iDnDPageAssigner = aDnDPageAssigner;

		if (iDnDPageAssigner != null)
		{
			if (this.isShowing())
				iDnDPageAssigner.enableDrag(IFP_TableFiles.this);
			else
				iDnDPageAssigner.disableDrag(IFP_TableFiles.this);
		}
	}

	/**
	 * Returns the column 0 values of the selected rows in selection order, or null when nothing is
	 * selected. The model must be an IFP_TableAdapterFiles or the cast fails.
	 */
	public Vector getSelectionLabels()
	{
		int[] lRows = getSelectedRows();
		if (lRows == null || lRows.length == 0)
			return null;
				
		Vector<Object> lToReturn = new Vector<Object>();
		Object lID;
		IFP_TableAdapterFiles lModel = (IFP_TableAdapterFiles)this.getModel();

		// At most sDNDMaxRowsInImage + 2 IDs are collected. With a limit of 5 and 20 selected
		// rows, only the first 7 are returned.
		for (int i = 0; i < Math.min(PGV_DNDPageAssigner.sDNDMaxRowsInImage+2, lRows.length); i++)
		{
			lID = lModel.getValueAt( lRows[i], 0);
			lToReturn.add(lID);
		}
		
		return lToReturn;
	}

	
	
	/**
	 Keeps track of whether the table is showing or not, in order to enable or disable drag accordingly.
	 */
	private class HierarchyHandler implements HierarchyListener
	{
		public void hierarchyChanged(HierarchyEvent e) 
		{
			// Only showing changes matter. Until applyDnD sets an assigner, nothing is done.
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
			{
				if (iDnDPageAssigner != null)
				{
					if (e.getComponent().isShowing())
						iDnDPageAssigner.enableDrag(e.getComponent());
					else
						iDnDPageAssigner.disableDrag(e.getComponent());
				}
			}
		}
	}

	
	/**
	 Indicates which columns actually have a text in the header.
	 If true, text is enabled and the header is drawn differently.
	 */
	@Override
	protected boolean isColumnHeaderText(int theColumn)
	{
		if (theColumn == 3) // Page Status column has an icon in the column header.
			return false;
		if (theColumn == 4) // Task Status column has an icon in the column header.
			return false;
		if (theColumn == 2) // Assigned column has an icon in the column header.
			return false;
		return true;
	}

	@Override
	protected boolean isForcedBackground(int theRow, int theColumn, Point theDevicePoint)
	{
		// Column 0 keeps the base class behaviour, and every other column always forces the
		// background.
		if (theColumn == 0)
			return super.isForcedBackground(theRow, theColumn, theDevicePoint);
		
		return true;
			
	}

}
