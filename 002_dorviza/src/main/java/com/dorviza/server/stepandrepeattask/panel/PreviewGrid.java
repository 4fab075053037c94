package com.dorviza.server.stepandrepeattask.panel;

import java.util.Vector;

/**
 * The PreviewGrid class represents a preview grid that is resolved into a set of cells
 * based on the grid parameters.
 */
class PreviewGrid
{
	/*--- public classes ---*/
	
	/**
	 * Instances of the SNRCell class represent the individual cells of a grid.
	 */
	public static class SNRCell
	{
		/**
		 * Column and row start at 0 for regular cells. Cells added for partial labels carry
		 * indices below 0 or at the grid size and above. iWidth/iHeight hold the rotated bounding
		 * box, and iCellWidth/iCellHeight hold the unrotated cell size.
		 */
		private int iColumn;
		private int iRow;
		private double iLeft;
		private double iTop;
		private double iWidth;
		private double iHeight;
		private double iCellWidth;
		private double iCellHeight;
		private double iCellRotation;
		private boolean iHeadTurn;
		
		/**
		 * Constructor.
		 * @param aColumn column number
		 * @param aRow row number
		 * @param aLeft distance from left (in layout units)
		 * @param aTop distance from top (in layout units)
		 * @param aWidth width (in layout units)
		 * @param aHeight height (in layout units)
		 * @param aCellWidth width of command in cell
		 * @param aCellHeight height of command in cell
		 * @param aCellRotation rotation of the comand in cell coords (!) i.e. w/o taking translation into account
		 * @param aHeadTurn flag indicating whether the original image / cell is head turned (flipped)
		 */
		SNRCell(int aColumn, int aRow, double aLeft, double aTop, double aWidth, double aHeight, double aCellWidth, double aCellHeight, double aCellRotation, boolean aHeadTurn)
		{
			iColumn = aColumn;
			iRow = aRow;
			iLeft = aLeft;
			iTop = aTop;
			iWidth = aWidth;
			iHeight = aHeight;
			iCellWidth = aCellWidth;
			iCellHeight = aCellHeight;
			iCellRotation = aCellRotation;
			iHeadTurn = aHeadTurn;
		}
		
		/**
		 * @return the 'left' (in layout units)
		 */
		public double getLeft()
		{
			return iLeft;
		}

		/**
		 * @return the 'top' (in layout units)
		 */
		public double getTop()
		{
			return iTop;
		}
		
		/**
		 * @return the 'width' (in layout units)
		 */
		public double getWidth()
		{
			return iWidth;
		}
		
		/**
		 * @return the 'height' (in layout units)
		 */
		public double getHeight()
		{
			return iHeight;
		}
		
		/**
		 * @return the 'width' in cell coordinates (in layout units)
		 */
		public double getCellWidth()
		{
			return iCellWidth;
		}
		
		/**
		 * @return the 'height' in cell coordinates (in layout units)
		 */
		public double getCellHeight()
		{
			return iCellHeight;
		}
		
		/**
		 * @return the cell 'rotation' in cell coords (!) i.e. w/o taking translation into account
		 */
		public double getCellRotation()
		{
			return iCellRotation;
		}
		
		/**
		 * @return whether the original image / cell is head turned (flipped)
		 */
		public boolean getHeadTurn()
		{
			return iHeadTurn;
		}
	}  //- class SNRCell

	/**
	 * Encapsulates all parameters related to the layout of a grid.
	 */
	public static class GridParameters
	{
		// Cells and gaps
		public double iCellSizeX;
		public double iCellSizeY = 0;
		public double iCellRotation;
		public double iGapSizeX;
		public double iGapSizeY;
		public int iGridSizeY;
		public int iGridSizeX;
		// Stagger
		public int iStaggerMode;  // 0=none, 1=horizontal, other=vertical
		public boolean iStaggerOffsetRel;
		public double iStaggerOffset;
		public int iStaggerRepeat;
		public boolean iStaggerPartial;
		// Misc
		public int iHeadTurns;
		/**
		 * These are bit flags, so a value of 3 turns both rows and columns.
		 */
		public static final int sHeadTurnsNone = 0;
		public static final int sHeadTurnsRow = 1;
		public static final int sHeadTurnsColumn = 2;
		public boolean iClipBleed;

		/**
		 * Constructor.
		 */
		public GridParameters()
		{
			// Cells and gaps
			iCellSizeX = 0;
			iCellRotation = 0;
			iGapSizeY = 0;
			iGapSizeX = 0;
			iGridSizeY = 0;
			iGridSizeX = 0;
			// Stagger
			iStaggerMode = 0;  // 0 = none
			iStaggerOffsetRel = false;
			iStaggerOffset = 0;
			iStaggerRepeat = 0;
			iStaggerPartial = false;
			// Misc
			iHeadTurns = sHeadTurnsNone;
			iClipBleed = false;
		}
		/**
		 * @return  the actual cell width based on the rotation.
		 */
		public double getActualCellSizeX()
		{
			// This is the bounding-box width of the rotated cell. A 100 x 50 cell at 30 degrees is
			// 100 * 0.866 + 50 * 0.5 = 111.6 wide; at 90 degrees width and height swap.
			double angle = Math.toRadians(iCellRotation); 
			return Math.abs(iCellSizeX * Math.cos(angle)) + Math.abs(iCellSizeY * Math.sin(angle));
		}
		/**
		 * @return  the actual cell height based on the rotation.
		 */
		public double getActualCellSizeY()
		{
			double angle = Math.toRadians(iCellRotation); 
			return Math.abs(iCellSizeX * Math.sin(angle)) + Math.abs(iCellSizeY * Math.cos(angle));
		}
	} //- class GridParameters

	/*--- class variables ---*/
	
	private double iLeft;
	private double iTop = 0;
	private double iWidth;
	private double iHeight;
	private String iName;
	private boolean iClipBleed;
	// SNRCell generation
	private Vector<SNRCell> iCells;
	private boolean iResolved;
	
	/**
	 * Constructor.
	 */
	PreviewGrid()
	{
		iLeft = 0;
		iHeight = 0;
		iWidth = 0;
		iClipBleed = false;
		iCells = new Vector<SNRCell>();
		iResolved = false;
	}
	
	/**
	 * @param aLeft left position
	 * @param aTop top position
	 */
	public void setPosition(double aLeft, double aTop)
	{
		iLeft = aLeft;
		iTop = aTop;
	}
	
	/**
	 * @param aResolved new value for resolved flag
	 */
	public void setResolved(boolean aResolved)
	{
		iResolved = aResolved;
	}
	
	/**
	 * @return resolved flag
	 */
	public boolean getResolved()
	{
		return iResolved;
	}
	
	/**
	 * @return the 'left' (in layout units)
	 */
	public double getLeft()
	{
		return iLeft;
	}
	
	/**
	 * @return the 'top' (in layout units)
	 */
	public double getTop()
	{
		return iTop;
	}
	
	/**
	 * @return the 'width' (in layout units)
	 */
	public double getWidth()
	{
		return iWidth;
	}
	
	/**
	 * @return the 'height' (in layout units)
	 */
	public double getHeight()
	{
		return iHeight;
	}
	
	/**
	 * Set the name for the grid.
	 * @param aName new name
	 */
	public void setName(String aName)
	{
		iName = aName;
	}
	
	/**
	 * Get the name of the grid.
	 * @return current name
	 */
	public String getName()
	{
		return iName;
	}
	
	/**
	 * @param aClipBleed new state of 'clip content to bleed' flag
	 */
	public void setClipBleed(boolean aClipBleed)
	{
		iClipBleed = aClipBleed;
	}
	
	/**
	 * @return current state of 'clip content to bleed' flag
	 */
	public boolean getClipBleed()
	{
		return iClipBleed;
	}
	
	/**
	 * Remove all generated SNRCell instances.
	 */
	public void clear()
	{
		iCells.clear();
	}

	/**
	 * @return count of the generated SNRCells
	 */
	public int getCellCount()
	{
		return iCells.size();
	}
	
	/**
	 * @return the requested SNRCell instance
	 */
	public SNRCell getCellAt(int aIndex)
	{
		return iCells.get(aIndex);
	}
	
	/** 
	 * Call this method to resolve the grid into SNRCells based on the given parameters.
	 * Existing SNRCells are removed.
	 */
	public void generateCells(GridParameters aParams)
	{
		// The order matters. Size is measured after staggering, and partial cells are added
		// afterwards so they fill up to that size without changing it.
		iCells.clear();
		makeSimpleGridLayout(aParams);
		applyStaggerOnGridLayout(aParams);
		computeSize();
		applyPartialLabelStaggerOnGridLayout(aParams);
	}
	
	/*--- private methods ---*/
	
	/**
	 * This method generates the regular set of SNRCell instances based on the parameters.
	 */
	private void makeSimpleGridLayout(GridParameters aParams)
	{
		double lBBGapSizeX = aParams.getActualCellSizeX();
		double lBBGapSizeY = aParams.getActualCellSizeY();
		// Generate default cells
		for(int c = 0; c < aParams.iGridSizeX; c++) 
		{
			for(int r = 0; r < aParams.iGridSizeY; r++)
			{
				// Cells are stored column by column, so a cell's index is column * iGridSizeY +
				// row. The pitch is bounding box plus gap: a 100-wide box with gap 5 puts column 2
				// at 210. A grid size of zero gives no cells.
				double lLeft = c * (lBBGapSizeX + aParams.iGapSizeX);
				double lTop = r * (lBBGapSizeY + aParams.iGapSizeY);
				boolean lHeadTurn = computeHeadTurn(aParams, c, r);
				iCells.add(new SNRCell(c, r, lLeft, lTop, lBBGapSizeX, lBBGapSizeY, aParams.iCellSizeX, aParams.iCellSizeY, aParams.iCellRotation, lHeadTurn));
			}
		}
	}
	
	/**
	 * @param aC column number
	 * @param aR row number
	 * @return whether image in the given column / row is head turned (flipped)
	 */
	private boolean computeHeadTurn(GridParameters aParams, int aC, int aR)
	{
		boolean lHeadTurn = false;
		// Each enabled flag flips odd columns or odd rows, so a cell odd in both is flipped twice
		// and stays upright. Negative indices keep the pattern, since -1 & 1 is 1.
		if((aParams.iHeadTurns & GridParameters.sHeadTurnsColumn) > 0 && (aC & 1) > 0)
			lHeadTurn = !lHeadTurn;
		if((aParams.iHeadTurns & GridParameters.sHeadTurnsRow) > 0 && (aR & 1) > 0)
			lHeadTurn = !lHeadTurn;
		return lHeadTurn;
	}

	/**
	 * This method shift cells (== implementation of stagger).
	 */
	private void applyStaggerOnGridLayout(GridParameters aParams)
	{
		if(aParams.iStaggerMode == 0)  // 0 = no stagger implementation
			return;
		// With a repeat of 1, every line index modulo 1 is 0, so nothing would move.
		if(aParams.iStaggerRepeat == 1)  // zero offset
			return;
		double lOffset;
		if(aParams.iStaggerOffsetRel)
		{
			// A relative offset is a percentage of the bounding box along the shifted axis: 50
			// with a 100-wide box gives 50 units.
			if(aParams.iStaggerMode == 1)
				lOffset = aParams.iStaggerOffset / 100.0 * aParams.getActualCellSizeX();
			else
				lOffset = aParams.iStaggerOffset / 100.0 * aParams.getActualCellSizeY();
		}
		else 
			lOffset = aParams.iStaggerOffset;

		// Horizontal stagger shifts rows sideways, so the repeat is capped by the row count;
		// vertical stagger shifts columns down, capped by the column count. A repeat of 0 or less
		// leaves lRepeat not positive, and each line then shifts by its full index.
		int lRepeat = aParams.iStaggerMode == 1 ? aParams.iGridSizeY : aParams.iGridSizeX;
		lRepeat = Math.min(aParams.iStaggerRepeat, lRepeat);

		// Shift everything so that negative offsets do not move cells before the origin
		double lMinOffset = Math.max(0, lOffset * (1 - lRepeat));

		// Example: offset -10 with repeat 3 shifts the lines by 0, -10 and -20, and lMinOffset of
		// 20 moves them to 20, 10 and 0.
		for(SNRCell lCell : iCells)
		{
			if(aParams.iStaggerMode == 1)
			{
				int lEffectiveLine = (lRepeat > 0) ? lCell.iRow % lRepeat : lCell.iRow;
				lCell.iLeft += lEffectiveLine * lOffset + lMinOffset;
			}
			else
			{
				int lEffectiveLine = (lRepeat > 0) ? lCell.iColumn % lRepeat : lCell.iColumn;
				lCell.iTop += lEffectiveLine * lOffset + lMinOffset;
			}
		}
	}

	/**
	 * This method updated the iWidth and iHeight attributes.
	 */
	private void computeSize()
	{
		// The extent runs from the origin to the furthest right and bottom cell edges. With no
		// cells it stays 0 x 0.
		iHeight = 0;
		iWidth = 0;
		for(SNRCell lCell : iCells)
		{
			double lCoord = lCell.iLeft + lCell.iWidth;
			if(lCoord > iWidth)
				iWidth = lCoord;
			lCoord = lCell.iTop + lCell.iHeight;
			if(lCoord > iHeight)
				iHeight = lCoord;
		}
	}

	/**
	 * This method clones cells to fill border parts (== implementation of partial labels).
	 */
	private void applyPartialLabelStaggerOnGridLayout(GridParameters aParams)
	{
		// Only when partial labels are requested
		if(!aParams.iStaggerPartial)
			return;
		// only when mode is one of the stagger options
		if(aParams.iStaggerMode == 0)  // 0 means stagger is set to none
			return;
		
		double lBBGapSizeX = aParams.getActualCellSizeX();
		double lBBGapSizeY = aParams.getActualCellSizeY();
		// Only the cells present before this loop are visited, so cells appended here are not
		// extended again.
		int lSize = iCells.size();
		for(int i = 0; i < lSize; i++)
		{
			SNRCell lCell = iCells.get(i);
			int lRow = lCell.iRow;
			int lColumn = lCell.iColumn;
			// Horizontal stagger fills the row ends at left and right, and vertical stagger fills
			// the column ends at top and bottom. In a one-column or one-row grid, the same cell
			// runs both branches.
			if(aParams.iStaggerMode == 1)
			{
				double lLeftPos;
				boolean lHeadTurn;
				int j;
				double lTopPos = lCell.iTop;
				// first column
				if(lColumn == 0)
				{
					// create a partial left of the existing place
					j = 1; 
					// Cells are added one pitch at a time toward the origin while more than one
					// gap of room remains. The last one may start below 0. Example: left 30, gap 5
					// and box 100 add one cell at -75.
					lLeftPos = lCell.iLeft;
					// gap x is needed to fill the left side of the page
					while(lLeftPos > aParams.iGapSizeX)  // prevent to negative numbers for offset
					{
						lLeftPos -= lBBGapSizeX + aParams.iGapSizeX;
						// Continuing the column index past the grid keeps the head-turn pattern.
						lHeadTurn = computeHeadTurn(aParams, -j, lRow);
						iCells.add(new SNRCell(-j, lRow, lLeftPos, lTopPos, lBBGapSizeX, lBBGapSizeY, aParams.iCellSizeX, aParams.iCellSizeY, aParams.iCellRotation, lHeadTurn));
						j++;
					}
				}
				// last column
				if(lColumn == aParams.iGridSizeX - 1)
				{
					// create a partial right of the existing place
					j = aParams.iGridSizeX;
					// Continues rightward while the next cell's left edge still falls inside
					// iWidth; that cell may reach past it.
					lLeftPos = lCell.iLeft;
					// gap x is needed to fill the right side of the page
					while(lLeftPos + lBBGapSizeX + aParams.iGapSizeX < iWidth)
					{
						lLeftPos += lBBGapSizeX + aParams.iGapSizeX;
						lHeadTurn = computeHeadTurn(aParams, j, lRow);
						iCells.add(new SNRCell(j, lRow, lLeftPos, lTopPos, lBBGapSizeX, lBBGapSizeY, aParams.iCellSizeX, aParams.iCellSizeY, aParams.iCellRotation, lHeadTurn));
						j++;
					}
				}
			}
			else
			{
				double lLeftPos = lCell.iLeft;
				double lTopPos;
				int j;
				boolean lHeadTurn;
				// first row
				if(lRow == 0)
				{
					// create a partial at the top of the existing place
					j = 1;
					lTopPos = lCell.iTop;
					// gap y is needed to fill the top side of the page
					while(lTopPos > aParams.iGapSizeY)
					{
						lTopPos -= lBBGapSizeY + aParams.iGapSizeY;
						lHeadTurn = computeHeadTurn(aParams, lColumn, -j);
						iCells.add(new SNRCell(lColumn, -j, lLeftPos, lTopPos, lBBGapSizeX, lBBGapSizeY, aParams.iCellSizeX, aParams.iCellSizeY, aParams.iCellRotation, lHeadTurn));
						j++;
					}
				}
				// last row
				if(lRow == aParams.iGridSizeY - 1)
				{
					// create a partial at the bottom of the existing place
					j = aParams.iGridSizeY;
					lTopPos = lCell.iTop;
					// gap y is needed to fill the bottom side of the page 
					while(lTopPos + lBBGapSizeY + aParams.iGapSizeY < iHeight)
					{
						lTopPos += lBBGapSizeY + aParams.iGapSizeY;
						lHeadTurn = computeHeadTurn(aParams, lColumn, j);
						iCells.add(new SNRCell(lColumn, j, lLeftPos, lTopPos, lBBGapSizeX, lBBGapSizeY, aParams.iCellSizeX, aParams.iCellSizeY, aParams.iCellRotation, lHeadTurn));
						j++;
					}
				}
			}
		}
	}
	
}  //- class PreviewGrid
