package com.dorviza.wf.editor2.widget.general;

import com.dorviza.wf.editor2.animator.WFE_IScalable;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Widget that paints itself with Java2D in a fixed graphics size, scaled by its scale factors
 * (for the scaling animators). Alignment 0 scales from the top-left corner, alignment 1 from the
 * centre of the widget's bounds.
 */
public abstract class WFE_IGraphicsWidget extends Widget implements WFE_IScalable {

    public static final int ALIGNMENT_TOP_LEFT = 0;
    public static final int ALIGNMENT_CENTER = 1;

    /**
     * The transform at the top-left corner of the bounds, before any scaling; drawGraphics can go
     * back to it.
     */
    protected AffineTransform iInitialTransform;

    private Dimension iGraphicsSize;
    private double iScaleX = 1.0;
    private double iScaleY = 1.0;
    private int iAlignment = ALIGNMENT_TOP_LEFT;

    protected WFE_IGraphicsWidget(Scene scene, int width, int height) {
        super(scene);
        iGraphicsSize = new Dimension(width, height);
    }

    protected abstract void drawGraphics(Graphics2D g);

    public Dimension getGraphicsSize() {
        return new Dimension(iGraphicsSize);
    }

    public void setAlignment(int alignment) {
        iAlignment = alignment;
        revalidate();
    }

    public int getAlignment() {
        return iAlignment;
    }

    public void setScaleX(double scale) {
        iScaleX = scale;
    }

    public double getScaleX() {
        return iScaleX;
    }

    public void setScaleY(double scale) {
        iScaleY = scale;
    }

    public double getScaleY() {
        return iScaleY;
    }

    public void revalidateImmediately() {
        revalidate();
        getScene().validate();
    }

    public double getAccelerator() {
        return 0.0;
    }

    @Override
    protected Rectangle calculateClientArea() {
        return new Rectangle(0, 0, (int) Math.ceil(iGraphicsSize.width * iScaleX),
                (int) Math.ceil(iGraphicsSize.height * iScaleY));
    }

    @Override
    protected void paintWidget() {
        Graphics2D g = getGraphics();
        AffineTransform oldTransform = g.getTransform();
        Rectangle bounds = getBounds();
        g.translate(bounds.x, bounds.y);
        iInitialTransform = g.getTransform();
        if (iAlignment == ALIGNMENT_CENTER) {
            g.translate(bounds.width / 2.0, bounds.height / 2.0);
            g.scale(iScaleX, iScaleY);
            g.translate(-iGraphicsSize.width / 2.0, -iGraphicsSize.height / 2.0);
        } else {
            g.scale(iScaleX, iScaleY);
        }
        drawGraphics(g);
        g.setTransform(oldTransform);
    }
}
