/*
 * Draws a workflow transition as a layered cubic curve between two anchors in a NetBeans Visual
 * Library scene, with an arrow or a dot at the target end. setStyle picks a colour triple and a
 * target shape, then rebuilds a 5-pixel base stroke and two thinner overlay strokes that
 * paintWidget draws on top of it, shifted one pixel up. The inner CubicCurveRouter and paintWidget
 * both get the curve from getCubicCurve, which caches it per pair of end points, so the routed
 * control points follow the painted shape. Selection, highlight, the model's "hidden" client
 * property and its enabled flag feed updateStyle. notifyTargetHoverChanged drives the scaler
 * toward a scale of 1.4 or back to 1.0, and the arrow is painted at the widget's current scale.
 */
package com.dorviza.wf.editor2.widget;

import com.barco.bg.core.server.ui.general.BG_TColor;
import com.dorviza.wf.editor2.animator.WFE_IScalable;
import com.dorviza.wf.editor2.animator.WFE_TScaler;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.UIManager;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.anchor.Anchor;
import org.netbeans.api.visual.anchor.AnchorShape;
import org.netbeans.api.visual.anchor.PointShape;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.router.Router;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Draws a cubic curve between two anchors. The cubic curve is routed by CubicCurveRouter.
 */
public class WFE_TTransitionWidget extends WFE_IEdgeWidget implements WFE_IScalable {
    /**
     * These are the unselected, enabled colours: dark for the base stroke and the arrow outline,
     * light for the 2-pixel overlay and the arrow fill, and lightest for the 0.5-pixel overlay.
     */
    private static final Color LINE_COLOR_DARK = new Color(112, 123, 11);
    private static final Color LINE_COLOR_LIGHT = new Color(182, 200, 18);
    private static final Color LINE_COLOR_LIGHTEST = new Color(223, 246, 115);

    private static final Color HIGHLIGHTED_LINE_COLOR_DARK = new Color(255, 164, 0);
    private static final Color HIGHLIGHTED_LINE_COLOR_LIGHT = new Color(255, 234, 20);
    private static final Color HIGHLIGHTED_LINE_COLOR_LIGHTEST = new Color(228, 228, 228);

    /**
     * The selected colours follow the look-and-feel table selection colour, and the lighter two
     * blend it 50% and 75% toward white through createLighterColor.
     */
    private static final Color SELECTED_LINE_COLOR_DARK = UIManager.getColor("Table.selectionBackground");
    private static final Color SELECTED_LINE_COLOR_LIGHT = createLighterColor(SELECTED_LINE_COLOR_DARK, 0.5f);
    private static final Color SELECTED_LINE_COLOR_LIGHTEST = createLighterColor(SELECTED_LINE_COLOR_DARK, 0.75f);

    private static final Color HIDDEN_LINE_COLOR_DARK = new Color(83, 83, 83);
    private static final Color HIDDEN_LINE_COLOR_LIGHT = new Color(168, 168, 168);
    private static final Color HIDDEN_LINE_COLOR_LIGHTEST = new Color(198, 198, 198);

    /**
     * The disabled colours are the normal ones, desaturated and then lightened by 0.75, all
     * computed once when the class loads.
     */
    private static final Color DISABLED_LINE_COLOR_DARK = BG_TColor.createLighterColor(BG_TColor.createDesaturatedColor(LINE_COLOR_DARK), 0.75f);
    private static final Color DISABLED_LINE_COLOR_LIGHT = BG_TColor.createLighterColor(BG_TColor.createDesaturatedColor(LINE_COLOR_LIGHT), 0.75f);
    private static final Color DISABLED_LINE_COLOR_LIGHTEST = BG_TColor.createLighterColor(BG_TColor.createDesaturatedColor(LINE_COLOR_LIGHTEST), 0.75f);

    /**
     * The base width is 5 and the overlay widths are 2 and 0.5; calculateClientArea takes its
     * margin from the current BasicStroke.
     */
    private static final Stroke STROKE_5_0 = new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    private static final Stroke STROKE_2_0 = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    private static final Stroke STROKE_0_5 = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

    /**
     * This holds the cached curve and copies of the end points it was built for; getCubicCurve
     * rebuilds the curve only when either point differs.
     */
    private CubicCurve2D iCurve = null;
    private Point iP1 = null, iP2 = null;
    /**
     * These three parallel lists are created, filled and cleared together, so index i in each one
     * describes a single overlay pass.
     */
    private Vector<Stroke> iExtraStrokes = null;
    private Vector<Paint> iExtraStrokePaints = null;
    private Vector<Point2D> iExtraStrokeTranslations = null;
    /**
     * The scale applies only when the target arrow is painted; notifyTargetHoverChanged passes
     * these values to the scaler as its starting point.
     */
    private double iScaleX = 1.0;
    private double iScaleY = 1.0;
    private WFE_TScaler iScaler;
    /**
     * This measures how close the mouse is to the target point; TargetHoverAction sets it and
     * notifyTargetHoverChanged resets it to 0 when the hover ends.
     */
    private double iAccelerator = 0.0;

    /**
     * The router, the scaler and the hover action are installed once, and the style stays NORMAL
     * until a state or property change calls updateStyle.
     */
    public WFE_TTransitionWidget(Scene scene) {
        super(scene);
        setStyle(Style.NORMAL);
        setRouter(new CubicCurveRouter());
        iScaler = new WFE_TScaler(this);
        getActions().addAction(new TargetHoverAction());
    }

    /**
     * Every style builds the same layering, a dark base stroke with light and lightest overlays
     * offset by (0,-1), and the styles differ only in colours and target shape. The same shape
     * object serves as both the target anchor shape and the end point shape.
     */
    public void setStyle(Style style) {
        Color color1 = null, color2 = null, color3 = null;
        AnchorShape targetAnchorShape = null;
        PointShape endPointShape = null;

        switch (style) {
        case NORMAL:
            color1 = LINE_COLOR_DARK;
            color2 = LINE_COLOR_LIGHT;
            color3 = LINE_COLOR_LIGHTEST;
            targetAnchorShape = new TargetAnchorArrow(color1, color2);
            endPointShape = (PointShape)targetAnchorShape;
            break;
        case HIGHLIGHTED:
            color1 = HIGHLIGHTED_LINE_COLOR_DARK;
            color2 = HIGHLIGHTED_LINE_COLOR_LIGHT;
            color3 = HIGHLIGHTED_LINE_COLOR_LIGHTEST;
            targetAnchorShape = new TargetAnchorArrow(color1, color2);
            endPointShape = (PointShape)targetAnchorShape;
            break;
        case SELECTED:
            color1 = SELECTED_LINE_COLOR_DARK;
            color2 = SELECTED_LINE_COLOR_LIGHT;
            color3 = SELECTED_LINE_COLOR_LIGHTEST;
            targetAnchorShape = new TargetAnchorArrow(color1, color2);
            endPointShape = (PointShape)targetAnchorShape;
            break;
        case HIDDEN:
            color1 = HIDDEN_LINE_COLOR_DARK;
            color2 = HIDDEN_LINE_COLOR_LIGHT;
            color3 = HIDDEN_LINE_COLOR_LIGHTEST;
            targetAnchorShape = new TargetAnchorArrow(color1, color2);
            endPointShape = (PointShape)targetAnchorShape;
            break;
        case DISABLED:
            color1 = DISABLED_LINE_COLOR_DARK;
            color2 = DISABLED_LINE_COLOR_LIGHT;
            color3 = DISABLED_LINE_COLOR_LIGHTEST;
            targetAnchorShape = new TargetAnchorArrow(color1, color2);
            endPointShape = (PointShape)targetAnchorShape;
            break;
        case TEMPORARY:
            color1 = LINE_COLOR_DARK;
            color2 = LINE_COLOR_LIGHT;
            color3 = LINE_COLOR_LIGHTEST;
            // The TEMPORARY styles use a dot instead of an arrow, with the light colour at its
            // centre and the dark colour at its edge.
            targetAnchorShape = new TargetAnchorDot(color2, color1);
            endPointShape = (PointShape)targetAnchorShape;
            break;
        case TEMPORARY_DISABLED:
            color1 = DISABLED_LINE_COLOR_DARK;
            color2 = DISABLED_LINE_COLOR_LIGHT;
            color3 = DISABLED_LINE_COLOR_LIGHTEST;
            targetAnchorShape = new TargetAnchorDot(color2, color1);
            endPointShape = (PointShape)targetAnchorShape;
            break;
        }
        // The overlays are cleared first because every state change can call setStyle again, and
        // without this step the overlays would pile up.
        clearExtraStrokes();
        setStroke(STROKE_5_0);
        setLineColor(color1);
        addExtraStroke(STROKE_2_0, color2, 0, -1);
        addExtraStroke(STROKE_0_5, color3, 0, -1);
        setTargetAnchorShape(targetAnchorShape);
        setEndPointShape(endPointShape);
        revalidate(); // updated control points and bounds
    }

    /**
     * These four methods only append to or remove from the widget's action chain, so a removal
     * needs the same instance that was added.
     */
    public void setReconnectAction(WidgetAction action) {
        getActions().addAction(action);
    }

    public void removeReconnectAction(WidgetAction action) {
        getActions().removeAction(action);
    }

    public void setMultiReconnectAction(WidgetAction action) {
        getActions().addAction(action);
    }

    public void removeMultiReconnectAction(WidgetAction action) {
        getActions().removeAction(action);
    }

    /**
     * Painting draws the base curve, then each overlay at its offset, then the source and target
     * anchor shapes at the end points, and last the control point markers when they are enabled.
     * Nothing is drawn until both a first and a last control point exist.
     */
    protected void paintWidget() {
        Graphics2D g = getGraphics();
        Point p1 = getFirstControlPoint();
        Point p2 = getLastControlPoint();

        if (p1 != null && p2 != null) {
            // A nonzero cut distance moves an end point along angle a1 or a2; since both angles
            // are 0, any such shift is purely horizontal.
            boolean p1cut = getSourceAnchorShape().getCutDistance() != 0;
            boolean p2cut = getTargetAnchorShape().getCutDistance() != 0;
            double a1 = 0;
            double a2 = 0;

            if (p1cut  ||  p2cut) {
                // To keep the end points staying within the shapes,
                // cut the lines with the given distance.
                p1 = new Point(p1.x + (int)(getSourceAnchorShape().getCutDistance() * Math.cos(a1)),
                        p1.y + (int)(getSourceAnchorShape().getCutDistance() * Math.sin(a1)));
                p2 = new Point(p2.x + (int)(getTargetAnchorShape().getCutDistance() * Math.cos(a2)),
                        p2.y + (int)(getTargetAnchorShape().getCutDistance() * Math.sin(a2)));
            }

            // This is the same cached instance the router flattened, so the painted curve and the
            // control points agree while the end points stay unchanged.
            CubicCurve2D curve = getCubicCurve(p1, p2);

            // The hints are cloned so that STROKE_PURE, which turns off stroke normalisation for
            // the thin overlays, can be undone by setRenderingHints afterwards.
            RenderingHints hints = (RenderingHints)g.getRenderingHints().clone();
            g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            Stroke oldStroke = g.getStroke();
            g.setStroke(getStroke());
            g.setPaint(getForeground());
            g.draw(curve);

            // The transform is restored after each overlay, so the offsets never add up; with
            // (0,-1), both thin lines sit one pixel above the centre of the base line.
            if (iExtraStrokes != null) {
                for (int i = 0; i < iExtraStrokes.size(); i++) {
                    g.setStroke(iExtraStrokes.get(i));
                    g.setPaint(iExtraStrokePaints.get(i));
                    Point2D translation = iExtraStrokeTranslations.get(i);
                    AffineTransform oldTransform = g.getTransform();
                    g.translate(translation.getX(), translation.getY());
                    g.draw(curve);
                    g.setTransform(oldTransform);
                }
            }
            // Stroke and paint are reset before the anchor shapes paint, and each shape saves and
            // restores its own Graphics2D state.
            g.setStroke(oldStroke);

            g.setPaint(getForeground());
            g.setRenderingHints(hints);

            // Each anchor shape paints in a frame whose origin is its end point, so shapes built
            // around (0,0), such as the arrow spanning -5 to 5, end up centred on that point.
            AffineTransform oldTransform = g.getTransform();
            g.translate(p1.x, p1.y);

            if (getSourceAnchorShape().isLineOriented())
                g.rotate(a1);

            getSourceAnchorShape().paint(g, true);
            g.setTransform(oldTransform);
            oldTransform = g.getTransform();
            g.translate(p2.x, p2.y);

            if (getTargetAnchorShape().isLineOriented())
                g.rotate(a2);

            getTargetAnchorShape().paint(g, false);
            g.setTransform(oldTransform);

            // Because the router flattens the curve, the control points are many points along it,
            // with the anchor locations first and last; those two get the end point shape, whose
            // one-argument paint draws nothing in both shape classes here.
            if (isPaintControlPoints()) {
                int last = getControlPoints().size() - 1;
                for (int index = 0; index <= last; index++) {
                    Point p = getControlPoint(index);
                    oldTransform = g.getTransform();
                    g.translate(p.x, p.y);
                    if (index == 0  ||  index == last)
                        getEndPointShape().paint(g);
                    else
                        getControlPointShape().paint(g);
                    g.setTransform(oldTransform);
                }
            }
        }
    }

    private void clearExtraStrokes() {
        iExtraStrokes = null;
        iExtraStrokePaints = null;
        iExtraStrokeTranslations = null;
    }

    /**
     * Each list starts with capacity 2, which matches the two overlays that setStyle adds.
     */
    private void addExtraStroke(Stroke extraStroke, Paint paint, double x, double y) {
        if (iExtraStrokes == null) {
            iExtraStrokes = new Vector<Stroke>(2);
            iExtraStrokePaints = new Vector<Paint>(2);
            iExtraStrokeTranslations = new Vector<Point2D>(2);
        }
        iExtraStrokes.add(extraStroke);
        iExtraStrokePaints.add(paint);
        iExtraStrokeTranslations.add(new Point2D.Double(x, y));
    }

    /**
     * The same instance is returned while the end points keep their coordinates (Point.equals
     * compares x and y), and the stored copies keep later changes to the caller's mutable Points
     * from altering the cache key.
     */
    private CubicCurve2D getCubicCurve(Point p1, Point p2) {
        if (iCurve == null  ||  iP1 == null  ||  iP2 == null  ||  !iP1.equals(p1)  ||  !iP2.equals(p2)) {
            iCurve = createCubicCurve(p1, p2);
            iP1 = new Point(p1);
            iP2 = new Point(p2);
        }
        return iCurve;
    }

    /**
     * The curve is a horizontal S-shape: the control points sit at the end points' heights, pushed
     * right of p1 and left of p2 by half the horizontal span, or by at least 50 when the heights
     * differ. For example, p1=(0,0) and p2=(60,40) give dx=30, raised to 50, so cp1=(50,0) and
     * cp2=(10,40).
     */
    private CubicCurve2D createCubicCurve(Point p1, Point p2) {
        int dx;
        // Integer division truncates toward zero, so a span of 7 gives 3 and a span of -7 gives
        // -3.
        dx = (p2.x-p1.x)/2;

        // The floor of 50 applies only when the heights differ, so ends at the same height with a
        // short span keep small offsets and a nearly straight line.
        if(p1.y != p2.y && dx < 50 && dx > -50) {
            dx = 50;
        }

        // The absolute value makes the curve leave p1 to the right and enter p2 from the left even
        // when p2 is left of p1. For example, p2=(-200,10) from (0,0) gives cp1=(100,0) and
        // cp2=(-300,10), a loop.
        int x1 = Math.abs(dx);
        int x2 = Math.abs(dx);

        Point cp1 = new Point(p1.x+x1, p1.y);
        Point cp2 = new Point(p2.x-x2, p2.y);

        return new CubicCurve2D.Double(p1.x, p1.y, cp1.x, cp1.y, cp2.x, cp2.y, p2.x, p2.y);
    }

    /**
     * Selection comes before highlight, highlight before hidden, and hidden before disabled;
     * NORMAL is used only when none of these apply, and every call rebuilds strokes and shapes.
     */
    private void updateStyle() {
        ObjectState state = getState();
        if (state.isSelected()) {
            setStyle(Style.SELECTED);
        } else if (state.isHighlighted()) {
            setStyle(Style.HIGHLIGHTED);
        } else if (isHidden()) {
            setStyle(Style.HIDDEN);
        } else if (! getModel().isEnabled()) {
            setStyle(Style.DISABLED);
        } else {
            setStyle(Style.NORMAL);
        }
    }

    /**
     * Only the exact string "1" marks the transition hidden; any other value, or no value, counts
     * as visible.
     */
    private boolean isHidden() {
        return "1".equals(getModel().getClientProperty("hidden"));
    }

    @Override
    public void notifyStateChanged(ObjectState oldState, ObjectState newState) {
        // The foreground follows the style's line colour, and the look-and-feel colour for the new
        // state is used only when no line colour is set.
        setForeground (getLineColor() != null ? getLineColor() : getScene().getLookFeel().getLineColor(newState));
        // The widget is restyled only when selection or highlight changes, so other state flags do
        // not rebuild the strokes.
        if (oldState.isSelected() != newState.isSelected() ||
                oldState.isHighlighted() != newState.isHighlighted()) {
            updateStyle();
        }
    }

    /**
     * A hover start aims for a scale of 1.4 and passes 100 to start, while a hover end aims for
     * 1.0 and passes 250. Both begin from the current scale and run only with structure-change
     * privileges, but the accelerator reset happens in every case.
     */
    public void notifyTargetHoverChanged (boolean highlightRequested) {
        if (highlightRequested) {
            if (((WFE_IGraphPinScene)getScene()).getPrivileges().areWorkflowStructureChangesAllowed()) {
                iScaler.setParams(getScaleX(), getScaleY(), 1.4, 1.4);
                iScaler.start(100);
            }
        } else {
            iAccelerator = 0.0;
            if (((WFE_IGraphPinScene)getScene()).getPrivileges().areWorkflowStructureChangesAllowed()) {
                iScaler.setParams(getScaleX(), getScaleY(), 1.0, 1.0);
                iScaler.start(250);
            }
        }
    }

    public void setTargetHoverAction(WidgetAction action) {
        getActions().addAction(action);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The superclass handles the event first; only the "hidden" and "enabled" properties
        // trigger a restyle, which matches the inputs of updateStyle.
        super.propertyChange(evt);
        if ("hidden".equals(evt.getPropertyName()) || "enabled".equals(evt.getPropertyName())) {
            updateStyle();
        }
    }

    /**
     * The route comes from flattening the cached cubic curve with flatness 1, so the points stay
     * within one pixel of the painted curve. If either anchor is missing, the route is an empty
     * list.
     */
    private class CubicCurveRouter implements Router {
        public List<Point> routeConnection (ConnectionWidget widget) {
            ArrayList<Point> list = new ArrayList<Point> ();
            Anchor sourceAnchor = widget.getSourceAnchor ();
            Anchor targetAnchor = widget.getTargetAnchor ();
            if (sourceAnchor == null  ||  targetAnchor == null)
                return list;

            Point sourcePoint = sourceAnchor.compute (widget.getSourceAnchorEntry ()).getAnchorSceneLocation ();
            Point targetPoint = targetAnchor.compute (widget.getTargetAnchorEntry ()).getAnchorSceneLocation ();

            PathIterator iterator = WFE_TTransitionWidget.this.getCubicCurve(sourcePoint, targetPoint).getPathIterator(null, 1);

            while (! iterator.isDone ()) {
                // A flattening iterator yields only MOVETO, LINETO and CLOSE segments, and the
                // coordinates are rounded to whole pixels.
                double[] pos = new double [6];
                int type = iterator.currentSegment (pos);
                if (type == PathIterator.SEG_MOVETO  ||  type == PathIterator.SEG_LINETO)
                    list.add (new Point ((int) Math.round (pos [0]), (int) Math.round (pos [1])));
                iterator.next ();
            }

            return list;
        }
    }

    /**
     * The dot is a 14-pixel circle centred on the end point, filled with a round gradient; its cut
     * distance is 0 and it is never line oriented. getRadius returns 7 from its 14 by 14 bounds,
     * and TargetHoverAction uses that radius.
     */
    private class TargetAnchorDot implements AnchorShape, PointShape {
        private Ellipse2D iDot;
        private Paint iPaint;

        public TargetAnchorDot(Color color2, Color color1) {
            iDot = new Ellipse2D.Double(-7, -7, 14, 14);
            iPaint = new WFE_TRoundGradientPaint(0, 0, color2, new Point2D.Double(0, 7), color1);
        }

        public double getCutDistance() {
            return 0;
        }

        public int getRadius() {
            Rectangle r = iDot.getBounds();
            if(r.width > r.height) {
                return r.width/2;
            } else {
                return r.height/2;
            }
        }

        public boolean isLineOriented() {
            return false;
        }

        public void paint(Graphics2D g) {
        }

        public void paint(Graphics2D g, boolean isSelected) {
            Paint oldPaint = g.getPaint();
            g.setPaint(iPaint);
            g.fill(iDot);
            g.setPaint(oldPaint);
        }
    }

    /**
     * The arrow's tip is at (5,0) and its back is notched at x=-3; it is filled with the inner
     * paint and outlined with a 1-pixel stroke in the outer paint. Since it is not line oriented
     * and a2 is 0, it always points along +x.
     */
    private class TargetAnchorArrow implements AnchorShape, PointShape {
        private GeneralPath iArrow;
        private Paint iOuterPaint;
        private Paint iInnerPaint;

        public TargetAnchorArrow(Paint outerPaint, Paint innerPaint) {
            iArrow = new GeneralPath();
            iArrow.moveTo(-5, 5);
            iArrow.lineTo(5, 0);
            iArrow.lineTo(-5, -5);
            iArrow.lineTo(-3, -2.5f);
            iArrow.lineTo(-3, 2.5f);
            iArrow.closePath();
            iOuterPaint = outerPaint;
            iInnerPaint = innerPaint;
        }

        public double getCutDistance() {
            return 0;
        }

        /**
         * The radius is half of 1.4 times the larger side of the bounds; 1.4 is the same value as
         * the hover target scale in notifyTargetHoverChanged.
         */
        public int getRadius() {
            Rectangle r = iArrow.getBounds();
            if(r.width > r.height) {
                return (int)(r.width*1.4)/2;
            } else {
                return (int)(r.height*1.4)/2;
            }
        }

        public boolean isLineOriented() {
            return false;
        }

        public void paint(Graphics2D g) {
        }

        public void paint(Graphics2D g, boolean isSelected) {
            Paint oldPaint = g.getPaint();
            Stroke oldStroke = g.getStroke();
            RenderingHints hints = (RenderingHints)g.getRenderingHints().clone();
            g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            // The scale is applied after paintWidget has translated to the end point, so the arrow
            // grows around its own tip-centred origin, and paintWidget's setTransform later undoes
            // the scaling.
            g.scale(iScaleX, iScaleY);
            g.setPaint(iInnerPaint);
            g.fill(iArrow);
            g.setPaint(iOuterPaint);
            g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
            g.draw(iArrow);
            g.setPaint(oldPaint);
            g.setStroke(oldStroke);
            g.setRenderingHints(hints);
        }
    }

    /**
     * The scale setters trigger no repaint, so a new scale shows only on the next paint, for
     * example after revalidateImmediately.
     */
    public void setScaleX(double d) {
        iScaleX = d;

    }

    public double getScaleX() {
        return iScaleX;
    }

    public void setScaleY(double d) {
        iScaleY = d;
    }

    public double getScaleY() {
        return iScaleY;
    }

    /**
     * revalidate marks this widget, and validating the scene at once carries out that layout now
     * instead of on a later pass.
     */
    public void revalidateImmediately() {
        revalidate();
        getScene().validate();
    }

    public double getAccelerator() {
        return iAccelerator;
    }

    /**
     * The routed bounds grow by twice the stroke width on every side, which is 10 pixels for the
     * 5-pixel base, so the wide strokes are not clipped. An empty rectangle is left as it is.
     */
    protected Rectangle calculateClientArea() {
        Rectangle clientArea = super.calculateClientArea();
        int strokeWidth = 0;
        if (getStroke() instanceof BasicStroke) {
            strokeWidth = (int)Math.ceil(((BasicStroke)getStroke()).getLineWidth() * 2);
        }
        if (!clientArea.equals(new Rectangle ())) clientArea.grow(strokeWidth, strokeWidth);
        return clientArea;
    }

    private class TargetHoverAction extends WidgetAction.Adapter {
        @Override
        public State mouseMoved(Widget widget, WidgetMouseEvent event) {
            Point mouseLoc = event.getPoint();
            int hitIndex = getControlPointHitAt(mouseLoc);
            List<Point> list = getControlPoints();
            if (list != null) {
                if (hitIndex == list.size() - 1) {
                    Point target = list.get(hitIndex);
                    int radius = WFE_TTransitionWidget.this.getEndPointShape().getRadius();
                    int radius2 = radius*radius;
                    // 1 on the target point, falling to 0 at the end point shape radius
                    iAccelerator = (radius2 - Point2D.distanceSq(target.x, target.y, mouseLoc.x, mouseLoc.y)) / radius2;
                }
            }
            return State.REJECTED;
        }
    }

    /**
     * Each channel is blended linearly toward white, (1-p)*c + p*255, then rounded. For example,
     * blue 200 with p=0.5 gives 227.5, which rounds to 228, and red 0 gives 127.5, which rounds to
     * 128.
     */
    static private Color createLighterColor(Color color, float percent) {
        int r = Math.round(
                (1.0f-percent) * color.getRed() +
                percent * 0xFF);
        int g = Math.round(
                (1.0f-percent) * color.getGreen() +
                percent * 0xFF);
        int b = Math.round(
                (1.0f-percent) * color.getBlue() +
                percent * 0xFF);
        return new Color(r,g,b);
    }
}
