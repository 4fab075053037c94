package com.dorviza.print.fasttrack.client.plugins.baseview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.LineBorder;

/**
 * <p/>
 * BV_LineBorder is a class for a border that allows multiple colors to be defined on a BV_LineBorder instance.
 * <p/>
 * <p/>
 * This comes in very handy for multiple-colored drawing programs or design programs.
 * <p/>
 * <p/>
 * The default behaviour of BV_LineBorder instances is exactly as LineBorder is.
 */
public class BV_LineBorder extends LineBorder {
    // -------- PROPERTIES --------------------------------------------------------------
    // internal used for roundcorners and a possible gradient in the border
    protected Color[] iLineColors;
    /**
     * Arc size in pixels for rounded corners; only used while getRoundedCorners() is true.
     */
    protected int iRoundWidth;
    /**
     * While null, the area outside the rounded corners is not filled.
     */
    protected Color iParentColor = null;
    protected boolean iTopLine = true;
    protected boolean iLeftLine = true;
    protected boolean iBottomLine = true;
    protected boolean iRightLine = true;
    /**
     * When true, getBorderInsets returns zero on every side.
     */
    protected boolean iDrawOver = false;

    // -------- CONSTANTS ---------------------------------------------------------------
    // used for the inverted FillArc routine
    public static final int ANCHOR_LEFT = 0;
    /**
     * Side towards which FillArcInv shrinks its bounding box.
     */
    public static final int ANCHOR_RIGHT = 1;
    public static final int ANCHOR_TOP = 2;
    public static final int ANCHOR_BOTTOM = 3;

    // -------- C L A S S   M E T H O D S -----------------------------------------------
    /**
     * Creates a BV_LineBorder with the specified Color and a border thickness of 1 pixel.
     *
     * @param aColor This is the color for the line when drawing the border
     */
    public BV_LineBorder(Color aColor) {
        this(aColor, 1, 0);
    }

    /**
     * Creates a BV_LineBorder with the specified Color and the specified border thickness.
     *
     * @param aColor     This is the color for the line when drawing the border
     * @param aThickness This is the border thickness
     */
    public BV_LineBorder(Color aColor, int aThickness) {
        this(aColor, aThickness, 0);
    }

    /**
     * Creates a BV_LineBorder with the specified Color and border thickness, using the thickness as round width.
     *
     * @param aColor       This is the color for the line when drawing the border
     * @param aThickness   This is the border thickness
     * @param aRoundCorner Not used; the thickness is always taken as round width
     */
    public BV_LineBorder(Color aColor, int aThickness, boolean aRoundCorner) {
        // aRoundCorner has no effect; the thickness becomes the round width, so a thickness of 0
        // gives square corners.
        this(aColor, aThickness, aThickness);
    }

    /**
     * Creates a BV_LineBorder with the specified Color, border thickness and a round corner width of
     * aRoundWidth in pixels (at least the thickness when rounded).
     *
     * @param aColor      This is the color for the line when drawing the border
     * @param aThickness  This is the border thickness
     * @param aRoundWidth Accepts a aRoundWidth width in pixels
     */
    public BV_LineBorder(Color aColor, int aThickness, int aRoundWidth) {
        // Corners are rounded exactly when aRoundWidth is positive.
        super(aColor, aThickness, aRoundWidth > 0);
        iLineColors = new Color[1];
        iLineColors[0] = aColor;
        // A positive round width is raised to at least the thickness: thickness 3 and width 2
        // gives 3, thickness 2 and width 5 keeps 5; zero or negative values stay as passed.
        iRoundWidth = (aRoundWidth > 0 && aThickness > aRoundWidth ? aThickness : aRoundWidth);
    }

    /**
     * Creates a BV_LineBorder with an array of Colors instead of 1 color. This comes in very handy for multiple-color
     * drawing programs and design programs.
     *
     * @param aColors This is the color array for the line when drawing the border
     */
    public BV_LineBorder(Color[] aColors, int aThickness, int aRoundWidth) {
        // BLACK only satisfies the base constructor; lineColor is replaced below with the first
        // array color.
        super(Color.BLACK, aThickness, aRoundWidth > 0);

        // defaults
        Color[] lColorCodes = aColors;

        // A null or empty array falls back to a single black color, so iLineColors always has at
        // least one entry.
        if (lColorCodes == null || lColorCodes.length == 0) {
            iLineColors = new Color[1];
            iLineColors[0] = Color.BLACK;
        } else {
            iLineColors = new Color[lColorCodes.length];
            // Copied, so later changes to the caller's array do not reach the border.
            System.arraycopy(lColorCodes, 0, iLineColors, 0, lColorCodes.length);
        }
        // The inherited lineColor is set to the first color so LineBorder.getLineColor agrees with
        // getLineColor(0).
        lineColor = iLineColors[0];
        iRoundWidth = (aRoundWidth > 0 && aThickness > aRoundWidth ? aThickness : aRoundWidth);
    }

    /**
     * Fills an inverted arc
     */
    private void FillArcInv(Graphics g, int x, int y, int w, int h, int a1, int a2) {
        // Draws the arc repeatedly while shrinking its box towards one side, filling the area
        // between the arc and the corner. The start angle picks the side: 90 shrinks the height
        // with the top fixed, 180 shrinks the width with the left fixed, 270 moves the top down, 0
        // moves the left edge right.
        int lDirection;

        // goto the correct position in the list and set direction
        if (a1 > 45 && a1 <= 135) {
            lDirection = ANCHOR_BOTTOM;
        } else if (a1 > 135 && a1 <= 225) {
            lDirection = ANCHOR_LEFT;
        } else if (a1 > 225 && a1 <= 315) {
            lDirection = ANCHOR_TOP;
        } else {
            lDirection = ANCHOR_RIGHT;
        }

        // Stops once width or height drops below zero; for a square box of size r this draws r + 1
        // arcs.
        while (w >= 0 && h >= 0) {
            g.drawArc(x, y, w, h, a1, a2);

            switch (lDirection) {
                // Falls through: ANCHOR_TOP moves the top edge down and then shrinks the height
                // like ANCHOR_BOTTOM; ANCHOR_RIGHT does the same with x and the width.
                case ANCHOR_TOP:
                    y++;
                case ANCHOR_BOTTOM:
                    h--;    // this makes w and h ur effective limit
                    break;
                case ANCHOR_RIGHT:
                    x++;
                case ANCHOR_LEFT:
                    w--;    // same as above
                    break;
                // Never reached, since lDirection is always one of the four anchors.
                default:
                    return;
            }
        }

    }

    @Override
    public void paintBorder(Component aParent, Graphics aGraphics, int aX, int aY, int aWidth, int aHeight) {
        Color lOldColor = aGraphics.getColor();

        // square corners and a single color: draw each side separately
        if (getRoundedCorners() == false && iLineColors.length == 1) {
            // Only this path honours the per-side flags; rounded or multi-colored borders always
            // draw all four sides.
            aGraphics.setColor(iLineColors[0]);
            for (int i = 0; i < thickness; i++) {
                // top line
                if (iTopLine) {
                    // Row i counts inward from each edge: thickness 2 draws top rows aY and aY+1
                    // and bottom rows aY+aHeight-1 and aY+aHeight-2.
                    aGraphics.drawLine(aX, aY + i, aX + aWidth - 1, aY + i);
                }

                // left side
                if (iLeftLine) {
                    aGraphics.drawLine(aX + i, aY, aX + i, aY + aHeight - 1);
                }

                // bottom line
                if (iBottomLine) {
                    aGraphics.drawLine(aX, aY - i + aHeight - 1, aX + aWidth - 1, aY - i + aHeight - 1);
                }

                // right side
                if (iRightLine) {
                    aGraphics.drawLine(aX - i + aWidth - 1, aY, aX - i + aWidth - 1, aY + aHeight - 1);
                }
            }

            aGraphics.setColor(lOldColor);
            return;
        }

        // iColorCount can vary
        int lColorCount = iLineColors.length;

        // first step : fill round corners ( if any )
        if (getRoundedCorners() && iParentColor != null) {
            // The corners are filled before the lines, so the lines are drawn over the fill.
            aGraphics.setColor(iParentColor);

            // northwest
            int lRoundDelta = iRoundWidth;
            // Each corner gets a 90 degree arc starting at its own angle; the boxes on the right
            // and bottom are placed so their far edge lies on the last pixel (aX+aWidth-1,
            // aY+aHeight-1).
            FillArcInv(aGraphics, aX, aY, lRoundDelta, lRoundDelta, 90, 90);
            // southwest
            FillArcInv(aGraphics, aX, aY + aHeight - iRoundWidth - 1, lRoundDelta,
                    lRoundDelta, 180, 90);
            // southeast
            FillArcInv(aGraphics, aX + aWidth - iRoundWidth - 1, aY + aHeight - iRoundWidth - 1,
                    lRoundDelta, lRoundDelta, 270, 90);
            // northeast
            FillArcInv(aGraphics, aX + aWidth - iRoundWidth - 1, aY, lRoundDelta, lRoundDelta, 0, 90);
        }

        // draw line colors
        for (int i = 0; i < thickness; i++) {
            // Colors cycle per ring from the outside in: two colors with thickness 3 give color 0,
            // color 1, color 0.
            aGraphics.setColor(iLineColors[i % lColorCount]);
            if (getRoundedCorners() == false) {
                // Ring i is inset by i on every side, so its width and height shrink by 2*i.
                aGraphics.drawRect(aX + i, aY + i, aWidth - (2 * i) - 1, aHeight - (2 * i) - 1);
            } else {
                aGraphics.drawRoundRect(aX + i, aY + i, aWidth - (2 * i) - 1, aHeight - (2 * i) - 1,
                        iRoundWidth, iRoundWidth);
            }
        }

        aGraphics.setColor(lOldColor);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // A new Insets object is returned on each call, so callers may change it.
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // get Insets from base class
        super.getBorderInsets(c, insets);

        // The base call has set every side to the thickness; a hidden side gets zero so content
        // can use that space, and iDrawOver zeroes all four.
        if (iDrawOver == true || iTopLine == false) {
            insets.top = 0;
        }
        if (iDrawOver == true || iLeftLine == false) {
            insets.left = 0;
        }
        if (iDrawOver == true || iBottomLine == false) {
            insets.bottom = 0;
        }
        if (iDrawOver == true || iRightLine == false) {
            insets.right = 0;
        }

        return insets;
    }

    /**
     * Answer the border insets
     */
    public Insets getBorderInsets() {
        return getBorderInsets(null);
    }

    /**
     * Answer color at index specified
     *
     * @param aIndex color index
     * @return color at specified index
     */
    public Color getLineColor(int aIndex) {
        // An out-of-range index answers null instead of throwing.
        if (aIndex >= 0 && aIndex < iLineColors.length) {
            return iLineColors[aIndex];
        }
        return null;
    }

    /**
     * Answer the full color array
     *
     * @return an array containing the colors for the border
     */
    public Color[] getLineColors() {
        // Returns the internal array itself, so changing its entries changes the colors that get
        // painted.
        return iLineColors;
    }

    /**
     * Answer the RoundWidth : -1 indicates it's not rounded at all
     */
    public int getRoundWidth() {
        if (getRoundedCorners() == false) {
            // Square corners answer -1 even if iRoundWidth holds a value.
            return -1;
        } else {
            return iRoundWidth;
        }
    }

    /**
     * Sets the background color of the parent used for the round corners
     *
     * @param aParentColor the color to set
     */
    public void setParentBackground(Color aParentColor) {
        // Only used with rounded corners; null turns the corner fill off.
        iParentColor = aParentColor;
    }

    /**
     * answers if the bottom line will be drawn
     *
     * @return the flag indicating if the bottom line will be drawn
     */
    public boolean isBottomLine() {
        return iBottomLine;
    }

    /**
     * Sets if a bottom line must be drawn, default = true
     *
     * @param aBottomLine the flag indicating if a bottom line must be drawn
     */
    public void setBottomLine(boolean aBottomLine) {
        iBottomLine = aBottomLine;
    }

    /**
     * answers if the left line will be drawn
     *
     * @return the flag indicating if the left line will be drawn
     */
    public boolean isLeftLine() {
        return iLeftLine;
    }

    /**
     * Sets if a left line must be drawn, default = true
     *
     * @param aLeftLine the flag indicating if a left line must be drawn
     */
    public void setLeftLine(boolean aLeftLine) {
        iLeftLine = aLeftLine;
    }

    /**
     * answers if the right line will be drawn
     *
     * @return the flag indicating if the right line will be drawn
     */
    public boolean isRightLine() {
        return iRightLine;
    }

    /**
     * Sets if a right line must be drawn, default = true
     *
     * @param aRightLine the flag indicating if a right line must be drawn
     */
    public void setRightLine(boolean aRightLine) {
        iRightLine = aRightLine;
    }

    /**
     * answers if the top line will be drawn
     *
     * @return the flag indicating if the top line will be drawn
     */
    public boolean isTopLine() {
        return iTopLine;
    }

    /**
     * Sets if a top line must be drawn, default = true
     *
     * @param aTopLine the flag indicating if a top line must be drawn
     */
    public void setTopLine(boolean aTopLine) {
        iTopLine = aTopLine;
    }

    /**
     * answers the state of the drawing over
     *
     * @return <code>true</code> if the borderinsets must be 0 and the lines hover over the component
     *         <code> false<code> if the lines are placed inside the component. Thus the eventually previous calculated
     *         borderinsets will be used to determine the insets
     */
    public boolean isDrawOver() {
        return iDrawOver;
    }

    /**
     * Sets whether the lines are drawn over the component bounds (and thus reserving no space inside of the
     * component) or whether the insets of the border are used
     *
     * @param aDrawOver <code>true</code> if the borderinsets must be 0 and the lines hover over the component
     *                  <code> false<code> if the lines are placed inside the component. Thus the eventually previous
     *                         calculated borderinsets will be used to determine the insets
     */
    public void setDrawOver(boolean aDrawOver) {
        this.iDrawOver = aDrawOver;
    }
}
