/*
 * Shows the model's rows as a wrapping grid of PartSelectionPanel cells inside a scroll pane. The
 * constructor creates a fixed pool of cells up front, and binds each one to the shared
 * ProductTableModel by its index. updateFromModel adds or removes pool cells so the number shown
 * matches the model's row count, then tells each shown cell to refresh. reset detaches every shown
 * cell, and normalizeSelection trims the shared list selection after rows go away.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

public class ProductGridPanel extends ProductPanel
{
	private ProductTableModel iModel;
	private FlowLayout iLayout;
	/**
	 * Number of pool cells currently added to the scrolled panel; these are always the first
	 * iNrOfCells entries of iNodes.
	 */
	private Integer iNrOfCells;
	/**
	 * Size of the cell pool; iNodes is sized from it in the next field initializer, so it must
	 * stay declared before that field.
	 */
	private Integer iMaxNrOfCells=100;

	private PartSelectionPanel [] iNodes = new PartSelectionPanel[iMaxNrOfCells];
	private JScrollPane iScroll;
	private ScrollableFlowPanel iScrolledPanel;
	private ListSelectionModel iSelectionModel;


	public PartSelectionPanel [] getNodes()
	{
		return iNodes;
	}

	public void revalidateScroll()
	{
		if (iScrolledPanel!=null) iScrolledPanel.revalidateScroll();
	}

	public ProductGridPanel (ProductTableModel model)
	{
		setLayout(new BorderLayout());
		iLayout = new FlowLayout();
		iLayout.setHgap(5);
		iLayout.setVgap(5);
		iLayout.setAlignment(FlowLayout.LEFT);
		iScrolledPanel = new ScrollableFlowPanel();
		iScrolledPanel.setLayout(iLayout);
		iScrolledPanel.setBackground(UIManager.getColor("Table.background"));
		iScroll = new JScrollPane(iScrolledPanel);
		iScroll.setBorder(BorderFactory.createEmptyBorder());
		iScroll.setBackground(iScrolledPanel.getBackground());
		iNrOfCells = 0;

		this.iModel = model;
		add(iScroll, BorderLayout.CENTER);
		setBackground(iScrolledPanel.getBackground());

		// Each cell gets its row index once and reads its data from the model by that index, so
		// showing a cell again needs no rebinding.
		for(int i=0; i<iMaxNrOfCells; i++) {
			PartSelectionPanel p = new PartSelectionPanel();
			p.setIndex(i);
			p.setModel(iModel);
			iNodes[i] = p;
		}

		// The scrolled panel gets this same selection model, so it and callers of
		// getSelectionModel share one selection.
		iSelectionModel = new DefaultListSelectionModel();
		iScrolledPanel.setSelectionModel(iSelectionModel);
		iScrolledPanel.setModel(iModel);
	}

	public void normalizeSelection()
	{
		// Example: the model shrinks to 3 rows (rows = 2) while 1..5 is selected; selMax 5 > 2 and
		// selMin 1 <= 2, so the selection becomes 1..2. If 4..5 was selected, selMin 4 > 2 clears
		// it. With an empty selection both indexes are -1, so nothing changes.
		Integer rows = iModel.getRowCount()-1;
		Integer selMax = iSelectionModel.getMaxSelectionIndex();
		if (rows < selMax) {
			Integer selMin = iSelectionModel.getMinSelectionIndex();
			if (rows < selMin)
				iSelectionModel.clearSelection();
			else
				iSelectionModel.setSelectionInterval(selMin, rows);
		}
	}

	public ListSelectionModel getSelectionModel()
	{
		return iSelectionModel;
	}

	public void reset()
	{
		// A failed removal is printed and skipped, so the counter is still reset to zero.
		for( int i=0; i<iNrOfCells; i++ ) {
			try {
				iScrolledPanel.remove(iNodes[i]);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		iNrOfCells=0;
	}

	public void updateFromModel()
	{
		// Example: going from 5 cells to 3, the first loop does nothing and the second removes
		// cells 3 and 4; going from 3 to 5 adds cells 3 and 4 instead. Only cells still shown are
		// refreshed, each one guarded so a failing cell does not stop the rest.
		int previous = iNrOfCells;
		iNrOfCells = iModel.getRowCount();
		// add cells that became visible, remove those no longer needed
		for(int i=previous; i<iNrOfCells; i++)
			iScrolledPanel.add(iNodes[i]);
		for(int i=iNrOfCells; i<previous; i++)
			iScrolledPanel.remove(iNodes[i]);
		for(int i=0; i<iNrOfCells; i++) {
			try {
				iNodes[i].updateFromModel();
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
		super.repaint();
	}

}
