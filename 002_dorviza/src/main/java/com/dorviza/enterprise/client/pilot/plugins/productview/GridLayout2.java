package com.dorviza.enterprise.client.pilot.plugins.productview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * GridLayout that considers the preferred size of individual components. In a simple gridLayout all cells have the same size, in GridLayout2 the size can vary
 * per column.
 *
 */
public class GridLayout2 extends GridLayout {

	/**
	 * Creates a grid layout manager with a default of one column per component, in a single row.
	 */
	public GridLayout2() {
		// One row and zero columns: every component goes into a single row.
		this(1, 0, 0, 0);
	}

	/**
	 * Creates a grid layout manager with the specified number of rows and columns.
	 * <p>
	 * One, but not both, of <code>rows</code> and <code>cols</code> can be zero, which means that any number of objects can be placed in a row or in a column.
	 * 
	 * @param rows
	 *            the rows, with the value zero meaning any number of rows.
	 * @param cols
	 *            the columns, with the value zero meaning any number of columns.
	 */
	public GridLayout2(int rows, int cols) {
		this(rows, cols, 0, 0);
	}

	/**
	 * Creates a grid layout manager with the specified number of rows and columns.
	 * <p>
	 * In addition, the horizontal and vertical gaps are set to the specified values. Horizontal gaps are placed between each of the columns. Vertical gaps are
	 * placed between each of the rows.
	 * <p>
	 * One, but not both, of <code>rows</code> and <code>cols</code> can be zero, which means that any number of objects can be placed in a row or in a column.
	 * 
	 * @param rows
	 *            the rows, with the value zero meaning any number of rows
	 * @param cols
	 *            the columns, with the value zero meaning any number of columns
	 * @param hgap
	 *            the horizontal gap
	 * @param vgap
	 *            the vertical gap
	 * @exception IllegalArgumentException
	 *                if the value of both <code>rows</code> and <code>cols</code> is set to zero
	 */
	public GridLayout2(int rows, int cols, int hgap, int vgap) {
		super(rows, cols, hgap, vgap);
	}

	/**
	 * Determines the preferred size of the container argument using this grid layout.
	 * <p>
	 * The preferred width is the sum of the largest preferred widths per column, plus the horizontal gaps between the columns, plus the left and right insets of
	 * the target container.
	 * <p>
	 * The preferred height is the sum of the largest preferred heights per row, plus the vertical gaps between the rows, plus the top and bottom insets of the
	 * target container.
	 * 
	 * @param target
	 *            the container in which to do the layout
	 * @return the preferred dimensions to lay out the subcomponents of the specified container
	 * @see java.awt.Container
	 * @see java.awt.GridLayout#minimumLayoutSize
	 * @see java.awt.Container#getPreferredSize
	 */
	public Dimension preferredLayoutSize(Container target) {
		// Holds the AWT tree lock so the component list cannot change while sizes are summed.
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int ncomponents = target.getComponentCount();
			int nrows = this.getRows();
			int ncols = this.getColumns();

			// A positive row count wins and the columns are derived from it. Otherwise rows are
			// derived from the columns. Both use ceiling division, e.g. 7 components in 3 rows
			// gives 3 columns, with 1 in the last row.
			if (nrows > 0) {
				ncols = (ncomponents + nrows - 1) / nrows;
			} else {
				nrows = (ncomponents + ncols - 1) / ncols;
			}
			int[] w = new int[ncols];
			int[] h = new int[nrows];
			for (int i = 0; i < ncomponents; i++) {
				// Components fill the grid row by row.
				int r = i / ncols;
				int c = i % ncols;
				Component comp = target.getComponent(i);
				Dimension d = comp.getPreferredSize();
				// Each column takes its widest component and each row its tallest, e.g. widths 50
				// and 80 in one column give 80.
				if (w[c] < d.width) {
					w[c] = d.width;
				}
				if (h[r] < d.height) {
					h[r] = d.height;
				}
			}
			int nw = 0;
			for (int j = 0; j < ncols; j++) {
				nw = nw + w[j];
			}
			int nh = 0;
			for (int i = 0; i < nrows; i++) {
				nh = nh + h[i];
			}
			// Gaps lie only between cells, hence count minus one.
			return new Dimension(insets.left + insets.right + nw + (ncols - 1) * getHgap(), insets.top + insets.bottom + nh
					+ (nrows - 1) * getVgap());
		}
	}

	/**
	 * Determines the minimum size of the target container using this grid layout manager.
	 * <p>
	 * The minimum width is the sum of the largest minimum widths per column, plus the horizontal gaps between the columns, plus the left and right insets of the
	 * target container.
	 * <p>
	 * The minimum height is the sum of the largest minimum heights per row, plus the vertical gaps between the rows, plus the top and bottom insets of the target
	 * container.
	 * 
	 * @param target
	 *            the container in which to do the layout
	 * @return the minimum dimensions needed to lay out the subcomponents of the specified container
	 * @see java.awt.Container
	 * @see java.awt.GridLayout#preferredLayoutSize
	 * @see java.awt.Container#doLayout
	 */
	public Dimension minimumLayoutSize(Container target) {
		// Same computation as preferredLayoutSize, using minimum sizes.
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int ncomponents = target.getComponentCount();
			int nrows = this.getRows();
			int ncols = this.getColumns();

			if (nrows > 0) {
				ncols = (ncomponents + nrows - 1) / nrows;
			} else {
				nrows = (ncomponents + ncols - 1) / ncols;
			}
			int[] w = new int[ncols];
			int[] h = new int[nrows];
			for (int i = 0; i < ncomponents; i++) {
				int r = i / ncols;
				int c = i % ncols;
				Component comp = target.getComponent(i);
				Dimension d = comp.getMinimumSize();
				if (w[c] < d.width) {
					w[c] = d.width;
				}
				if (h[r] < d.height) {
					h[r] = d.height;
				}
			}
			int nw = 0;
			for (int j = 0; j < ncols; j++) {
				nw = nw + w[j];
			}
			int nh = 0;
			for (int i = 0; i < nrows; i++) {
				nh = nh + h[i];
			}
			return new Dimension(insets.left + insets.right + nw + (ncols - 1) * getHgap(), insets.top + insets.bottom + nh
					+ (nrows - 1) * getVgap());
		}
	}

	/**
	 * Lays out the specified container using this layout.
	 * <p>
	 * The preferred sizes of the components are scaled by the ratio between the container's size and its preferred layout size. Each column gets the largest
	 * scaled width of its components, each row the largest scaled height.
	 * 
	 * @param target
	 *            the container in which to do the layout
	 * @see java.awt.Container
	 * @see java.awt.Container#doLayout
	 */
	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int ncomponents = target.getComponentCount();
			int nrows = this.getRows();
			int ncols = this.getColumns();

			// With no components there is nothing to place, and the scale factors below are not
			// computed.
			if (ncomponents == 0) {
				return;
			}
			if (nrows > 0) {
				ncols = (ncomponents + nrows - 1) / nrows;
			} else {
				nrows = (ncomponents + ncols - 1) / ncols;
			}
			int hgap = getHgap();
			int vgap = getVgap();

			// scaling factors
			Dimension pref = preferredLayoutSize(target);
			// Ratio of actual to preferred size, applied to component sizes only, while insets and
			// gaps stay fixed. E.g. a container 600 wide with preferred width 400 gives 1.5, so a
			// 100-wide component becomes 150. The int cast truncates.
			double fllW = 1.0 * target.getWidth() / pref.width;
			double fllH = 1.0 * target.getHeight() / pref.height;

			int[] w = new int[ncols];
			int[] h = new int[nrows];
			for (int i = 0; i < ncomponents; i++) {
				int r = i / ncols;
				int c = i % ncols;
				Component comp = target.getComponent(i);
				Dimension d = comp.getPreferredSize();
				d.width = (int) (fllW * d.width);
				d.height = (int) (fllH * d.height);
				if (w[c] < d.width) {
					w[c] = d.width;
				}
				if (h[r] < d.height) {
					h[r] = d.height;
				}
			}
			// The walk is column by column, but index r * ncols + c keeps row-major placement.
			// Cells past the last component in a partial final row stay empty.
			for (int c = 0, x = insets.left; c < ncols; c++) {
				for (int r = 0, y = insets.top; r < nrows; r++) {
					int i = r * ncols + c;
					if (i < ncomponents) {
						// Each component is stretched to its full cell, not kept at its own
						// preferred size.
						target.getComponent(i).setBounds(x, y, w[c], h[r]);
					}
					y += h[r] + vgap;
				}
				x += w[c] + hgap;
			}
		}
	}
}
