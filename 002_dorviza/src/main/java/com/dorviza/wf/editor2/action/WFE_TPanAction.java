/*
 * Scrolls the scroll pane that encloses the scene's view. A key dispatcher registered with the
 * global focus manager tracks the space key and the keyboard modifiers to toggle an active flag
 * and a hand cursor. While active, a plain left-button press locks the action onto the widget.
 * Each drag or release then shifts the visible rectangle by the mouse movement since the last
 * event, measured in screen coordinates. Unit wheel scrolling moves the view 10 per unit,
 * vertically or with shift horizontally, whether or not the action is active. The cursor changes
 * only after installKeyBindings has stored the view component.
 */
package com.dorviza.wf.editor2.action;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * This widget action supports panning using SPACE+drag. Panning is not
 * activated while another keyboard modifier is held down together with SPACE.
 * The mouse wheel scrolls the view vertically, or horizontally while SHIFT is
 * held down.
 */
public class WFE_TPanAction
        extends
        WidgetAction.Adapter
{
    /**
     * Combines the keyboard modifier bits with the platform's menu shortcut mask; the key
     * dispatcher drops any other modifier bits while panning is active.
     */
    private final int KEYBOARD_MODIFIERS_MASK = InputEvent.SHIFT_MASK
            | InputEvent.CTRL_MASK | InputEvent.META_MASK | InputEvent.ALT_MASK
            | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    private Scene iScene;

    private JScrollPane iScrollPane;

    private Component iView;

    /**
     * Kept in screen coordinates because the view scrolls under the mouse during a pan, which
     * would shift view coordinates between events.
     */
    private Point iLastLocation;

    private boolean iActive = false;

    /**
     * True from an accepted press until the release; drag and release events are rejected outside
     * it.
     */
    private boolean iPanning = false;

    private KeyEventHandler iKeyEventHandler = new KeyEventHandler();

    @Override
    public State mousePressed(Widget aWidget,
            WidgetMouseEvent aEvent)
    {
        // Requires button 1, an active space key and exactly the button-1 down mask, so any held
        // keyboard modifier or extra button rejects the press.
        if (aEvent.getButton() == 1 && isActive()
                && aEvent.getModifiersEx() == MouseEvent.BUTTON1_DOWN_MASK)
        {
            iScene = aWidget.getScene();
            iScrollPane = findScrollPane(iScene.getView());
            // Without a scroll pane ancestor the press is rejected and other actions may handle
            // it.
            if (iScrollPane != null)
            {
                iPanning = true;
                iLastLocation = iScene.convertSceneToView(aWidget
                        .convertLocalToScene(aEvent.getPoint()));
                SwingUtilities.convertPointToScreen(iLastLocation,
                        iScene.getView());
                // A locked state routes the following drag and release events to this action.
                return State.createLocked(aWidget, this);
            }
        }
        return State.REJECTED;
    }

    @Override
    public State mouseReleased(Widget aWidget,
            WidgetMouseEvent aEvent)
    {
        if (!iPanning)
        {
            return State.REJECTED;
        }
        // The release applies the last movement step before panning ends. updateCursor then
        // restores the default cursor if space is no longer held.
        pan(aWidget, aEvent.getPoint());
        iScrollPane = null;
        iPanning = false;
        updateCursor();
        return State.createLocked(aWidget, this);
    }

    @Override
    public State mouseDragged(Widget aWidget,
            WidgetMouseEvent aEvent)
    {
        if (!iPanning)
        {
            return State.REJECTED;
        }
        pan(aWidget, aEvent.getPoint());
        return State.createLocked(aWidget, this);
    }

    @Override
    public State mouseWheelMoved(Widget aWidget,
            WidgetMouseWheelEvent aEvent)
    {
        iScene = aWidget.getScene();
        JComponent view = iScene.getView();
        Rectangle rect = view.getVisibleRect();
        if (aEvent.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
        {
            // Ten per unit: a wheel event of 3 units moves the visible rectangle by 30.
            int i = aEvent.getUnitsToScroll() * 10;
            if (aEvent.isShiftDown())
            {
                rect.x += i;
            }
            else
            {
                rect.y += i;
            }
            view.scrollRectToVisible(rect);
            return State.CONSUMED;
        }
        // Block scrolling is not handled here and is left to other actions.
        return State.REJECTED;
    }

    public void installKeyBindings(InputMap aInputMap,
            ActionMap aActionMap,
            Component aView)
    {
        iView = aView;
        KeyboardFocusManager manager = KeyboardFocusManager
                .getCurrentKeyboardFocusManager();
        // Removing before adding keeps a single registration if the bindings are installed twice.
        manager.removeKeyEventDispatcher(iKeyEventHandler);
        manager.addKeyEventDispatcher(iKeyEventHandler);
    }

    public void uninstallKeyBindings()
    {
        iView = null;
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .removeKeyEventDispatcher(iKeyEventHandler);
    }

    /**
     * Walks up the parents and stops at the first scroll pane, or at a parent that is not a
     * JComponent, such as a window, which yields null.
     */
    private JScrollPane findScrollPane(JComponent aComponent)
    {
        while (aComponent != null)
        {
            if (aComponent instanceof JScrollPane)
            {
                return (JScrollPane) aComponent;
            }
            Container parent = aComponent.getParent();
            if (!(parent instanceof JComponent))
            {
                return null;
            }
            aComponent = (JComponent) parent;
        }
        return null;
    }

    private void setActive(boolean active)
    {
        // An unchanged state skips the cursor update.
        if (iActive == active)
        {
            return;
        }
        iActive = active;
        updateCursor();
    }

    private void updateCursor()
    {
        if (iView != null)
        {
            if (iActive || iPanning)
            {
                iView.setCursor(Cursor
                        .getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            else
            {
                // The default cursor is restored only if the hand is still shown, so a cursor set
                // elsewhere in the meantime is kept.
                if (iView.getCursor().equals(
                        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)))
                {
                    iView.setCursor(Cursor
                            .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        }
    }

    private boolean isActive()
    {
        return iActive;
    }

    private boolean pan(Widget aWidget,
            Point aPoint)
    {
        // Events after release, or from a widget of another scene than the one pressed on, move
        // nothing.
        if (iScrollPane == null || iScene != aWidget.getScene())
        {
            return false;
        }

        Point point = iScene.convertSceneToView(aWidget
                .convertLocalToScene(aPoint));
        SwingUtilities.convertPointToScreen(point, iScene.getView());
        JComponent view = iScene.getView();
        Rectangle rect = view.getVisibleRect();
        // The visible rectangle moves opposite to the mouse, so the content follows the pointer.
        // From (500,300) to (480,310), the rectangle moves by +20 in x and -10 in y.
        rect.x += iLastLocation.x - point.x;
        rect.y += iLastLocation.y - point.y;
        view.scrollRectToVisible(rect);

        // The current point becomes the reference, so each call scrolls only by the step since the
        // previous event.
        iLastLocation = point;
        return true;
    }

    /**
     * Remembers whether space is held, updated only by space key events, and combines it with the
     * modifiers of each key press or release to set the action's active state.
     */
    private class KeyEventHandler
            implements
            KeyEventDispatcher
    {
        // Fields ----------------------------------------------------------------------------
        private boolean iSpaceDown;

        @Override
        public boolean dispatchKeyEvent(KeyEvent aEvent)
        {

            if (aEvent.getID() == KeyEvent.KEY_PRESSED
                    || aEvent.getID() == KeyEvent.KEY_RELEASED)
            {
                int modifiers = aEvent.getModifiers();

                // keep only the keyboard modifiers while the pan action is activated
                if (isActive())
                {
                    // While active, bits outside the keyboard mask are ignored; while inactive,
                    // any modifier bit blocks activation.
                    modifiers = modifiers & KEYBOARD_MODIFIERS_MASK;
                }

                /* zisto pre ktore klavesi chce pouzivatel posunut sa po editore */
                if (aEvent.getKeyCode() == KeyEvent.VK_SPACE)
                {
                    // A space press sets the flag and a space release clears it; other keys leave
                    // it unchanged.
                    iSpaceDown = aEvent.getID() == KeyEvent.KEY_PRESSED;
                }
                boolean havingModifiers = modifiers != 0;
                // Panning is active only with space down and no modifier, so pressing shift while
                // space is held deactivates it.
                setActive(!havingModifiers && iSpaceDown);
            }

            // Returning false lets every key event continue through normal dispatch, so the
            // focused component still receives the space key.
            return false;
        }
    }
}
