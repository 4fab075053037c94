/*
 * Renders a workflow sticky note as a scene widget: a shadow border around a content widget that
 * holds a fading toolbar of Swing buttons, a wrapped text area drawn over a zoom-aware gradient,
 * and a bottom-right resize grip. The WFE_TStickyNote model feeds size, text and color in through
 * setModel and propertyChange. User gestures write back to the model and fire undoable edits
 * through the WFE_IGraphPinScene: editing text in an undecorated dialog, picking a color from a
 * popup, removing the note and resizing it. The Swing components sit in no real container, so
 * CompositableWidget paints them and forwards mouse and key events to them by hand.
 */
package com.dorviza.wf.editor2.widget;

import com.dorviza.wf.editor2.animator.WFE_IAnimator2;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_IElement;
import com.dorviza.wf.editor2.model.WFE_TStickyNote;
import com.dorviza.wf.editor2.widget.general.WFE_TScalableImageWidget;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.EditProvider;
import org.netbeans.api.visual.action.ResizeControlPointResolver;
import org.netbeans.api.visual.action.ResizeProvider;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.layout.Layout;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Outer widget of a note: its border draws the drop shadow, its single child is the content
 * widget, and it holds the four palette colors that the inner classes read through the private
 * getters.
 */
public class WFE_TStickyNoteWidget extends WFE_IElementWidget {

    /**
     * Padding around the toolbar row (top 3, left 2, bottom 3, right 2). StickyNoteLayout, the
     * minimum-height sum and the edit dialog's button panel all use it, so a change moves the
     * toolbar in both the scene and the dialog.
     */
    private static final Insets TITLE_BAR_INSETS = new Insets (3, 2, 3, 2);
    /**
     * Margin inside the text area, shared by the in-scene text area and the dialog's text area so
     * that text wraps at the same place in both.
     */
    private static final Insets TEXT_AREA_INSETS = new Insets (7, 5, 7, 5);
    /**
     * Size of the resize grip; it is passed as the grip widget's width and height, so it is also
     * the area where MyResizeControlPointResolver accepts a resize press.
     */
    private static final Dimension RESIZE_AREA_SIZE = new Dimension (13, 13);

    /**
     * Sole child of this widget; it holds every visible part of the note and is rebuilt only here,
     * so all later changes go through its methods.
     */
    private StickyNoteContentWidget iStickyNoteContentWidget;
    /**
     * Default palette, used until setModel applies a color name; setColor replaces all four colors
     * together for each of the eight known names.
     */
    private Color iButtonColor = new Color (186, 158, 16);
    private Color iToolbarColor = new Color (250, 245, 172);
    private Color iGradientTopColor = new Color (252, 252, 204);
    private Color iGradientBottomColor = new Color (242, 237, 171);

    /**
     * Field initializers run after super(scene) but before this body, so the palette colors
     * already exist when the StickyNoteContentWidget constructor reads them through the getters.
     */
    public WFE_TStickyNoteWidget (WFE_IGraphPinScene scene) {
        super (scene);
        setCheckClipping (true);
        iStickyNoteContentWidget = new StickyNoteContentWidget (scene);
        // The shadow border reserves insets of 4 on the top and left and 8 on the bottom and
        // right, so the content widget sits inside the outer bounds and the shadow spreads mostly
        // to the right and down.
        setBorder (new RectStickyNoteShadowPainter());
        addChild (iStickyNoteContentWidget);
    }

    @Override
    public void setLayers (LayerWidget[] layers) {
    }

    /**
     * The model is cast to WFE_TStickyNote, so any other element type throws ClassCastException
     * here; the content widget then takes the model's size, text and color name.
     */
    @Override
    public void setModel (WFE_IElement model) {
        super.setModel (model);
        // new Rectangle(Dimension) places the bounds at 0,0 with the model's size; this is the
        // content widget's size, and the outer widget adds the shadow insets around it.
        iStickyNoteContentWidget.setPreferredBounds (new Rectangle (((WFE_TStickyNote) model).getSize ()));
        iStickyNoteContentWidget.setText (((WFE_TStickyNote) model).getText ());
        setColor (((WFE_TStickyNote) model).getColor());
    }

    /**
     * Reacts to model events by property name: "text" and "size" update the content widget
     * directly, and a change named "yellow" passes its new value to setColor as a color name. Any
     * other name is handled by the superclass alone.
     */
    public void propertyChange (PropertyChangeEvent event) {
        super.propertyChange (event);
        if ("text".equals (event.getPropertyName ())) {
            iStickyNoteContentWidget.setText ((String) event.getNewValue ());
        } else if ("size".equals (event.getPropertyName ())) {
            iStickyNoteContentWidget.setPreferredBounds (new Rectangle ((Dimension) event.getNewValue ()));
        } else if ("yellow".equals (event.getPropertyName ())) {
            setColor ((String)event.getNewValue ());
        }
    }
    
    /**
     * A line-wrapping JTextArea computes its wrapped height from its current width, so the first
     * query gives a size, setSize applies it, and the second query reflects wrapping at that
     * width. A fixed 24 is added on top; for a preferred height of 48 the result is 72.
     */
    public int getPreferredHeight () {
        Dimension pref = iStickyNoteContentWidget.iTextArea.getPreferredSize ();
        iStickyNoteContentWidget.iTextArea.setSize (pref);
        pref = iStickyNoteContentWidget.iTextArea.getPreferredSize ();
        return pref.height + 24;
    }

    /**
     * The outer widget's state drives the fade: every state change is handed to the content
     * widget, which acts only on hover transitions.
     */
    protected void notifyStateChanged (ObjectState previousState, ObjectState state) {
        iStickyNoteContentWidget.notifyStateChanged (previousState, state);
    }

    /**
     * Each of the eight known names sets all four colors; any other name keeps the current palette
     * but still rebuilds the icons and gradient. A null name throws NullPointerException at the
     * first equals call. For "blue", the four fields change, then updateColors retints three
     * buttons and the grip and drops the cached gradient.
     */
    private void setColor (String theColor) {
        if (theColor.equals("yellow")) {
            iButtonColor = new Color(190, 165, 0);
            iToolbarColor = new Color(255, 242, 162);
            iGradientTopColor = new Color(255, 250, 212);
            iGradientBottomColor = new Color(255, 245, 185);
        } else if (theColor.equals("green")) {
            iButtonColor = new Color(111, 174, 0);
            iToolbarColor = new Color(217, 234, 192);
            iGradientTopColor = new Color(232, 242, 215);
            iGradientBottomColor = new Color(215, 234, 190);
        } else if (theColor.equals("olive")) {
            iButtonColor = new Color(162, 178, 0);
            iToolbarColor = new Color(228, 236, 164);
            iGradientTopColor = new Color(244, 246, 212);
            iGradientBottomColor = new Color(230, 236, 160);
        } else if (theColor.equals("blue")) {
            iButtonColor = new Color(26, 125, 203);
            iToolbarColor = new Color(180, 217, 250);
            iGradientTopColor = new Color(204, 230, 251);
            iGradientBottomColor = new Color(178, 218, 249);
        } else if (theColor.equals("pink")) {
            iButtonColor = new Color(195, 75, 83);
            iToolbarColor = new Color(244, 188, 192);
            iGradientTopColor = new Color(252, 219, 222);
            iGradientBottomColor = new Color(244, 188, 189);
        } else if (theColor.equals("orange")) {
            iButtonColor = new Color(210, 123, 2);
            iToolbarColor = new Color(251, 199, 137);
            iGradientTopColor = new Color(255, 231, 201);
            iGradientBottomColor = new Color(253, 216, 168);
        } else if (theColor.equals("gray")) {
            iButtonColor = new Color(132, 132, 132);
            iToolbarColor = new Color(216, 216, 216);
            iGradientTopColor = new Color(233, 233, 233);
            iGradientBottomColor = new Color(216, 216, 216);
        } else if (theColor.equals("purple")) {
            iButtonColor = new Color(160, 74, 170);
            iToolbarColor = new Color(219, 177, 224);
            iGradientTopColor = new Color(232, 208, 237);
            iGradientBottomColor = new Color(219, 180, 226);
        }

        // updateColors reads the fields through the getters, so it must run after the assignments
        // above; validating the scene then lays it out again and repaints it with the new colors.
        iStickyNoteContentWidget.updateColors ();
        getScene().validate ();
    }

    /**
     * Private getters used by the content widget and by the static StickyNoteDialog, which reaches
     * them through its own reference to the note widget.
     */
    private Color getButtonColor () {
        return iButtonColor;
    }

    private Color getToolbarColor () {
        return iToolbarColor;
    }

    private Color getGradientTopColor () {
        return iGradientTopColor;
    }

    private Color getGradientBottomColor () {
        return iGradientBottomColor;
    }

    /**
     * Tints an image: an ARGB canvas of the icon's size is filled with the solid color, then the
     * source is drawn with DstIn, so each pixel keeps the fill color but takes the source pixel's
     * alpha. The result is the icon's silhouette in the given color, whatever colors the source
     * had; ImageIcon is used to obtain the width and height.
     */
    private static ImageIcon createColoredImage (Image image, Color color) {
        ImageIcon icon = new ImageIcon (image);
        BufferedImage img = new BufferedImage (icon.getIconWidth (), icon.getIconHeight (),
                BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2 = img.createGraphics ();

        try {
            g2.setColor (color);
            g2.fillRect (0, 0, img.getWidth (), img.getHeight ());
            // DstIn multiplies the existing fill by the source alpha, so the fill vanishes
            // wherever the source image is transparent and stays at full strength where it is
            // opaque.
            g2.setComposite (AlphaComposite.DstIn);
            g2.drawImage (image, 0, 0, null);
        } finally {
            // Disposing in finally releases the graphics context even if drawing throws.
            g2.dispose ();
        }
        return new ImageIcon (img);
    }

    /**
     * Visible body of the note. It paints the toolbar background itself, hosts the three button
     * widgets, the text widget and the resize grip, places them with StickyNoteLayout, and owns
     * the fader and the resize action.
     */
    private class StickyNoteContentWidget extends Widget {

        /**
         * Border of the text widget that paints the gradient; updateColors swaps its colors when
         * the palette changes.
         */
        private StickyNotePainter iStickyNotePainter;
        private JTextArea iTextArea;
        private CompositableWidget iEditTextButtonWidget;
        private CompositableWidget iEditColorButtonWidget;
        private CompositableWidget iRemoveButtonWidget;
        private CompositableWidget iTextWidget;
        private WFE_TScalableImageWidget iResizeWidget;
        /**
         * Animates the composite of the three toolbar button widgets on hover; the text widget and
         * the grip are not faded.
         */
        private FaderAnimator iFader;

        public StickyNoteContentWidget (Scene scene) {
            super (scene);
            // The painter gets the scene so that it can read the zoom factor and build its
            // gradient image at device resolution.
            iStickyNotePainter = new StickyNotePainter (scene, getGradientTopColor (), getGradientBottomColor ());
            // Opaque with the toolbar color, so the strip above the text shows that color, while
            // the text widget's gradient covers the area below it.
            setOpaque (true);
            setBackground (getToolbarColor ());
            setCheckClipping (true);

            StickyNoteLayout layout = new StickyNoteLayout ();
            setLayout (layout);

            JButton button;
            button = new StickyNoteButton (new EditTextAction ());
            button.setIcon (createColoredImage (WFE_TLoc.getImageProvider ().getEditStickyNoteImage (),
                    getButtonColor ()));
            button.setOpaque (false);
            iEditTextButtonWidget = new CompositableWidget (scene, button);
            // The buttons start fully transparent (alpha 0) and appear only when hovering makes
            // the fader raise their alpha; they still receive clicks while invisible.
            iEditTextButtonWidget.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0f));
            addChild (iEditTextButtonWidget);

            button = new StickyNoteButton (new EditColorAction ());
            button.setIcon (createColoredImage (WFE_TLoc.getImageProvider ().getEditColorStickyNoteImage (),
                    getButtonColor ()));
            button.setOpaque (false);
            iEditColorButtonWidget = new CompositableWidget (scene, button);
            iEditColorButtonWidget.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0f));
            addChild (iEditColorButtonWidget);

            button = new StickyNoteButton (new RemoveAction ());
            button.setIcon (createColoredImage (WFE_TLoc.getImageProvider().getCloseStickyNoteImage (),
                    getButtonColor ()));
            button.setOpaque (false);
            iRemoveButtonWidget = new CompositableWidget (scene, button);
            iRemoveButtonWidget.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0f));
            addChild (iRemoveButtonWidget);

            // Toolbar order matters: widgets before the null entry are placed from the left edge,
            // and widgets after it from the right edge, so edit-text and edit-color sit on the
            // left and remove sits on the right.
            layout.addToToolbar (iEditTextButtonWidget);
            layout.addToToolbar (iEditColorButtonWidget);
            layout.addToToolbar (null);
            layout.addToToolbar (iRemoveButtonWidget);

            // One row and 20 columns only set an initial preferred size; StickyNoteLayout later
            // stretches the text widget to the note's full width and remaining height.
            iTextArea = new JTextArea (1, 20);
            iTextArea.setLineWrap (true);
            iTextArea.setWrapStyleWord (true);
            iTextArea.setMargin (TEXT_AREA_INSETS);
            // Not opaque, so the gradient drawn by the painter border stays visible behind the
            // text.
            iTextArea.setOpaque (false);
            iTextArea.setForeground (new Color (0, 0, 0, 190));
            iTextWidget = new CompositableWidget (scene, iTextArea);
            iTextWidget.setBorder (iStickyNotePainter);
            iTextWidget.setCheckClipping (true);
            // With mouse consumption off, the dispatcher rejects presses and drags, so they reach
            // the following actions, namely the edit action here and the parent's resize action.
            iTextWidget.setConsumeMouseEvents (false);
            // The edit provider walks up from the text widget to the enclosing note widget and
            // opens the editing dialog for it.
            iTextWidget.getActions().addAction (ActionFactory.createEditAction (new StickyNoteEditProvider ()));
            addChild (iTextWidget);

            // The grip image is tinted with the button color like the toolbar icons; updateColors
            // replaces it when the palette changes.
            Image image = createColoredImage (WFE_TLoc.getImageProvider().getResizeStickyNoteImage (),
                    getButtonColor ()).getImage ();
            iResizeWidget = new WFE_TScalableImageWidget (scene, RESIZE_AREA_SIZE.width, RESIZE_AREA_SIZE.height,
                    image);
            addChild (iResizeWidget);

            iFader = new FaderAnimator (scene, iEditTextButtonWidget, iEditColorButtonWidget, iRemoveButtonWidget);

            // Resize action with a null strategy; the resolver returns BOTTOM_RIGHT only when the
            // press lands on the grip, so presses elsewhere on the note do not start a resize, and
            // the provider records an undoable edit when the resize ends.
            getActions ().addAction (ActionFactory.createResizeAction (null,
                    new MyResizeControlPointResolver(), new StickyNoteResizeProvider ()));

            // Minimum height is the toolbar insets plus a button's height plus a one-line text
            // area; for a 20-pixel button and a 30-pixel text area it is 3 + 20 + 3 + 30 = 56. The
            // minimum width is half the default width.
            int minHeight = TITLE_BAR_INSETS.top + iEditTextButtonWidget.getComponent ().getPreferredSize ().height
                    + TITLE_BAR_INSETS.bottom + iTextArea.getPreferredSize ().height;
            // Default size until setModel or a "size" property change replaces it with the model's
            // size.
            setPreferredBounds (new Rectangle (WFE_IWidgetConstants.SIZE_STICKY_NOTE_WIDGET));
            setMinimumSize (new Dimension (WFE_IWidgetConstants.SIZE_STICKY_NOTE_WIDGET.width / 2, minHeight));
        }

        /**
         * The text area has no real container to schedule painting, so the text widget is
         * repainted explicitly after the text changes.
         */
        public void setText (String text) {
            iTextArea.setText (text);
            iTextWidget.repaint ();
        }
        
        /**
         * The model of the enclosing note widget, cast to WFE_TStickyNote; the color and resize
         * actions read and change the note through it.
         */
        public WFE_TStickyNote getStickyNote () {
            return (WFE_TStickyNote)WFE_TStickyNoteWidget.this.getModel();
        }            

        /**
         * The tint is baked into new images, so every icon and the grip are rebuilt from the
         * source images with the current button color; setGradientColors also drops the painter's
         * cached gradient so that the next paint rebuilds it.
         */
        private void updateColors () {
            setBackground (getToolbarColor ());
            ((JButton) iEditTextButtonWidget.getComponent ()).setIcon (createColoredImage (
                    WFE_TLoc.getImageProvider().getEditStickyNoteImage (), getButtonColor ()));
            ((JButton) iEditColorButtonWidget.getComponent ()).setIcon (createColoredImage (
                    WFE_TLoc.getImageProvider ().getEditColorStickyNoteImage (), getButtonColor ()));
            ((JButton) iRemoveButtonWidget.getComponent ()).setIcon (createColoredImage (
                    WFE_TLoc.getImageProvider ().getCloseStickyNoteImage (), getButtonColor ()));
            iResizeWidget.setImage (createColoredImage (
                    WFE_TLoc.getImageProvider ().getResizeStickyNoteImage (), getButtonColor ()).getImage ());
            iStickyNotePainter.setGradientColors (getGradientTopColor (), getGradientBottomColor ());
        }

        /**
         * Only hover transitions start a fade, and other state changes are ignored. Entering fades
         * alpha from 0 to 1, leaving fades it from 1 to 0, and each fade starts from that fixed
         * value rather than from the alpha reached so far.
         */
        protected void notifyStateChanged (ObjectState previousState, ObjectState state) {
            if (previousState.isHovered () == state.isHovered ()) {
                return;
            }
            iFader.setParams (state.isHovered () ? 0f : 1f, state.isHovered () ? 1f : 0f);
            iFader.start (500);
        }

        /**
         * Delegates layout to an absolute layout, which sizes each child from its own preferred
         * bounds; the real placement happens in justify, which runs because requiresJustification
         * always returns true.
         */
        private class StickyNoteLayout implements Layout {

            private Layout iDelegate;
            private Insets iInsets;
            private int iItemGap;
            private ArrayList<Widget> iToolbar;

            public StickyNoteLayout () {
                iDelegate = LayoutFactory.createAbsoluteLayout ();
                iInsets = TITLE_BAR_INSETS;
                iItemGap = 5;
                iToolbar = new ArrayList<Widget> ();
            }

            /**
             * The absolute layout gives each child its own size first; justify then reads those
             * sizes through getBounds and only moves the children.
             */
            public void layout (Widget widget) {
                iDelegate.layout (widget);
            }

            public boolean requiresJustification (Widget widget) {
                return true;
            }

            /**
             * With client width 200, 24-pixel buttons and a gap of 5, edit-text lands at x 2 and
             * edit-color at x 31; the right-hand pass starts at 198, so remove lands at x 174.
             * With a tallest button of 20, the text widget starts at y 26 and spans the full
             * width.
             */
            public void justify (Widget widget) {
                Rectangle clientArea = widget.getClientArea ();

                // Tallest toolbar widget seen in either pass; it sets where the text area begins.
                int maxHeight = 0;
                // toolbar children
                int x = iInsets.left;
                int y = iInsets.top;

                // widgets from left
                Widget w;
                Rectangle bounds;
                int idx = 0;
                // The left-hand pass stops at the first null separator or at the end of the list.
                while (idx < iToolbar.size ()) {
                    w = iToolbar.get (idx);
                    if (w == null) {
                        break;
                    }
                    bounds = w.getBounds ();
                    maxHeight = Math.max (maxHeight, bounds.height);
                    w.resolveBounds (new Point (x, y), bounds);
                    x += bounds.width + iItemGap;
                    idx ++;
                }

                //widgets from right, only when a null separator was reached
                if (idx < iToolbar.size ()) {
                    x = clientArea.width - iInsets.right;
                    y = iInsets.top;
                    // The right-hand pass walks from the last entry back to the separator, so the
                    // last widget added ends up rightmost.
                    idx = iToolbar.size ()-1;
                    while (idx >= 0) {
                        w = iToolbar.get (idx);
                        if (w == null)
                            break;
                        bounds = w.getBounds ();
                        maxHeight = Math.max (maxHeight, bounds.height);
                        // The width is subtracted before placing, so x becomes the widget's left
                        // edge and the gap is taken afterwards.
                        x -= bounds.width;
                        w.resolveBounds (new Point (x, y), bounds);
                        x -= iItemGap;

                        idx --;
                    }
                }

                // The text area starts below the toolbar row: top inset plus tallest widget plus
                // bottom inset.
                y = iInsets.top + maxHeight + iInsets.bottom;

                Point location = new Point (0, y);
                Rectangle contentArea = new Rectangle (clientArea.width, clientArea.height - y);
                // The text widget fills the full client width and everything below the toolbar, so
                // the gradient runs up to the right and bottom edges.
                iTextWidget.resolveBounds (location, contentArea);

                // The grip keeps its own size and is pinned to the bottom-right corner; it is
                // added after the text widget, so it is drawn over the text.
                bounds = iResizeWidget.getBounds ();
                location = new Point (clientArea.width - bounds.width, clientArea.height - bounds.height);
                iResizeWidget.resolveBounds (location, bounds);
            }

            public void addToToolbar (Widget w) {
                iToolbar.add (w);
            }
        }

        /**
         * Resolves a control point only for presses on the grip; returning null for every other
         * point keeps the resize action from starting.
         */
        private class MyResizeControlPointResolver implements ResizeControlPointResolver {

            /**
             * The incoming point is treated as local to the resized widget: it is converted to
             * scene coordinates, then into the grip's local coordinates, and hit-tested there.
             */
            public ResizeProvider.ControlPoint resolveControlPoint (Widget widget, Point scenePoint) {
                Point location = widget.convertLocalToScene (scenePoint);
                Point resizeTracker = iResizeWidget.convertSceneToLocal (location);
                if (iResizeWidget.isHitAt (resizeTracker)) {
                    return ResizeProvider.ControlPoint.BOTTOM_RIGHT;
                }
                return null;
            }
        }

        /**
         * Toolbar action that opens the same editing dialog as the edit action, passing the
         * enclosing note widget directly instead of searching for it.
         */
        private class EditTextAction extends AbstractAction {

            public EditTextAction () {
            }

            /**
             * A new provider is created on each click; it keeps no state, so this is equivalent to
             * reusing one.
             */
            public void actionPerformed (ActionEvent event) {
                new StickyNoteEditProvider ().edit (WFE_TStickyNoteWidget.this);
            }
        }

        /**
         * Builds a fresh popup on each click, so the check marks always reflect the model's color
         * at that moment rather than a stale menu.
         */
        private class EditColorAction extends AbstractAction {
        
            public EditColorAction() {
            }

            public void actionPerformed (ActionEvent event) {
                // Read from the model, not the widget's palette, so the checked item matches the
                // stored color name.
                String theColor = iStickyNoteContentWidget.getStickyNote().getColor();
                JPopupMenu popup = new JPopupMenu ();
                popup.add (new JCheckBoxMenuItem (new SetColorAction ("yellow", theColor)));
                popup.add (new JCheckBoxMenuItem (new SetColorAction ("blue", theColor)));
                popup.add (new JCheckBoxMenuItem (new SetColorAction ("green", theColor)));
                popup.add (new JCheckBoxMenuItem (new SetColorAction ("olive", theColor)));
                popup.add (new JCheckBoxMenuItem (new SetColorAction ("pink", theColor)));
                popup.add (new JCheckBoxMenuItem (new SetColorAction ("orange", theColor)));
                popup.add (new JCheckBoxMenuItem (new SetColorAction ("purple", theColor)));
                popup.add (new JCheckBoxMenuItem (new SetColorAction ("gray", theColor)));

                // Places the popup beside the color button: the button's bounds go from widget to
                // scene to view coordinates, and the menu opens at the right edge plus 2 pixels,
                // level with the button's top.
                Rectangle globalClipBounds = iEditColorButtonWidget.convertLocalToScene (iEditColorButtonWidget.getBounds ());
                Rectangle origClipBounds = iEditColorButtonWidget.getScene ().convertSceneToView (globalClipBounds);
                Point menuLocation = new Point (origClipBounds.getLocation ());
                menuLocation.x += origClipBounds.width;

                popup.show (iEditColorButtonWidget.getScene ().getView (), menuLocation.x + 2, menuLocation.y);
            }
        }

        /**
         * One instance per color name; the menu text is looked up under the key
         * "wfeditor.notecolor." followed by the name, and the icon is a swatch of that color's
         * toolbar shade.
         */
        private class SetColorAction extends AbstractAction {
            private String iColor;

            public SetColorAction (String theColor, String originalColor) {
                iColor = theColor;
                putValue (NAME, WFE_TLoc.translate("wfeditor.notecolor." + theColor));
                Icon icon = new StickyNoteColorPatchIcon (getColor (theColor));
                putValue (Action.SMALL_ICON, icon);
                // SELECTED_KEY makes the check box item show a check only for the note's
                // current color.
                putValue (SELECTED_KEY, Objects.equals (theColor, originalColor));
            }

            /**
             * Picking the current color does nothing and records no edit; otherwise the model gets
             * the new name and an undoable edit with the old and new names is fired from the
             * scene. The widget does not recolor itself here, since setColor runs only from
             * setModel or propertyChange.
             */
            public void actionPerformed (ActionEvent event) {
                WFE_TStickyNote theNote = iStickyNoteContentWidget.getStickyNote();
                String oldColor = theNote.getColor();
                if (!oldColor.equals (iColor)) {
                    theNote.setColor (iColor);
                    ChangeNoteColorEdit edit = new ChangeNoteColorEdit (theNote, oldColor, iColor);
                    UndoableEditEvent eventToFire = new UndoableEditEvent (iStickyNoteContentWidget.getScene(),
                            edit);
                    ((WFE_IGraphPinScene)iStickyNoteContentWidget.getScene()).fireUndoableEditEvent (eventToFire);
                }
            }

            /**
             * Swatch colors equal the toolbar colors set in setColor, so the two lists must be
             * kept in step; an unknown name yields a fully transparent swatch.
             */
            private Color getColor (String theColor) {
                if (theColor.equals("yellow"))
                    return new Color(255, 242, 162);
                else if (theColor.equals("green"))
                    return new Color(217, 234, 192);
                else if (theColor.equals("olive"))
                    return new Color(228, 236, 164);
                else if (theColor.equals("blue"))
                    return new Color(180, 217, 250);
                else if (theColor.equals("pink"))
                    return new Color(244, 188, 192);
                else if (theColor.equals("orange"))
                    return new Color(251, 199, 137);
                else if (theColor.equals("gray"))
                    return new Color(216, 216, 216);
                else if (theColor.equals("purple"))
                    return new Color(219, 177, 224);
                else
                    return new Color(255, 255, 255, 0);
            }

            /**
             * Undoable color change; both undo and redo call the superclass first, which throws if
             * the edit is not in the matching state, and only then set the color on the model.
             */
            private class ChangeNoteColorEdit extends AbstractUndoableEdit {
                private WFE_TStickyNote mNote;
                private String mOldColor, mNewColor;

                public ChangeNoteColorEdit (
                        WFE_TStickyNote note, String oldColor, String newColor) {
                    mNote = note;
                    mOldColor = oldColor;
                    mNewColor = newColor;
                }

                /**
                 * Name shown for this edit by undo and redo menus, read from the translation
                 * table.
                 */
                public String getPresentationName(){
                    return WFE_TLoc.translate ("wfeditor.action.editnotecolor");
                }    
            
                public void undo() throws CannotUndoException{
                    super.undo ();
                    mNote.setColor (mOldColor);
                }
            
                public void redo() throws CannotRedoException{
                    super.redo ();
                    mNote.setColor (mNewColor);
                }
            }
        }

        /**
         * Removes the note from the scene first and then fires an edit, so undo re-adds the same
         * model object; getScene here is the content widget's scene.
         */
        private class RemoveAction extends AbstractAction {

            public RemoveAction () {
            }

            public void actionPerformed (ActionEvent event) {
                ((WFE_IGraphPinScene) getScene()).removeStickyNote ((WFE_TStickyNote)WFE_TStickyNoteWidget.this.getModel());
                RemoveEdit edit = new RemoveEdit ((WFE_TStickyNote)WFE_TStickyNoteWidget.this.getModel());
                UndoableEditEvent eventToFire = new UndoableEditEvent (this, edit);
                ((WFE_IGraphPinScene) getScene()).fireUndoableEditEvent (eventToFire);
            }
            
            /**
             * Keeps the removed model object so that undo and redo can add it back to the scene or
             * remove it again; validating afterwards lays out the scene again.
             */
            private class RemoveEdit extends AbstractUndoableEdit {
                private WFE_TStickyNote mNote;

                public RemoveEdit (WFE_TStickyNote note) {
                    mNote = note;
                }

                public String getPresentationName(){
                    return WFE_TLoc.translate ("wfeditor.action.deletenote");
                }    
            
                public void undo() throws CannotUndoException{
                    super.undo ();
                    ((WFE_IGraphPinScene) getScene()).addStickyNote (mNote);
                    ((WFE_IGraphPinScene) getScene()).validate ();
                }
            
                public void redo() throws CannotRedoException{
                    super.redo ();
                    ((WFE_IGraphPinScene) getScene()).removeStickyNote (mNote);
                    ((WFE_IGraphPinScene) getScene()).validate ();
                }
            }
        }
    }

    /**
     * A 24 by 13 swatch: the whole area is filled with the darker shade, then a rectangle inset by
     * 1 pixel is filled with the color itself, leaving a 1-pixel frame. At (x, y) this draws 24 by
     * 13 in the dark shade and 22 by 11 at (x + 1, y + 1). A copy of the graphics is used so the
     * color change does not reach the caller.
     */
    private class StickyNoteColorPatchIcon implements Icon {

        private Color iColor;
        private Color iBorderColor;

        public StickyNoteColorPatchIcon (Color color) {
            iColor = color;
            iBorderColor = iColor.darker ();
        }

        public void paintIcon (Component component, Graphics g, int x, int y) {
            Graphics newG = g.create ();
            try {
                newG.setColor (iBorderColor);
                newG.fillRect (x, y, getIconWidth (), getIconHeight ());
                newG.setColor (iColor);
                newG.fillRect (x + 1, y + 1, getIconWidth () - 2, getIconHeight () - 2);
            } finally {
                newG.dispose ();
            }
        }

        public int getIconWidth () {
            return 24;
        }

        public int getIconHeight () {
            return 13;
        }
    }

    /**
     * Undoable resize holding the content sizes before and after the drag; undo and redo write the
     * size to the model and validate the scene so that layout reruns.
     */
    private class StickyNoteResizeEdit extends AbstractUndoableEdit {
        private WFE_TStickyNote mNote;
        private Dimension mOldSize, mNewSize;

        public StickyNoteResizeEdit (
                WFE_TStickyNote note, Dimension oldSize, Dimension newSize) {
            mNote = note;
            mOldSize = oldSize;
            mNewSize = newSize;
        }

        public String getPresentationName() {
            return WFE_TLoc.translate ("wfeditor.action.resizenote");
        }            

        public void undo () throws CannotUndoException {
            super.undo ();
            mNote.setSize (mOldSize);
            getScene().validate ();
        }
        
        public void redo() throws CannotRedoException{
            super.redo ();
            mNote.setSize (mNewSize);
            getScene().validate ();
        }
    }

    /**
     * Records the widget's size when a resize starts and compares it when the resize ends; only a
     * changed size is written to the model and fired as an undoable edit. resizingFinished relies
     * on resizingStarted having run first for the same drag.
     */
    private class StickyNoteResizeProvider implements ResizeProvider {

        private Dimension mOldSize;

        public void resizingStarted (Widget widget) {
            // Rectangle.getSize returns a new Dimension, so later bounds changes during the drag
            // do not alter the stored starting size.
            mOldSize = widget.getBounds().getSize();
        }

        public void resizingFinished (Widget widget) {
            Dimension size = widget.getBounds ().getSize ();
            if (!mOldSize.equals (size)) {
                ((WFE_TStickyNote)getModel()).setSize (size);
                // The resized widget is the content widget, so its bounds exclude the shadow
                // insets, matching the size that setModel applies to it.
                StickyNoteResizeEdit edit = new StickyNoteResizeEdit (((StickyNoteContentWidget)widget).getStickyNote(), mOldSize, size);
                UndoableEditEvent eventToFire = new UndoableEditEvent (widget.getScene(), edit);
                ((WFE_IGraphPinScene)widget.getScene()).fireUndoableEditEvent (eventToFire);
            }
        }
    }

    /**
     * A border used to paint a vertical gradient rather than edges. It caches a 1-pixel-wide image
     * of the gradient at the zoomed height and stretches it across the width, and its zero insets
     * leave the content in place.
     */
    private static class StickyNotePainter implements Border {

        private Scene iScene;
        private BufferedImage iNoteImage;
        private Color iGradientTopColor;
        private Color iGradientBottomColor;

        public StickyNotePainter (Scene scene, Color colorTop, Color colorBottom) {
            iScene = scene;
            iGradientTopColor = colorTop;
            iGradientBottomColor = colorBottom;
        }

        /**
         * Clearing the cached image forces the next paint to rebuild the gradient with the new
         * colors.
         */
        public void setGradientColors (Color colorTop, Color colorBottom) {
            iGradientTopColor = colorTop;
            iGradientBottomColor = colorBottom;
            iNoteImage = null;
        }

        /**
         * The dialog passes a null scene, so its gradient is built at zoom 1.
         */
        double getZoomFactor () {
            return iScene == null ? 1.0 : iScene.getZoomFactor ();
        }

        /**
         * Rebuilds the image only when the zoomed height changes. A height of 200 at zoom 1.5
         * gives a 300-pixel image; if height times zoom truncates to 0 or below, the cache is
         * cleared and nothing is painted. Width never matters, because the image is 1 pixel wide.
         */
        public void validate (int width, int height) {
            double zoom = getZoomFactor ();
            int startY = 0;
            int endY = (int) (height * zoom);

            if (endY <= 0) {
                iNoteImage = null;
            } else if (iNoteImage == null || iNoteImage.getHeight () != endY) {
                iNoteImage = new BufferedImage (1, endY, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = iNoteImage.createGraphics ();
                g2.setPaint (new GradientPaint (0.0f, startY, iGradientTopColor, 0.0f, endY,
                        iGradientBottomColor));
                g2.fillRect (0, startY, 1, endY - startY);
                g2.dispose ();
            }
        }

        /**
         * The graphics are scaled by 1 / zoom so that the already zoomed image is drawn at device
         * resolution; the width is multiplied by zoom to cover the same area. At zoom 2 with width
         * 100, 200 image pixels are drawn and shrink back to 100 logical pixels. The transform is
         * restored so that later painting is unaffected.
         */
        public void paintBorder (
                Component component, Graphics g, int ix, int iy, int widthDouble, int heightDouble) {
            validate (widthDouble, heightDouble);

            if (iNoteImage == null) {
                return;
            }

            double zoom = getZoomFactor ();

            Graphics2D g2 = (Graphics2D) g;
            AffineTransform prevXform = g2.getTransform ();
            g2.scale (1.0 / zoom, 1.0 / zoom);
            g2.drawImage (iNoteImage, ix, iy, (int) (widthDouble * zoom), iNoteImage.getHeight (), null);
            g2.setTransform (prevXform);
        }

        public Insets getBorderInsets (Component component) {
            return new Insets (0, 0, 0, 0);
        }

        public boolean isBorderOpaque () {
            return false;
        }
    }

    /**
     * Drop shadow made of eight nested rounded rectangles, each 1 pixel further in, with alpha (i
     * × 1.2) × 0.005, which goes from 0 at i = 0 to 0.042 at i = 7. The layers overlap, so the
     * shadow darkens towards the middle; the content painted on top hides all but the edges.
     */
    private static class RectStickyNoteShadowPainter implements Border {

        public RectStickyNoteShadowPainter () {
        }

        public Insets getBorderInsets (Component component) {
            return new Insets (4, 4, 8, 8);
        }

        public boolean isBorderOpaque () {
            return false;
        }

        public void paintBorder (
                Component component, Graphics g, int ix, int iy, int width, int height) {
            Graphics2D g2 = (Graphics2D) g;
            int arc = 20;
            for (int i = 0; i < 8; i ++) {
                float alpha = (i * 1.2f) * 0.005f;
                g2.setPaint (new Color (0.0f, 0.0f, 0.0f, alpha));
                g2.fillRoundRect (ix + i, iy + i, width - i * 2, height - i * 2, arc, arc);
            }
        }
    }

    /**
     * Undecorated, modeless dialog placed over the note on screen and given the note's size, used
     * to edit the text in a real text area. It closes through Done or on losing focus, writes the
     * text to the model and shows the note widget again.
     */
    private static class StickyNoteDialog extends JDialog {

        private JButton iDoneButton;
        private JTextArea iTextArea;
        private WFE_TStickyNoteWidget iNoteWidget;
        private WFE_TStickyNote iNote;
        private WindowFocusListener iWindowFocusHandler;
        private WindowListener iWindowHandler;

        public StickyNoteDialog (Window owner, WFE_TStickyNoteWidget noteWidget) {
            super (owner);
            init (noteWidget);
        }

        /**
         * Both handlers are detached before the window is torn down, so a focus loss during
         * disposal cannot click Done a second time.
         */
        public void dispose () {
            removeWindowListener(iWindowHandler);
            removeWindowFocusListener(iWindowFocusHandler);
            super.dispose ();
        }

        private void init (WFE_TStickyNoteWidget noteWidget) {
            iNoteWidget = noteWidget;
            iNote = (WFE_TStickyNote) iNoteWidget.getModel();

            iWindowFocusHandler = new WindowFocusListener () {

                public void windowGainedFocus (WindowEvent e) {
                }

                // Losing focus, for example by clicking elsewhere, commits the text: doClick(300)
                // shows the button pressed for 300 ms and then runs DoneAction.
                public void windowLostFocus (WindowEvent e) {
                    iDoneButton.doClick (300);
                }
            };

            iWindowHandler = new WindowAdapter () {

                // The text area takes focus when the window opens, and the focus handler is
                // attached on a later event, so focus changes raised while the window is opening
                // do not trigger Done at once.
                public void windowOpened (WindowEvent e) {
                    iTextArea.requestFocusInWindow ();
                    SwingUtilities.invokeLater (new Runnable () {

                        public void run () {
                            addWindowFocusListener (iWindowFocusHandler);
                        }
                    });
                }
            };

            addWindowListener (iWindowHandler);

            setUndecorated (true);
            JPanel contentPane = new JPanel (new BorderLayout ());
            setContentPane (contentPane);

            // Built with a null scene, so the dialog's gradient ignores the scene zoom and uses
            // the note's current palette colors.
            StickyNotePainter painter = new StickyNotePainter (null,
                    iNoteWidget.getGradientTopColor (), iNoteWidget.getGradientBottomColor ());

            JPanel mainPanel = new JPanel (new BorderLayout ());
            contentPane.add (mainPanel, BorderLayout.CENTER);

            // The note's bounds go from scene to view to screen coordinates. The dialog is then
            // centered over the zoomed note at unzoomed size: at zoom 2 a note 100 wide spans 200
            // in the view, so x moves by 50.
            Rectangle globalClipBounds = iNoteWidget.convertLocalToScene (iNoteWidget.getBounds ());
            Rectangle origClipBounds = iNoteWidget.getScene ().convertSceneToView (globalClipBounds);
            Point location = origClipBounds.getLocation ();
            SwingUtilities.convertPointToScreen (location, iNoteWidget.getScene ().getView ());
            Rectangle preferredBounds = iNoteWidget.getBounds ();
            location.x += (origClipBounds.width - preferredBounds.width) / 2;
            location.y += (origClipBounds.height - preferredBounds.height) / 2;
            Dimension size = preferredBounds.getSize ();

            // With per-pixel translucency the window is made non-opaque, draws the same shadow
            // border as the note and turns off the native window shadow. Otherwise a 1-pixel line
            // border is used and the window moves by the note border's insets minus 1; with a left
            // inset of 4 that is 3 pixels.
            if (TranslucencySupport.isPerpixelTranslucencySupported (getGraphicsConfiguration ())) {
                TranslucencySupport.setWindowOpaque (this, false);
                contentPane.setBorder (new RectStickyNoteShadowPainter ());
                getRootPane().putClientProperty("Window.shadow", Boolean.FALSE);
            } else {
                contentPane.setBorder (BorderFactory.createLineBorder (UIManager.getColor ("Table.selectionBackground"), 1));
                Insets insets = iNoteWidget.getBorder().getInsets ();
                location.x += insets.left - 1;
                location.y += insets.top - 1;
            }

            setLocation (location);
            setSize (size);

            // The Done button cannot take focus, so clicking it leaves focus in the text area; its
            // icon is tinted with the note's button color.
            iDoneButton = new StickyNoteButton (new DoneAction ());
            iDoneButton.setOpaque (false);
            iDoneButton.setFocusable (false);
            iDoneButton.setIcon (createColoredImage (
                    WFE_TLoc.getImageProvider().getDoneEditingStickyNoteImage (), iNoteWidget.getButtonColor ()));

            iTextArea = new JTextArea ();
            iTextArea.setOpaque (false);
            iTextArea.setLineWrap (true);
            iTextArea.setWrapStyleWord (true);
            iTextArea.setMargin (TEXT_AREA_INSETS);
            iTextArea.setForeground (new Color (0, 0, 0, 190));
            // Only vertical scrolling is offered; with line wrap on, the text never needs
            // horizontal space.
            JScrollPane scrollPane = new JScrollPane (iTextArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setOpaque (true);
            scrollPane.setBorder (painter);

            // The transparent viewport lets the painter border's gradient show behind the text.
            scrollPane.getViewport().setOpaque(false);
            scrollPane.setBorder (painter);

            JPanel buttonsPanel = new JPanel ();
            buttonsPanel.setOpaque (true);
            buttonsPanel.setBackground (iNoteWidget.getToolbarColor ());
            buttonsPanel.setBorder (new EmptyBorder (TITLE_BAR_INSETS));
            buttonsPanel.setLayout (new BoxLayout (buttonsPanel, BoxLayout.X_AXIS));
            buttonsPanel.add (iDoneButton);
            buttonsPanel.add (Box.createHorizontalGlue ());

            mainPanel.add (buttonsPanel, BorderLayout.NORTH);
            mainPanel.add (scrollPane, BorderLayout.CENTER);

            // The text is copied from the model last, after the text area has been built and
            // placed.
            iTextArea.setText (iNote.getText ());
        }

        private class DoneAction extends AbstractAction {

            public DoneAction () {
            }

            /**
             * The old text is read before the model is updated, so the comparison below sees the
             * value before the edit. The dialog is hidden and disposed, the note widget is shown
             * again and the scene laid out and repainted; only changed text records an undoable
             * edit.
             */
            public void actionPerformed (ActionEvent event) {
                String oldText = iNote.getText();
                String theText = iTextArea.getText ();
                iNote.setText (theText);
                setVisible (false);
                dispose ();
                iNoteWidget.setVisible (true);
                iNoteWidget.getScene().validate ();
                iNoteWidget.getScene().repaint ();
                if (!oldText.equals(theText)) {
                    ChangeNoteEdit edit = new ChangeNoteEdit (
                            (WFE_IGraphPinScene)iNoteWidget.getScene(), iNote, oldText, theText);
                    UndoableEditEvent eventToFire = new UndoableEditEvent (this, edit);
                    ((WFE_IGraphPinScene)iNoteWidget.getScene()).fireUndoableEditEvent (eventToFire);
                }
            }
        }

        /**
         * Undoable text change; it keeps its own scene reference because it belongs to the dialog,
         * and it validates that scene after each undo or redo so the widget relayouts for the new
         * text.
         */
        private class ChangeNoteEdit extends AbstractUndoableEdit {
            private WFE_IGraphPinScene mScene;
            private WFE_TStickyNote mNote;
            private String mOldText, mNewText;

            public ChangeNoteEdit (
                    WFE_IGraphPinScene scene, WFE_TStickyNote note, String oldText, String newText) {
                mScene = scene;
                mNote = note;
                mOldText = oldText;
                mNewText = newText;
            }

            public String getPresentationName(){
                return WFE_TLoc.translate("wfeditor.action.editnote");
            }    
        
            public void undo() throws CannotUndoException{
                super.undo ();
                mNote.setText (mOldText);
                mScene.validate ();
            }
        
            public void redo() throws CannotRedoException{
                super.redo ();
                mNote.setText (mNewText);
                mScene.validate ();
            }
        }
    }

    /**
     * Flat button: no content fill, 2/4 pixel padding, bold italic font, and rollover enabled so
     * its look can change on the entered and exited events that CompositableWidget synthesizes.
     */
    private static class StickyNoteButton extends JButton {

        public StickyNoteButton (Action action) {
            super (action);

            setContentAreaFilled (false);
            setBorder (BorderFactory.createEmptyBorder (2, 4, 2, 4));
            setFont (getFont ().deriveFont (Font.BOLD | Font.ITALIC));
            setRolloverEnabled (true);
        }
    }

    /**
     * Accepts any widget and walks up its parents to the first WFE_TStickyNoteWidget, doing
     * nothing if there is none. The dialog is modeless, so setVisible returns at once and the note
     * widget is hidden while the dialog shows its text; DoneAction shows it again.
     */
    private static class StickyNoteEditProvider implements EditProvider {

        public void edit (Widget widget) {
            if (!(widget instanceof WFE_TStickyNoteWidget)) {
                Widget parent = widget.getParentWidget ();
                while (parent != null) {
                    if (parent instanceof WFE_TStickyNoteWidget) {
                        widget = parent;
                        break;
                    }
                    parent = parent.getParentWidget ();
                }
            }
            if (!(widget instanceof WFE_TStickyNoteWidget)) {
                return;
            }

            Window window = SwingUtilities.getWindowAncestor (widget.getScene ().getView ());
            WFE_TStickyNoteWidget noteWidget = ((WFE_TStickyNoteWidget) widget);
            new StickyNoteDialog (window, noteWidget).setVisible (true);
            widget.setVisible (false);
        }
    }

    /**
     * Lets FaderAnimator set alpha on the button widgets without depending on their concrete type.
     */
    private interface Compositable {

        public void setComposite (Composite composite);
    }

    /**
     * Hosts a Swing component that belongs to no container: its client area is the component's
     * preferred size, it paints the component into the scene graphics with an optional composite,
     * and it forwards mouse and key input through WidgetActionDispatcher. The scene's hover action
     * marks the widget hovered, and that state becomes entered and exited events.
     */
    private static class CompositableWidget extends Widget implements
            Compositable {

        private JComponent iComponent;
        private Composite iComposite;
        private boolean iConsumeMouseEvents = true;

        public CompositableWidget (Scene scene, JComponent component) {
            super (scene);

            iComponent = component;
            getActions ().addAction (new WidgetActionDispatcher ());
            getActions ().addAction (scene.createWidgetHoverAction ());
        }

        public JComponent getComponent () {
            return iComponent;
        }

        /**
         * Revalidating after a composite change makes the scene repaint the widget with the new
         * alpha on the next pass.
         */
        public void setComposite (Composite composite) {
            iComposite = composite;
            revalidate ();
        }

        public boolean isConsumeMouseEvents () {
            return iConsumeMouseEvents;
        }

        public void setConsumeMouseEvents (boolean consumeMouseEvents) {
            iConsumeMouseEvents = consumeMouseEvents;
        }

        /**
         * Preferred size drives the client area, but the layout may assign other bounds;
         * paintWidget resizes the component to whatever bounds the widget actually has.
         */
        protected Rectangle calculateClientArea () {
            return new Rectangle (iComponent.getPreferredSize ());
        }

        /**
         * Turns hover changes into synthetic entered and exited events at 0,0, so rollover-aware
         * components such as the toolbar buttons update their look.
         */
        protected void notifyStateChanged (ObjectState previousState, ObjectState state) {
            if (previousState.isHovered () == state.isHovered ()) {
                return;
            }

            MouseEvent mouseEvent;
            if (state.isHovered ()) {
                mouseEvent = new MouseEvent (iComponent, MouseEvent.MOUSE_ENTERED,
                        System.currentTimeMillis (), 0, 0, 0, 0, false);
            } else {
                mouseEvent = new MouseEvent (iComponent, MouseEvent.MOUSE_EXITED,
                        System.currentTimeMillis (), 0, 0, 0, 0, false);
            }
            iComponent.dispatchEvent (mouseEvent);
            repaint ();
        }

        /**
         * The component is sized to the widget's bounds before painting, so it lays out and wraps
         * at that size. The rendering hints and composite are saved and restored because the
         * scene's graphics are shared with the widgets painted after this one.
         */
        protected void paintWidget () {
            iComponent.setSize (getBounds ().getSize ());

            Graphics2D g2 = getGraphics ();
            RenderingHints hints = (RenderingHints) g2.getRenderingHints ().clone ();
            g2.setRenderingHint (RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            Composite oldComposite = g2.getComposite ();
            if (iComposite != null) {
                g2.setComposite (iComposite);
            }
            iComponent.paint (g2);
            g2.setRenderingHints (hints);
            g2.setComposite (oldComposite);
        }

        /**
         * Rebuilds a Swing mouse event from the widget event with its widget-local point; the
         * legacy and extended modifiers are combined with OR.
         */
        private static MouseEvent toMouseEvent (Component component, int id,
                WidgetAction.WidgetMouseEvent event) {
            return new MouseEvent (component, id, event.getWhen (),
                    event.getModifiersEx () | event.getModifiers (),
                    event.getPoint ().x, event.getPoint ().y,
                    event.getClickCount (), event.isPopupTrigger (),
                    event.getButton ());
        }

        /**
         * Rebuilds a Swing key event targeted at the hosted component, with the same combination
         * of legacy and extended modifiers.
         */
        private static KeyEvent toKeyEvent (Component component, int id,
                WidgetAction.WidgetKeyEvent event) {
            return new KeyEvent (component, id, event.getWhen (),
                    event.getModifiersEx () | event.getModifiers (),
                    event.getKeyCode (), event.getKeyChar (),
                    event.getKeyLocation ());
        }

        /**
         * Locking adapter: a press on a consuming widget locks the action to that widget so that
         * drags and the release keep coming here. The release ends the lock and forwards the
         * release to the component.
         */
        private class WidgetActionDispatcher extends WidgetAction.LockedAdapter {

            private Widget iSourceWidget = null;
            private boolean iMouseExited = false;

            protected boolean isLocked () {
                return iSourceWidget != null;
            }

            /**
             * While already locked, a press only renews the lock without dispatching again; a
             * non-consuming widget rejects the press so that later actions can handle it.
             */
            public State mousePressed (Widget widget, WidgetMouseEvent event) {
                if (isLocked ()) {
                    return State.createLocked (widget, this);
                }
                if (!isConsumeMouseEvents ()) {
                    return State.REJECTED;
                }
                iSourceWidget = widget;
                iComponent.dispatchEvent (
                        toMouseEvent (iComponent, MouseEvent.MOUSE_PRESSED, event));
                repaint ();
                return State.createLocked (widget, this);
            }

            /**
             * move returns true only for the widget that took the press; in that case the lock
             * ends. The release is forwarded to the component either way, but CONSUMED is returned
             * only for the locked widget.
             */
            public State mouseReleased (Widget widget, WidgetMouseEvent event) {
                boolean consume = move (widget, event.getPoint ());
                if (consume) {
                    cancel ();
                }
                iComponent.dispatchEvent (
                        toMouseEvent (iComponent, MouseEvent.MOUSE_RELEASED, event));
                repaint ();
                if (!isConsumeMouseEvents ()) {
                    return State.REJECTED;
                }
                return consume ? State.CONSUMED : State.REJECTED;
            }

            /**
             * Drags keep the lock only on the pressed widget, while move reports crossings of the
             * widget's edge to the component.
             */
            public State mouseDragged (Widget widget, WidgetMouseEvent event) {
                if (!isConsumeMouseEvents ()) {
                    return State.REJECTED;
                }
                return move (widget, event.getPoint ()) ?
                        State.createLocked (widget, this) : State.REJECTED;
            }

            private void cancel () {
                iSourceWidget = null;
                iMouseExited = false;
            }

            /**
             * For a widget 24 by 20, dragging to (30, 5) sends one exited event, and returning
             * inside sends one entered event; iMouseExited keeps repeated moves on the same side
             * from sending duplicates.
             */
            private boolean move (Widget widget, Point point) {
                if (iSourceWidget != widget) {
                    return false;
                }

                Rectangle bounds = widget.getBounds ();
                if (point.x >= 0 && point.x <= bounds.width &&
                        point.y >= 0 && point.y <= bounds.height) {
                    if (iMouseExited) {
                        iComponent.dispatchEvent (
                                new MouseEvent (iComponent, MouseEvent.MOUSE_ENTERED,
                                        System.currentTimeMillis (), 0, 0, 0, 0, false));
                        repaint ();
                        iMouseExited = false;
                    }
                } else {
                    if (!iMouseExited) {
                        iComponent.dispatchEvent (
                                new MouseEvent (iComponent, MouseEvent.MOUSE_EXITED,
                                        System.currentTimeMillis (), 0, 0, 0, 0, false));
                        repaint ();
                        iMouseExited = true;
                    }
                }

                return true;
            }

            public State keyPressed (Widget widget, WidgetKeyEvent event) {
                return handleKeyEvent (
                        toKeyEvent (iComponent, KeyEvent.KEY_PRESSED, event));
            }

            public State keyReleased (Widget widget, WidgetKeyEvent event) {
                return handleKeyEvent (
                        toKeyEvent (iComponent, KeyEvent.KEY_RELEASED, event));
            }

            public State keyTyped (Widget widget, WidgetKeyEvent event) {
                return handleKeyEvent (
                        toKeyEvent (iComponent, KeyEvent.KEY_TYPED, event));
            }

            /**
             * Looks the keystroke up first in the look-and-feel input map for the focused
             * condition, and falls back to the component's own input and action maps as a pair.
             * The bound action runs with the key character as its command; CHAIN_ONLY lets other
             * actions see the key as well.
             */
            private State handleKeyEvent (KeyEvent event) {
                InputMap imBase = SwingUtilities.getUIInputMap (iComponent, 0);
                ActionMap amBase = SwingUtilities.getUIActionMap (iComponent);

                KeyStroke stroke = KeyStroke.getKeyStrokeForEvent (event);
                if (stroke == null) {
                    return State.REJECTED;
                }
                Object key = imBase.get (stroke);
                if (key == null) {
                    imBase = iComponent.getInputMap (0);
                    amBase = iComponent.getActionMap ();
                    key = imBase.get (stroke);
                    if (key == null) {
                        return State.REJECTED;
                    }
                }

                Action action = amBase.get (key);
                action.actionPerformed (new ActionEvent (iComponent,
                        ActionEvent.ACTION_PERFORMED, stroke.getKeyChar () + "",
                        event.getWhen (), event.getModifiersEx () | event.getModifiers ()));
                repaint ();
                return State.CHAIN_ONLY;
            }

        }
    }

    /**
     * Sets the same alpha on each compositable on every tick: start plus progress times the
     * difference. Fading from 0 to 1 at a progress of 0.25 gives 0.25. AlphaComposite.getInstance
     * throws IllegalArgumentException for an alpha outside 0 to 1.
     */
    private static class FaderAnimator extends WFE_IAnimator2 {

        private Compositable[] iCompositables;
        private float iAlphaStart;
        private float iAlphaDiff;

        public FaderAnimator (Scene scene, Compositable... compositables) {
            super (scene);
            iCompositables = compositables;
        }

        /**
         * Any running fade is stopped first, so its ticks cannot overwrite the new range.
         */
        public void setParams (float alphaStart, float alphaEnd) {
            stop ();
            iAlphaStart = alphaStart;
            iAlphaDiff = alphaEnd - alphaStart;
        }

        protected void tick () {
            double progress = getProgress ();
            Composite composite = AlphaComposite.getInstance (AlphaComposite.SRC_OVER,
                    iAlphaStart + ((float) (progress * iAlphaDiff)));
            for (Compositable c : iCompositables) {
                c.setComposite (composite);
            }
        }
    }

    /**
     * Loads AWTUtilities and its Translucency type once by reflection. If either is missing, both
     * stay null and the helpers below return false or do nothing; the finally block assigns each
     * final field exactly once.
     */
    private static class TranslucencySupport {

        private static final Class<?> sAWTUtilitiesClass;
        private static final Class<?> sTranslucencyClass;

        static {
            Class<?> aWTUtilitiesClass = null;
            Class<?> translucencyClass = null;

            try {
                aWTUtilitiesClass = Class.forName ("com.sun.awt.AWTUtilities");
                translucencyClass = Class.forName ("com.sun.awt.AWTUtilities$Translucency");
            } catch (Throwable ex) {
                aWTUtilitiesClass = null;
                translucencyClass = null;
            } finally {
                sAWTUtilitiesClass = aWTUtilitiesClass;
                sTranslucencyClass = translucencyClass;
            }
        }

        /**
         * True only when per-pixel translucency is both supported and available for the given
         * graphics configuration; any reflection failure prints the stack trace and yields false.
         */
        public static boolean isPerpixelTranslucencySupported (
                GraphicsConfiguration gc) {
            if (sAWTUtilitiesClass != null) {
                try {
                    Object perpixel = sTranslucencyClass.getField ("PERPIXEL_TRANSLUCENT").get (null);
                    Method isSupported = sAWTUtilitiesClass.getMethod ("isTranslucencySupported", sTranslucencyClass);
                    boolean isSupportedByModerator = (Boolean) isSupported.invoke (null, perpixel);
                    Method isCapable = sAWTUtilitiesClass.getMethod ("isTranslucencyCapable", GraphicsConfiguration.class);
                    boolean isCapableByModerator = (Boolean) isCapable.invoke (null, gc);

                    return isSupportedByModerator && isCapableByModerator;
                } catch (Throwable ex) {
                    ex.printStackTrace ();
                }
            }
            return false;
        }

        /**
         * Sets a draggable-background root pane property for dialogs and frames, then calls
         * setWindowOpaque by reflection; failures are printed and leave the window as it was.
         */
        public static void setWindowOpaque (Window window, boolean opaque) {
            if (sAWTUtilitiesClass != null) {
                try {
                    Method setWindowOpaque = sAWTUtilitiesClass.getMethod ("setWindowOpaque", Window.class, Boolean.TYPE);
                    if (window instanceof JDialog) {
                        ((JDialog)window).getRootPane().putClientProperty("apple.awt.draggableWindowBackground",
                        opaque);
                    } else if (window instanceof JFrame) {
                        ((JFrame)window).getRootPane().putClientProperty("apple.awt.draggableWindowBackground",
                        opaque);
                    }
                    
                    setWindowOpaque.invoke (null, window, opaque);
                } catch (Throwable ex) {
                    ex.printStackTrace ();
                }
            }
        }
    }

}
