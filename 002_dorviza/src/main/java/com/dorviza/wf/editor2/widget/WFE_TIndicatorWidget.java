/*
 * Draws an arrow-shaped indicator pointing left, built from nested paths made by
 * createIndicatorShape with growing inset offsets. The layers are soft shadow layers, a grey
 * border, a white band and two blue gradient fills. While started, an inner Animator moves the
 * arrow around a circle of radius 3 and repeats, revalidating the widget on each tick.
 */
package com.dorviza.wf.editor2.widget;

import com.dorviza.wf.editor2.animator.WFE_IAnimator2;
import com.dorviza.wf.editor2.widget.general.WFE_IGraphicsWidget;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import org.netbeans.api.visual.widget.Scene;

public class WFE_TIndicatorWidget extends WFE_IGraphicsWidget {

    /**
     * The shadow extent pads the arrow on both sides, so the arrow is 99+22=121 wide and 32+22=54
     * high.
     */
    private static int sShadowExtent = 11;
    private static int sArrowWidth = 99 + sShadowExtent + sShadowExtent;
    private static int sArrowHeight = 32 + sShadowExtent + sShadowExtent;

    private static double sArrowTranslationRadius = 3.0d;
    private static Point2D sArrowOrigin = new Point2D.Double(3.0d, 3.0d);

    private GradientPaint mBorderGradient;
    private GradientPaint mOuterGradient;
    private GradientPaint mInnerGradient;
    /**
     * Starts at (3,0), the circle point for progress 0.
     */
    private Point2D mArrowTranslation = new Point2D.Double(3.0d ,0.0d);

    private Animator mAnimator;

    /**
     * The size leaves room for the arrow at any point on its circle plus a margin. Width is
     * 3+3+121+10=137 and height is 3+3+54+10=70.
     */
    public WFE_TIndicatorWidget(Scene scene) {
        super(scene,
                (int) (sArrowOrigin.getX() + sArrowTranslationRadius + sArrowWidth) + 10,
                (int) (sArrowOrigin.getY() + sArrowTranslationRadius + sArrowHeight) + 10);
        mAnimator = new Animator(scene);

    }

    public void startAnimation() {
        mAnimator.start(2000);
    }

    public void stopAnimation() {
        mAnimator.stop();
    }

    @Override
    protected void drawGraphics(Graphics2D graphics2D) {
        Graphics2D g = (Graphics2D) graphics2D.create();
        // Moves to the arrow origin plus the current animation offset, so every layer moves
        // together.
        g.translate(sArrowOrigin.getX() + mArrowTranslation.getX(), sArrowOrigin.getY() + mArrowTranslation.getY());

        // Draw shadow
        for (int i = 0; i < sShadowExtent + 5; i++) {
            g.translate(0, 3);
            g.setPaint(new Color(0f ,0f ,0f, 0.002f * (1.2f * i)));
            g.fill(createIndicatorShape(i));
            g.translate(0, -3);
        }

        // Draw border
        g.setPaint(getBorderGradientPaint());
        g.fill(createIndicatorShape(0 + sShadowExtent));
        g.setColor(new Color(255,255,255));
        g.fill(createIndicatorShape(1 + sShadowExtent));

        // Draw background
        g.setPaint(getOuterGradientPaint());
        g.fill(createIndicatorShape(4 + sShadowExtent));
        g.setPaint(getInnerGradientPaint());
        g.fill(createIndicatorShape(5 + sShadowExtent));

        g.dispose();
    }

    /**
     * The gradients are created once and reused, and they span the full arrow height whatever the
     * shape's offset.
     */
    private GradientPaint getBorderGradientPaint() {
        if (mBorderGradient == null) {
            mBorderGradient = new GradientPaint(0f, 0f, new Color(162,162,162), 0f, sArrowHeight, new Color(117,117,117));
        }
        return mBorderGradient;
    }

    private GradientPaint getInnerGradientPaint() {
        if (mInnerGradient == null) {
            mInnerGradient = new GradientPaint(0f, 5f, new Color(85,111,243), 0f, sArrowHeight - 5, new Color(35,65,224));
        }
        return mInnerGradient;
    }

    private GradientPaint getOuterGradientPaint() {
         if (mOuterGradient == null) {
             mOuterGradient = new GradientPaint(0f, 4f, new Color(65,91,244), 0f, sArrowHeight - 4, new Color(13,40,217));
         }
         return mOuterGradient;
     }


     /**
      * Larger offsets shrink the path inwards. The tip sits at (1.5·offset, 27), the flat edges at
      * y=offset and 54-offset, and the right side at 112 - 0.5·offset + arcAngle, where arcAngle =
      * (29-offset)/2. For example, offset 11 gives the tip at x=16.5, edges at 11 and 43, and the
      * right side at 115.5.
      */
     private Shape createIndicatorShape(float offset) {
         float arcWidth = 3f;
         float arcAngle = (18f - offset + sShadowExtent)/2f;
         float h = sArrowHeight;
         float b = h/2f;
         float c = sArrowWidth - 9f;

         GeneralPath path = new GeneralPath();

         path.moveTo(0 + 1.5f*offset, b);
         path.lineTo(b + 0.5f*offset - arcWidth, h - offset - arcWidth);
         path.quadTo(b + 0.5f*offset, h - offset, b + 0.5f*offset + arcWidth, h - offset);
         path.lineTo(c - 0.5f*offset, h - offset);
         path.quadTo(c - 0.5f*offset + arcAngle, h - offset - arcAngle + arcAngle, c - 0.5f*offset + arcAngle, h - offset - arcAngle);
         path.lineTo(c - 0.5f*offset + arcAngle, 0 + offset + arcAngle);
         path.quadTo(c - 0.5f*offset + arcAngle - arcAngle + arcAngle, 0 + offset + arcAngle - arcAngle, c - 0.5f*offset + arcAngle - arcAngle, 0 + offset + arcAngle - arcAngle);
         path.lineTo(b + 0.5f*offset + arcWidth, 0 + offset);
         path.quadTo(b + 0.5f*offset, 0 + offset, b + 0.5f*offset - arcWidth, 0 + offset +  arcWidth);
         path.closePath();

         return path;
     }

    private class Animator extends WFE_IAnimator2 {

        public Animator(Scene scene) {
            super(scene);
            setRepeats(true);
        }

        /**
         * Treats progress as a fraction of a full turn, so 0.25 gives an offset of (0,3). The
         * scene is then validated straight away so the move shows.
         */
        protected void tick() {
            double progress = getProgress();
            double x = sArrowTranslationRadius * Math.cos(progress * 2 * Math.PI);
            double y = sArrowTranslationRadius * Math.sin(progress * 2 * Math.PI);
            mArrowTranslation = new Point2D.Double(x, y);
            revalidate();
            getScene().validate();
        }
    }

}
