/*
 * Paints a 14 by 14 swatch, square or round as chosen by setCircle, in the RGB colour given at
 * construction. It draws a white shape first, then the colour one pixel inside it, which leaves a
 * white rim. If any component is negative, a red cross is drawn instead.
 */
package com.dorviza.server.tasktools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A color icon is an icon that displays a color
 *
 */

public class ColorIcon implements Icon {
    //default height
    private int mHeight = 14;
    //default width
    private int mWidth = 14;
    //colors
    private float[] mRGB;
    //circle
    private boolean mCircle = false;


    /**
     * Each Double is unboxed to float, so a null argument throws here.
     */
    public ColorIcon(Double red, Double green, Double blue) {
        mRGB = new float[3];
        mRGB[0] = red.floatValue();
        mRGB[1] = green.floatValue();
        mRGB[2] = blue.floatValue();

    }

    public int getIconHeight() {
        return mHeight;
    }

    public int getIconWidth() {
        return mWidth;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        try {
            if (!isValid(mRGB)) {
                paintUnknown(g, x, y);
                return;
            }

            g.setColor(Color.WHITE);
            if (mCircle)
                g.fillOval(x, y, mWidth, mHeight);
            else
                g.fillRect(x, y, mWidth, mHeight);

            // With the 14 pixel size, the colour covers 12 by 12 pixels starting at x+1, y+1.
            g.setColor(new Color(mRGB[0], mRGB[1], mRGB[2]));
            if (mCircle)
                g.fillOval(x + 1, y + 1, mWidth - 2, mHeight - 2);
            else
                g.fillRect(x + 1, y + 1, mWidth - 2, mHeight - 2);
        } catch (Exception e) {
            // Color's float constructor accepts components from 0 to 1 only. Anything thrown while
            // painting is printed and not rethrown.
            e.printStackTrace();
        }
    }

    private boolean isValid(float[] rgb) {
        return (rgb[0] >= 0 && rgb[1] >= 0 && rgb[2] >= 0);
    }

    private void paintUnknown(Graphics g, int x, int y) {
        g.setColor(Color.RED);
        g.drawLine(x, y, x + mWidth - 1, y + mHeight - 1);
        g.drawLine(x + mWidth - 1, y, x, y + mHeight - 1);
    }

    public void setCircle(boolean circle) {
        mCircle = circle;
    }

}
