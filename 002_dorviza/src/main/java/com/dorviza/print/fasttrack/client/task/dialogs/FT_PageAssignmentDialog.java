/*
 * Lets the user edit a page-assignment regular expression and page offset for one book of one job,
 * and previews in a table how that book's pages would be assigned. A background ReloadThread polls
 * the volatile iReload flag every 200 ms; listeners on the inputs set the flag, and
 * reloadAssignments asks the page assigner for a new preview only when the expression, offset or
 * reassign flag differs from the last query. The result is sorted by layer index and order and
 * handed to the table on the event thread. actionPerformed sets iExit, which ends the polling loop
 * at its next check.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.smartnames.SN_ITextFieldListener;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.task.ExceptionHandler;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class FT_PageAssignmentDialog extends FT_Dialog {

	private FT_PageAssignmentPanel iPageAssignmentPanel = null;
	private String iBookId = null;
	private String iJobId = null;
	private JCheckBox iAllowReassignment = null;
	private AssignmentTable iAssignmentTable = null;
	/**
	 * Shared between the event thread, which sets it from the listeners, and ReloadThread, which
	 * clears it; volatile makes each thread see the other's writes. It starts true so the first
	 * preview loads without user input.
	 */
	private volatile boolean iReload = true;
	/**
	 * Set by actionPerformed or by a failed reload; ReloadThread checks it at the top of each loop
	 * pass.
	 */
	private volatile boolean iExit = false;
	private JLabel iMatchLabel = null;

	/**
	 * Constructor for dialog with page assignment GUI components
	 * 
	 * @param theFrame    Parent frame
	 * @param theJobId    id of the job
	 * @param theBookId   internal name of the book
	 * @param theRegExp   default assignment regular expression
	 * @param theOffset   default page assignment offset
	 * @param showLayers  show the layer column (has influence on table size)
	 */
	public FT_PageAssignmentDialog(Frame theFrame, String theJobId, String theBookId, String theRegExp, int theOffset, boolean showLayers) {
		super(theFrame,
				Loc.translate("ft_dialogs.pageassign.title"),
				new String[] {
						Loc.translate("ft_dialogs.pageassign.ok"),
						Loc.translate("ft_dialogs.cancel") });

		iJobId = theJobId;
		iBookId = theBookId;

		JPanel dialogPanel = new JPanel(new GridBagLayout());

		dialogPanel.add(new JLabel(Loc.translate("ft_dialogs.pageassign.regexp")), getLeftConstraint());
		iPageAssignmentPanel = new FT_PageAssignmentPanel(theRegExp, theOffset);
		dialogPanel.add(iPageAssignmentPanel, getRightFillConstraint());
		
		dialogPanel.add(new JLabel(Loc.translate("ft_dialogs.pageassign.pageoffset")), getLeftConstraint());
		dialogPanel.add(iPageAssignmentPanel.getPageOffsetTextField(), getRightConstraint());
		iAllowReassignment = new JCheckBox(Loc.translate("ft_dialogs.pageassign.allowreassign"), false);
		// The user cannot toggle the checkbox; it only shows the job's current assignment mode and
		// feeds that into the preview query.
		iAllowReassignment.setEnabled(false);
		dialogPanel.add(iAllowReassignment, getRightConstraint());

		//init allow-reassign checkbox with assignment mode of the job
		try {
			// A mode of "1" selects reassignment; a missing parameter counts as 0, and any
			// failure, including an unparsable value, is logged and leaves the checkbox unchecked.
			String theReassignMode = (String) JM_Manager.getInstance().getJobParemeterManager().getJobParameters(theJobId).get("Assignment.Mode");
			int mode = (theReassignMode != null) ? Integer.parseInt(theReassignMode) : 0;
			iAllowReassignment.setSelected(mode == 1);
		} catch (Exception e) {
			System.out.println("could not determine reassign mode.");
			e.printStackTrace();
		}

		
		iMatchLabel = new JLabel(Loc.translate("ft_dialogs.pageassign.assignemnts"));
		dialogPanel.add(iMatchLabel, getRightConstraint());
		
		iAssignmentTable = new AssignmentTable(showLayers);
		JScrollPane pane = new BG_TScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		pane.setViewportView(iAssignmentTable);
		// The layer column needs extra width: 550 pixels with it, 450 without, matching the
		// preferred column widths 150+50+300 and 50+300 plus spacing.
		pane.setPreferredSize(new Dimension(showLayers ? 550 : 450, 250));
		dialogPanel.add(pane, getRightFillConstraint());

		setContent(dialogPanel);
		
		// Each input change only raises the flag; the actual query happens on ReloadThread, so
		// typing does not block the event thread.
		iPageAssignmentPanel.addChangeListener(new SN_ITextFieldListener() {
			public void Change() {
				iReload = true;
			}
		});
		
		iAllowReassignment.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				iReload = true;
			}
		});
		
		iPageAssignmentPanel.getPageOffsetTextField().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				iReload = true;
			}
		});
		
		// Started last, after all widgets exist, because reloadAssignments reads the panel,
		// checkbox, label and table.
		new ReloadThread().start();
	}

	/**
	 * These fields are read and written only by reloadAssignments and hold the inputs of the last
	 * query.
	 */
	private String lastRegExp = null;
	private int lastOffset = 0;
	private boolean lastReassign = false;
	
	public void reloadAssignments() throws Exception {
        // A null lastRegExp forces the first load; after that, change events that do not alter any
        // input, such as a checkbox's rollover or press state changes, cause no new query.
        if ((lastRegExp == null) ||
        		!lastRegExp.equals(iPageAssignmentPanel.getAssignmentRegExp()) ||
        		lastOffset != iPageAssignmentPanel.getAssignmentOffset() ||
        		lastReassign != iAllowReassignment.isSelected()) {
        	lastRegExp = iPageAssignmentPanel.getAssignmentRegExp();
        	lastOffset = iPageAssignmentPanel.getAssignmentOffset();
        	lastReassign = iAllowReassignment.isSelected();
        	
        	JM_Log.debug("reloading... (regExp=" + lastRegExp + ", offset=" + lastOffset + ", reassign=" + lastReassign + ")");
			iMatchLabel.setText(Loc.translate("ft_dialogs.pageassign.assignemnts.load"));

			// The two trailing boolean arguments are passed as fixed values for every preview
			// query.
			Vector preview = JM_Manager.getInstance().getPageAssigner().autoAssignPagesForBook(
                    iJobId, 
                    iBookId, 
                    lastRegExp, 
                    lastOffset,
                    lastReassign,
                    false,
                    true
            );
            
			// The table is read and painted on the event thread, so its data is replaced there.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					iAssignmentTable.setData(preview);
					iMatchLabel.setText(Loc.translate("ft_dialogs.pageassign.assignemnts"));
				}
			});
            JM_Log.debug("reload done");
        }
		
	}
	
	/**
	 * Sets iExit before the base class handles the button, so the reload loop stops at its next
	 * check.
	 */
	public void actionPerformed(ActionEvent e) {
		iExit = true;
		super.actionPerformed(e);
	}
	
	public String getPageAssignmentRE() {
		return iPageAssignmentPanel.getAssignmentRegExp();
	}

	public int getPageAssignmentOffset() {
		return iPageAssignmentPanel.getAssignmentOffset();
	}

	public boolean getAllowReassignment() {
		return iAllowReassignment.isSelected();
	}


	/**
	 * A read-only table whose preferred column widths come from the model and whose cells all use
	 * the padded string renderer.
	 */
	private static class AssignmentTable extends JTable {
		
		public AssignmentTable(boolean showLayer) {
			setModel(new AssignmentModel(showLayer)); 

			// -----------------------------------------------------------------------------
			// Table Look'n'feel ...
			setShowGrid(false);
			setDragEnabled(false);
			setIntercellSpacing(new Dimension(0, 0));
			getTableHeader().setReorderingAllowed(false);
			getTableHeader().setResizingAllowed(true);
			sizeColumnsToFit(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			setColumnSelectionAllowed(false);
			setRowSelectionAllowed(true);
			setShowHorizontalLines(true);
			setShowVerticalLines(false);
			setRowHeight(18);
			getColumnModel().setColumnMargin(0);

			// Preferred widths are applied per column from AssignmentModel.getColumnWidth, so the
			// column count must already reflect showLayer at this point.
			for (int i = 0; i < getColumnCount(); ++i) {
				int w = ((AssignmentModel) getModel()).getColumnWidth(i);
				getColumnModel().getColumn(i).setPreferredWidth(w);
			}

			//-----------------------------------------------------------------------------
			// Cell renderers
			setDefaultRenderer(String.class, new StringTableCellRenderer());
		}
		
		/**
		 * The model's setData fires no table event, so updateUI is what makes the table show the
		 * new rows.
		 */
		public void setData(Vector theAssignments) {
			((AssignmentModel) getModel()).setData(theAssignments);
			updateUI();
		}
	}


	/**
	 * Each row is one Hashtable from the preview vector, read through the keys Folios, LayerName,
	 * FileName, PageName, LayerIndex and Ord.
	 */
	private static class AssignmentModel extends AbstractTableModel {
		
		private boolean iShowLayer = false;
		private Vector iAssignments = null;
		
		public AssignmentModel(boolean showLayer) {
			iShowLayer = showLayer;
		}

		/**
		 * Collections.sort reorders the given vector in place, so the caller's vector ends up
		 * sorted too; a null vector gives zero rows.
		 */
		public void setData(Vector aData) {
			iAssignments = aData;
			if (iAssignments != null) {
				Collections.sort(iAssignments, new AssignmentInfoComparator());
			}
            JM_Log.debug("Data: " + FastTrackToolBox.toString(iAssignments));
		}

		public int getColumnCount() {
			return iShowLayer ? 3 : 2;
		}

		public int getRowCount() {
			return (iAssignments == null) ? 0 : iAssignments.size();
		}
		
		protected Hashtable getAssignmentInfo(int theRow) {
			return (Hashtable) iAssignments.elementAt(theRow);
		}

		@SuppressWarnings("unchecked")
	    public Object getValueAt(int rowIndex, int columnIndex) {
			// The folio list is joined with ", ", for example a Folios vector of "1" and "2"
			// becomes "1, 2"; every row must have a Folios entry.
			Hashtable assignment = getAssignmentInfo(rowIndex);
			Vector folios = (Vector)assignment.get("Folios");
			StringBuffer buffer = new StringBuffer();
			for (Enumeration en = folios.elements(); en.hasMoreElements();) {
	    		buffer.append((String)en.nextElement());
	    		if (en.hasMoreElements()) {
	    			buffer.append(", ");
	    		}
	    	}
			// With layers, columns are layer, folio, page; without, folio and page only, so column
			// indexes shift by one between the two layouts.
			if (iShowLayer) {
				switch (columnIndex) {
				case 0:
					return assignment.get("LayerName");
				case 1:
					return buffer.toString();
				case 2:
					return Loc.translate("ft_dialogs.pageassign.page.format", assignment.get("FileName"), assignment.get("PageName"));
				}
			} else {
				switch (columnIndex) {
				case 0:
					return buffer.toString();
				case 1:
					return Loc.translate("ft_dialogs.pageassign.page.format", assignment.get("FileName"), assignment.get("PageName"));
				}
			}
			return null;
	    }

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		@SuppressWarnings("rawtypes")
		public Class getColumnClass(int aColumnIndex) {
			return String.class;
		}

		public String getColumnName(int aColumnIndex) {
			if (iShowLayer) {
				switch (aColumnIndex) {
				case 0:
					return Loc.translate("ft_dialogs.pageassign.layer");
				case 1:
					return Loc.translate("ft_dialogs.pageassign.folio");
				case 2:
					return Loc.translate("ft_dialogs.pageassign.page");
				}
			} else {
				switch (aColumnIndex) {
				case 0:
					return Loc.translate("ft_dialogs.pageassign.folio");
				case 1:
					return Loc.translate("ft_dialogs.pageassign.page");
				}
			}
			return null;
		}
		
		/**
		 * Widths for the layer layout are 150, 50 and 300 and for the other layout 50 and 300; any
		 * other column gets 100.
		 */
		public int getColumnWidth(int aColumn) {
			if (iShowLayer) {
				switch (aColumn) {
				case 0:
					return 150;
				case 1:
					return 50;
				case 2:
					return 300;
				default:
					break;
				}
			} else {
				switch (aColumn) {
				case 0:
					return 50;
				case 1:
					return 300;
				default:
					break;
				}
			}
			return 100;
		}
	}
	
	
	/**
	 * Shows null as an empty string and indents text by 5 pixels.
	 */
	private static class StringTableCellRenderer extends DefaultTableCellRenderer {

	    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	        // hasFocus is not passed on, so the tables do not show the focus rectangle
	        super.getTableCellRendererComponent(table, (value == null) ? "" : value.toString(), isSelected, false, row, column);
	        setBorder(new EmptyBorder(0, 5, 0, 0));
	        return this;
	    }
	}

	
	/**
	 * Polls rather than blocking: it sleeps 200 ms while nothing changed, so a change is picked up
	 * within about that time and the loop can notice iExit.
	 */
	private class ReloadThread extends Thread {
		
		public void run() {
			while (!iExit) {
			
				if (!iReload) {
					try {
						sleep(200);
					} catch (InterruptedException e) {
						//do nothing
					}
				} else {
					// The flag is cleared before the query, so a change arriving while a reload is
					// running sets it again and triggers one more pass instead of being lost.
					iReload = false;

					try {
						reloadAssignments();
					} catch (Exception e) {
						// A failed reload reports the exception, closes and disposes the dialog,
						// and stops the loop so no further queries are made.
						ExceptionHandler.handleException(null, e);
						setVisible(false);
						dispose();
						iExit = true;
					}
				}
				
			}
		}	
	}
	
	/**
	 * Orders rows by LayerIndex, then by Ord within a layer; both values must be present and
	 * mutually Comparable in every row.
	 */
	private static class AssignmentInfoComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			int baseDiff = ((Comparable)((Hashtable)o1).get("LayerIndex")).compareTo(((Hashtable)o2).get("LayerIndex"));
			if (baseDiff != 0) {
				return baseDiff;
			}
			return ((Comparable)((Hashtable)o1).get("Ord")).compareTo(((Hashtable)o2).get("Ord"));
		}
	
	}

}
