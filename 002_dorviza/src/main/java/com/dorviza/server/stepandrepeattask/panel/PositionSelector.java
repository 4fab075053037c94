package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;

/**
 * Lets the user pick where an object sits relative to a reference rectangle. iHPos and iVPos each
 * run from -4 to 4. A value is three times the reference anchor (-1 left/top, 0 middle, 1
 * right/bottom) plus the object's side of that anchor. So -4, -1 and 2 put the object before the
 * anchor, -3, 0 and 3 centre it on the anchor, and -2, 1 and 4 put it after.
 */
public class PositionSelector extends JPanel
{
	private static final long serialVersionUID = 1L;
	public enum ObjectAppearance
	{
		PlaceOnce,
		PlaceOn4Sides,
		PlaceOnHorOppositeSide,
		PlaceOnVerOppositeSide
	};
	public enum SelectionRestriction 
	{ 
		NoRestriction,
		LeftColumn,
		RightColumn,
		TopRow,
		BottomRow,
		Inner9
	};

	// Colors
	private static final Color COLOR_GRAY227 = new Color(227, 227, 227);
	private static final Color COLOR_GRAY146 = new Color(146, 146, 146);
	private static final Color COLOR_GRAY128 = new Color(128, 128, 128);
	private static final Color COLOR_LIGHT_BLUE = new Color(80, 102, 255);
	// Position maps
	private static final char[] sHPosMapObj = "rmlrmlrml".toCharArray();
	private static final char[] sHPosMapRef = "lllmmmrrr".toCharArray();
	private static final char[] sVPosMapObj = "bmtbmtbmt".toCharArray();
	private static final char[] sVPosMapRef = "tttmmmbbb".toCharArray();
	// Input data
	private TGF_IOptions iModel;
	private String iOption;
	private int iHPos = 0;
	private int iVPos = 0;
	private ObjectAppearance iObjectAppearance = ObjectAppearance.PlaceOnce;
	private SelectionRestriction iSelectionRestriction = SelectionRestriction.NoRestriction;
	private boolean iShowInnerOnly = false;
	// Derived
	private int iLastWidth = -1;
	private int iLastHeight = -1;
	private int iObjWidth;
	private int iObjHeight;
	private Rectangle iRefRect = new Rectangle();
	private int iLabelBaseline = -1;
	
	/**
	 * Constructor.
	 */
	public PositionSelector(TGF_IOptions aModel, String aOption)
	{
		iModel = aModel;
		iOption = aOption;
		setOpaque(true);
		setMinimumSize(new Dimension(61, 61));
		setPreferredSize(new Dimension(61, 61));
		// Determine point where baseline is located; should be as close as possible as the reference rectangle.
		JLabel l = new JLabel(" ");
		Dimension lPref = l.getPreferredSize();
		iLabelBaseline = l.getBaseline(lPref.width, lPref.height);
		// Add mouse listeners
		MouseListener lML = new MouseListener();
		addMouseListener(lML);
		addMouseMotionListener(lML);
	}
	
	/**
	 * Update display.
	 */
	public void update()
	{
		// Without a model or an option key the panel neither reads nor writes.
		if(iModel == null || iOption == null)
			return;
		Object lRelType = iModel.getOption(iOption);
		if(lRelType == null)
		{
			// A missing option is defaulted and stored back, so the model holds a value even if
			// save is never called.
			lRelType = "tl2tl";
			iModel.setOption(iOption, lRelType);
		}
		setRelType(String.valueOf(lRelType));
	}
	
	/**
	 * Save changes to settings/options.
	 */
	public void save()
	{
		if(iModel == null || iOption == null)
			return;
		String lRelType = getRelType();
		iModel.setOption(iOption, lRelType);
	}
	
	/**
	 * Configure selector using the parameter as serialized position
	 * @param aRelType
	 */
	public void setRelType(String aRelType)
	{
		int lHPos = 0;
		int lVPos = 0;
		// A null string or one not exactly five characters long selects the centre (0, 0).
		// Character 2 is never read, and unrecognised letters count as middle.
		if(aRelType != null && aRelType.length() == 5)
		{
			char[] s = aRelType.toCharArray();
			// An object edge letter adds or subtracts 1, and the reference letter below adds or
			// subtracts 3.
			if(s[0] == 't' || s[0] == 'T')
				lVPos = 1;
			else if(s[0] == 'b' || s[0] == 'B')
				lVPos = -1;
			if(s[1] == 'l' || s[1] == 'L')
				lHPos = 1;
			else if(s[1] == 'r' || s[1] == 'R')
				lHPos = -1;
			if(s[3] == 't' || s[3] == 'T')
				lVPos -= 3;
			else if(s[3] == 'b' || s[3] == 'B')
				lVPos += 3;
			if(s[4] == 'l' || s[4] == 'L')
				lHPos -= 3;
			else if(s[4] == 'r' || s[4] == 'R')
				lHPos += 3;
		}
		setPosition(lHPos, lVPos);
	}
	
	/**
	 * @return serialized position representation for the current position selection
	 */
	public String getRelType()
	{
		StringBuilder b = new StringBuilder(5);
		// This throws if a position is outside -4..4. setRelType and doMouseMove only produce that
		// range.
		b.append(sVPosMapObj[iVPos + 4]).append(sHPosMapObj[iHPos + 4]);
		b.append('2');
		b.append(sVPosMapRef[iVPos + 4]).append(sHPosMapRef[iHPos + 4]);
		return b.toString();
	}
	
	/**
	 * @param aObjectAppearance how additional copies of the object are shown around the reference rectangle.
	 */
	public void setObjectAppearance(ObjectAppearance aObjectAppearance)
	{
		iObjectAppearance = aObjectAppearance;
	}
	
	/**
	 * @param aSelRestriction restriction on the positions that can be selected.
	 */
	public void setSelectionRestriction(SelectionRestriction aSelRestriction)
	{
		iSelectionRestriction = aSelRestriction;
	}
	
	/**
	 * @param aShowInnerOnly if true, the reference rectangle fills nearly the whole component.
	 */
	public void setShowInnerOnly(boolean aShowInnerOnly)
	{
		iShowInnerOnly = aShowInnerOnly;
		// Forces updateSize to run at the next paint, because the component size alone has not
		// changed.
		iLastWidth = -1;
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getBaseline(int, int)
	 */
	public int getBaseline(int aWidth, int aHeight)
	{
		// The baseline of a one-space label, moved down by the border's top inset, lets baseline
		// layouts line this panel up with labels. It ignores the given size, matching
		// CONSTANT_ASCENT.
		Border lBorder = getBorder();
		if(lBorder != null)
	        return iLabelBaseline + lBorder.getBorderInsets(this).top;
		else
			return iLabelBaseline;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getBaselineResizeBehavior()
	 */
	public Component.BaselineResizeBehavior getBaselineResizeBehavior()
	{
		return Component.BaselineResizeBehavior.CONSTANT_ASCENT;
	}
	
	/*--- private methods ---*/

	/**
	 * @param aHPos new or currently selected horizontal position
	 * @param aVPos new or currently selected vertical position
	 */
	private void setPosition(int aHPos, int aVPos)
	{
		if(aHPos != iHPos || aVPos != iVPos)
		{
			iHPos = aHPos;
			iVPos = aVPos;
			// Repaints only on an actual change, so dragging within one position draws nothing
			// new.
			repaint();
		}
	}
	
	/**
	 * @param aWidth current width
	 * @param aHeight current height
	 * @return true if width or height has been changed since last paint
	 */
	private boolean isSizeChanged(int aWidth, int aHeight)
	{
		return aWidth != iLastWidth || aHeight != iLastHeight;
	}

	/**
	 * Called when width or height has been changed to re-compute the rectangle sizes and placements.
	 */
	private void updateSize(int aWidth, int aHeight)
	{
		iLastWidth = aWidth;
		iLastHeight = aHeight;
		// Compute new size for reference rectangle (round down to even, then + 1 to get an odd size)
		int lRefWidth;
		int lRefHeight;
		if(iShowInnerOnly)
		{
			lRefWidth = ((aWidth - 7) & ~1) + 1;
			lRefHeight = ((aHeight - 7) & ~1) + 1;
		}
		else
		{
			// Odd sizes give a single centre pixel. Example: width 61 gives 31 here (61 / 2 = 30,
			// already even, + 1) or 55 above. The object is then 31 * 4 / 10 = 12, giving 13 wide,
			// and the rectangle starts at (61 - 31) / 2 = 15, so its middle pixel 30 is the
			// component's middle.
			lRefWidth = ((aWidth / 2) & ~1) + 1;
			lRefHeight = ((aHeight / 2) & ~1) + 1;
		}
		// Object is 40% of reference size, forced to an odd size, i.e. ...7, 9, 11...
		iObjWidth = ((lRefWidth * 4 / 10) & ~1) + 1;
		iObjHeight = ((lRefHeight * 4 / 10) & ~1) + 1;
		iRefRect.setSize(lRefWidth, lRefHeight);
		iRefRect.setLocation((aWidth - lRefWidth) / 2, (aHeight - lRefHeight) / 2);
	}
	/**
	 * @param aHPos horizontal position
	 * @param aVPos vertical position
	 * @return anchor point on the reference rectangle for the given position
	 */
	private Point getCross(int aHPos, int aVPos)
	{
		// Pick left, middle or right (top, middle or bottom) of the reference rectangle
		int lX;
		// Positions -4..-2 use the left (top) edge, 2..4 the right (bottom) edge and -1..1 the
		// middle. width - 1 is the last pixel inside, and width / 2 is the exact middle because
		// the width is odd.
		if(aHPos < -1)
			lX = iRefRect.x;
		else if(aHPos > 1)
			lX = iRefRect.x + iRefRect.width - 1;
		else
			lX = iRefRect.x + iRefRect.width / 2;
		int lY;
		if(aVPos < -1)
			lY = iRefRect.y;
		else if(aVPos > 1)
			lY = iRefRect.y + iRefRect.height - 1;
		else
			lY = iRefRect.y + iRefRect.height / 2;
		return new Point(lX, lY);
	}

	/**
	 * @param aHPos horizontal position
	 * @param aVPos vertical position
	 * @return object rectangle for the given position
	 */
	private Rectangle getObjRect(int aHPos, int aVPos)
	{
		// The + 1 and the (width - 1) / 2 keep the anchor pixel inside the object. A 13-wide
		// object placed before the anchor ends on it, and a centred one leaves 6 pixels on each
		// side.
		Point sHead = getCross(aHPos, aVPos);
		Rectangle lObjRect = new Rectangle(0, 0, iObjWidth, iObjHeight);
		// Set X-pos according to given position
		if(aHPos == -4 || aHPos == -1 || aHPos == 2)
		{
			// To left
			lObjRect.x = sHead.x - lObjRect.width + 1;
		}
		if(aHPos == -3 || aHPos == 0 || aHPos == 3)
		{
			// To center
			lObjRect.x = sHead.x - (lObjRect.width - 1) / 2;
		}
		if(aHPos == -2 || aHPos == 1 || aHPos == 4)
		{
			// To right
			lObjRect.x = sHead.x;
		}
		// Set Y-pos according to given position
		if(aVPos == -4 || aVPos == -1 || aVPos == 2)
		{
			// To top
			lObjRect.y = sHead.y - lObjRect.height + 1;
		}
		if(aVPos == -3 || aVPos == 0 || aVPos == 3)
		{
			// To middle
			lObjRect.y = sHead.y - (lObjRect.height - 1) / 2;
		}
		if(aVPos == -2 || aVPos == 1 || aVPos == 4)
		{
			// To bottom
			lObjRect.y = sHead.y;
		}
		return lObjRect;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics aC)
	{
		int lWidth = this.getWidth();
		int lHeight = this.getHeight();
		if(isSizeChanged(lWidth, lHeight))
		{
			updateSize(lWidth, lHeight);
		}
		// Get colors
		Color lLineColor;
		Color lRefColor;
		Color lObjColor;
		Color lObj3DColor;
		if(isEnabled())
		{
			lLineColor = COLOR_GRAY227;
			lRefColor = COLOR_GRAY146;
			lObjColor = COLOR_LIGHT_BLUE;
			lObj3DColor = COLOR_GRAY227;
		}
		else
		{
			lLineColor = COLOR_GRAY227;
			lRefColor = COLOR_GRAY146;
			lObjColor = COLOR_GRAY128;
			lObj3DColor = COLOR_GRAY128;
		}
		aC.setColor(Color.WHITE);
		aC.fillRect(0, 0, lWidth, lHeight);
		// Draw cross hair
		aC.setColor(lLineColor);
		Point sHead = getCross(iHPos, iVPos);
		aC.drawLine(0, sHead.y, lWidth - 1, sHead.y);
		aC.drawLine(sHead.x, 0, sHead.x, lHeight - 1);
		// Draw reference rectangle
		aC.setColor(lRefColor);
		drawRect(aC, iRefRect);
		// If multiple objects are shown, draw them at offset positions.
		if(iObjectAppearance != ObjectAppearance.PlaceOnce)
		{
			// The copies are drawn first so the main object, drawn last, lies over them.
			aC.setColor(lObj3DColor);
			if(iObjectAppearance == ObjectAppearance.PlaceOn4Sides)
			{
				// Draw Three objects
				draw2Rect(aC, getObjRect(-iHPos, -iVPos));
				// Together with (-h, -v), these are the position turned a quarter turn each way,
				// one object per side. Negating and swapping keep the values in -4..4.
				draw2Rect(aC, getObjRect(iVPos, -iHPos));
				draw2Rect(aC, getObjRect(-iVPos, iHPos));
			}
			else if(iObjectAppearance == ObjectAppearance.PlaceOnHorOppositeSide)
				draw2Rect(aC, getObjRect(-iHPos, iVPos));
			else
				draw2Rect(aC, getObjRect(iHPos, -iVPos));
		}
		// Draw the main object
		aC.setColor(lObjColor);
		draw2Rect(aC, getObjRect(iHPos, iVPos));
	}
	
	/**
	 * Draw one line rectangle.
	 */
	private void drawRect(Graphics aC, Rectangle aR)
	{
		// Graphics.drawRect covers width + 1 by height + 1 pixels, hence the - 1.
		aC.drawRect(aR.x, aR.y, aR.width - 1, aR.height - 1);
	}
	
	/**
	 * Draw two line rectangle.
	 * aC - Graphics context
	 * aR - Rectangle
	 */
	private void draw2Rect(Graphics aC, Rectangle aR)
	{
		aC.drawRect(aR.x, aR.y, aR.width - 1, aR.height - 1);
		// The inner outline is inset by one pixel on every side, hence - 3.
		aC.drawRect(aR.x + 1, aR.y + 1, aR.width - 3, aR.height - 3);
	}
	
	/**
	 * Update selected position based on new mouse position.
	 */
	private void doMouseMove(MouseEvent aEvt)
	{
		// Subtracting half the object size makes the comparison with object top-left corners pick
		// the object whose centre is nearest the pointer.
		int lOX = aEvt.getX() - iObjWidth / 2;
		int lOY = aEvt.getY() - iObjHeight / 2;
		// Find the position whose object left-top corner is closest to the mouse, separately for X and Y.
		int lClosestX = 0;
		int lDistX = 9999999;
		int lClosestY = 0;
		int lDistY = 9999999;
		for(int i = -4; i <= 4; i++)
		{
			// An object's X depends only on the horizontal position and its Y only on the vertical
			// one, so one call per i serves both axes. The strict < keeps the lower position on a
			// tie.
			Rectangle lRect = getObjRect(i, i);
			int lDX = Math.abs(lRect.x - lOX);
			if(lDX < lDistX)
			{
				lClosestX = i;
				lDistX = lDX;
			}
			int lDY = Math.abs(lRect.y - lOY);
			if(lDY < lDistY)
			{
				lClosestY = i;
				lDistY = lDY;
			}
		}
		switch(iSelectionRestriction)
		{
		case NoRestriction:
			break;
		case LeftColumn:
			// Column and row restrictions pin one axis to its outermost position and leave the
			// other free.
			lClosestX = -4;
			break;
		case RightColumn:
			lClosestX = 4;
			break;
		case TopRow:
			lClosestY = -4;
			break;
		case BottomRow:
			lClosestY = 4;
			break;
		case Inner9:
			// Snaps to -2, 0 or 2, the positions where the object lies inside the reference
			// rectangle, against an edge or centred.
			lClosestX = lClosestX < -1 ? -2 : (lClosestX > 1 ? 2 : 0);
			lClosestY = lClosestY < -1 ? -2 : (lClosestY > 1 ? 2 : 0);
			break;
		}
		setPosition(lClosestX, lClosestY);
	}
	
	/*--- private classes ---*/
	
	/**
	 * MouseListener
	 */
	private class MouseListener extends MouseInputAdapter
	{
		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
		 */
		public void mousePressed(MouseEvent aEvt)
		{
			// A disabled panel ignores the mouse.
			if(isEnabled())
				doMouseMove(aEvt);
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
		 */
		public void mouseDragged(MouseEvent aEvt)
		{
			if(isEnabled())
				doMouseMove(aEvt);
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
		 */
		public void mouseReleased(MouseEvent aEvt)
		{
			if(isEnabled())
			{
				// Press and drag only move the selection; release also writes it to the model.
				doMouseMove(aEvt);
				save();
			}
		}
	}

}
