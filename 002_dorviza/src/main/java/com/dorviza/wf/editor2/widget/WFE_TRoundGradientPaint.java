/*
 * Paints a radial gradient for Java2D: each pixel gets a colour blended linearly, channel by
 * channel including alpha, from the point colour at the centre to the background colour at the end
 * of the radius, and the background colour beyond it. createContext maps the centre and the radius
 * vector into device space with the current transform and hands them to a Context. The Context
 * fills each requested raster tile by measuring each pixel's distance to that centre.
 */
package com.dorviza.wf.editor2.widget;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Radial gradient: the point color at (x, y), blending into the background color at the distance
 * given by the length of the radius vector.
 */
public class WFE_TRoundGradientPaint implements Paint {

    private Point2D iPoint;
    private Point2D iRadius;
    private Color iPointColor;
    private Color iBackgroundColor;

    public WFE_TRoundGradientPaint(double x, double y, Color pointColor, Point2D radius, Color backgroundColor) {
        // A zero-length radius is refused because Context divides each pixel's distance by the
        // radius length.
        if (radius.distance(0, 0) <= 0)
            throw new IllegalArgumentException("Radius must be greater than 0.");
        iPoint = new Point2D.Double(x, y);
        iPointColor = pointColor;
        iRadius = radius;
        iBackgroundColor = backgroundColor;
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
            AffineTransform xform, RenderingHints hints) {
        Point2D transformedPoint = xform.transform(iPoint, null);
        // deltaTransform ignores the translation, so only scaling and rotation change the radius
        // vector; Context uses its length as the device-space radius.
        Point2D transformedRadius = xform.deltaTransform(iRadius, null);
        return new Context(transformedPoint, transformedRadius, iPointColor, iBackgroundColor);
    }

    public int getTransparency() {
        int a1 = iPointColor.getAlpha();
        int a2 = iBackgroundColor.getAlpha();
        // Alpha values run from 0 to 255, so the AND gives 0xff only when both colours are fully
        // opaque.
        return (((a1 & a2) == 0xff) ? Transparency.OPAQUE : Transparency.TRANSLUCENT);
    }

    private static class Context implements PaintContext {

        private Point2D iPoint;
        private double iRadius;
        private Color iColor1;
        private Color iColor2;

        public Context(Point2D point, Point2D radius, Color color1, Color color2) {
            iPoint = point;
            iRadius = radius.distance(0, 0);
            iColor1 = color1;
            iColor2 = color2;
        }

        public void dispose() {
        }

        public ColorModel getColorModel() {
            return ColorModel.getRGBdefault();
        }

        public Raster getRaster(int x, int y, int w, int h) {
            WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
            int[] data = new int[w * h * 4];
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    // x and y are the tile's device coordinates, so x + i, y + j is the pixel's
                    // device position, in the same space as the transformed centre.
                    double distance = iPoint.distance(x + i, y + j);
                    // With a radius of 10, a pixel 5 away gets 0.5, so red going from 255 to 0
                    // becomes 255 + 0.5 * -255 = 127.5, cut to 127; pixels at or past the radius
                    // get the background colour.
                    double ratio = Math.min(distance / iRadius, 1.0);
                    // Four samples per pixel, row by row, in the R, G, B, A band order of the
                    // default RGB colour model.
                    int base = (j * w + i) * 4;
                    data[base + 0] = (int) (iColor1.getRed() + ratio * (iColor2.getRed() - iColor1.getRed()));
                    data[base + 1] = (int) (iColor1.getGreen() + ratio * (iColor2.getGreen() - iColor1.getGreen()));
                    data[base + 2] = (int) (iColor1.getBlue() + ratio * (iColor2.getBlue() - iColor1.getBlue()));
                    data[base + 3] = (int) (iColor1.getAlpha() + ratio * (iColor2.getAlpha() - iColor1.getAlpha()));
                }
            }
            raster.setPixels(0, 0, w, h, data);
            return raster;
        }
    }
}
