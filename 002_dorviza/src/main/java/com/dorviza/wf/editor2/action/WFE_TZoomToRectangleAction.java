/*
 * Zoom tool for a NetBeans visual scene. Holding space plus the menu shortcut key selects zoom in,
 * and adding Alt selects zoom out. A KeyEventDispatcher on the global focus manager tracks these
 * keys, sets the active flags and updates the view cursor. While a mode is active, a left press
 * with the shortcut modifier starts a scene-space rectangle and locks the action. Dragging past a
 * zoom-scaled threshold turns zoom in into zoom to rectangle with a darkening overlay, or cancels
 * zoom out. Release applies a sqrt(2) step or a fit-to-rectangle zoom, centers the view and clears
 * the drag state.
 */
package com.dorviza.wf.editor2.action;

import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.loc.WFE_TLoc;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import javax.swing.ActionMap;
import javax.swing.InputMap;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public class WFE_TZoomToRectangleAction extends WidgetAction.Adapter
{

  private final int MENU_SHORTCUT_KEY_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
  /**
   * 0xf covers the old InputEvent modifier bits SHIFT (1), CTRL (2), META (4) and ALT (8);
   * combined with the shortcut mask, it strips every other bit from key modifiers.
   */
  private final int KEYBOARD_MODIFIERS_MASK = 0xf | MENU_SHORTCUT_KEY_MASK;
  /**
   * Measured in view pixels; mouseDragged divides it by the zoom factor to get scene units.
   */
  private final int MINIMUM_DRAG_DISTANCE = 10;

  private final Color FILL_COLOR = new Color( 120, 120, 120, 80 );
  private final Color BORDER_COLOR = new Color( 0, 0, 0, 80 );

  private Cursor mZoomInCursor;
  private Cursor mZoomOutCursor;
  private boolean mZoomInActive;
  private boolean mZoomOutActive;
  private Widget mZoomWidget;
  private Rectangle mZoomSceneRectangle;

  /**
   * Moves from ZOOM_IN to ZOOM_TO_RECTANGLE, or from ZOOM_OUT to INVALID, during a drag;
   * mouseReleased acts on whichever mode is current.
   */
  private Mode mMode;
  private Component mView;

  private static enum Mode
  {
    NONE, ZOOM_IN, ZOOM_TO_RECTANGLE, ZOOM_OUT, INVALID
  }

  /**
   * A single instance, so the remove-then-add in installKeyBindings never registers the handler
   * twice.
   */
  private KeyEventHandler iKeyEventHandler = new KeyEventHandler();

  public WFE_TZoomToRectangleAction()
  {
    mZoomInActive = false;
    mZoomOutActive = false;
    mMode = Mode.NONE;

    mZoomInCursor = WFE_TLoc.getImageProvider().getZoomInCursor();
    mZoomOutCursor = WFE_TLoc.getImageProvider().getZoomOutCursor();
  }

  public State mousePressed( Widget aWidget, WidgetMouseEvent aMouseEvent )
  {
    State result = State.REJECTED;

    // left mouse button + key combination must be pressed
    if ( this.isActive() && ( aMouseEvent.getButton() == MouseEvent.BUTTON1 ) && ( ( aMouseEvent.getModifiers() & this.MENU_SHORTCUT_KEY_MASK ) == this.MENU_SHORTCUT_KEY_MASK ) )
    {
      // Zero-size rectangle at the press point in scene coordinates; mouseDragged fills in the
      // signed width and height.
      mZoomSceneRectangle = new Rectangle( aWidget.convertLocalToScene( aMouseEvent.getPoint() ) );
      // zoom out mode?
      if ( ( aMouseEvent.getModifiersEx() & InputEvent.ALT_DOWN_MASK ) == InputEvent.ALT_DOWN_MASK )
      {
        // Alt is read from the extended modifiers, while the shortcut key was checked against the
        // old-style modifiers.
        mMode = Mode.ZOOM_OUT;
      }
      else
      {
        // Probably zoom in mode
        mMode = Mode.ZOOM_IN;
      }

      // The locked state sends the later drag and release events to this action.
      result = State.createLocked( aWidget, this );
    }

    return result;
  }

  public State mouseDragged( Widget aWidget, WidgetMouseEvent aMouseEvent )
  {
    State result = State.REJECTED;

    // Only drags that began with an accepted press reach this code.
    if ( mZoomSceneRectangle != null )
    {
      Point point = aWidget.convertLocalToScene( aMouseEvent.getPoint() );
      // Signed offsets from the press point; they are negative when dragging up or left.
      mZoomSceneRectangle.width = point.x - mZoomSceneRectangle.x;
      mZoomSceneRectangle.height = point.y - mZoomSceneRectangle.y;

      if ( mMode.equals( Mode.ZOOM_IN ) )
      {
        // Check rectangle size against minimum distance
        double minDistance = ( (double)MINIMUM_DRAG_DISTANCE ) / aWidget.getScene().getZoomFactor();
        // Example: at zoom 0.5 the threshold is 20 scene units, which is still 10 view pixels.
        if ( ( Math.abs( mZoomSceneRectangle.width ) > minDistance ) || ( Math.abs( mZoomSceneRectangle.height ) > minDistance ) )
        {
          // Rectangle size large enough to cause zoom to rectangle action
          mMode = Mode.ZOOM_TO_RECTANGLE;
          // Created only once per drag, because the mode switch stops this branch from running
          // again.
          mZoomWidget = new ZoomWidget( aWidget.getScene() );
          aWidget.addChild( mZoomWidget );
        }
      }

      if ( mMode.equals( Mode.ZOOM_OUT ) )
      {
        // Check rectangle size against minimum distance
        double minDistance = ( (double)MINIMUM_DRAG_DISTANCE ) / aWidget.getScene().getZoomFactor();
        if ( ( Math.abs( mZoomSceneRectangle.width ) > minDistance ) || ( Math.abs( mZoomSceneRectangle.height ) > minDistance ) )
        {
          // Dragging while zooming out cancels the zoom
          mMode = Mode.INVALID;
        }
      }

      if ( mZoomWidget != null )
      {
        mZoomWidget.repaint();
      }

      // Stays locked even in INVALID mode, so the release comes here and no zoom is applied.
      result = State.createLocked( aWidget, this );
    }

    return result;
  }

  public State mouseReleased( Widget aWidget, WidgetMouseEvent aMouseEvent )
  {
    if ( mZoomSceneRectangle != null )
    {
      if ( mMode.equals( Mode.ZOOM_IN ) )
      {
        WFE_IGraphPinScene scene = (WFE_IGraphPinScene)aWidget.getScene();

        // click without threshold, so do simple zoom in
        mZoomSceneRectangle.x += mZoomSceneRectangle.width;
        // Together with the line above, this moves the point from the press position to the last
        // drag position, which equals the press point if there was no drag.
        mZoomSceneRectangle.y += mZoomSceneRectangle.height;
        Point point = new Point( mZoomSceneRectangle.x, mZoomSceneRectangle.y );

        // Simple zoom in
        double newZoomFactor = Math.sqrt( 2 );
        // Each click multiplies the zoom by sqrt(2), so two clicks double it.
        scene.setZoomFactorEx( aWidget.getScene().getZoomFactor() * newZoomFactor );

        scene.centerOn( point );
      }
      else if ( mMode.equals( Mode.ZOOM_OUT ) )
      {
        WFE_IGraphPinScene scene = (WFE_IGraphPinScene)aWidget.getScene();

        // do simple zoom out
        mZoomSceneRectangle.x += mZoomSceneRectangle.width;
        mZoomSceneRectangle.y += mZoomSceneRectangle.height;
        Point point = new Point( mZoomSceneRectangle.x, mZoomSceneRectangle.y );

        // Simple zoom out
        double newZoomFactor = 1.0 / Math.sqrt( 2 );
        // Each click divides the zoom by sqrt(2), so two clicks halve it.
        scene.setZoomFactorEx( aWidget.getScene().getZoomFactor() * newZoomFactor );

        scene.centerOn( point );
      }
      else if ( mMode.equals( Mode.ZOOM_TO_RECTANGLE ) )
      {
        WFE_IGraphPinScene scene = (WFE_IGraphPinScene)aWidget.getScene();

        // do a zoom to the rectangular area
        Point point = new Point( (int)( mZoomSceneRectangle.x + mZoomSceneRectangle.width / 2.0 ), (int)( mZoomSceneRectangle.y + mZoomSceneRectangle.height / 2.0 ) );

        // Visible view size in pixels, compared below with the rectangle's size in view pixels.
        int iewWidth = scene.getView().getVisibleRect().width;
        int viewHeight = scene.getView().getVisibleRect().height;

        // Rectangle size in view coordinates
        double scaleX = Math.abs( mZoomSceneRectangle.width ) * scene.getZoomFactor();
        double scaleY = Math.abs( mZoomSceneRectangle.height ) * scene.getZoomFactor();

        // New zoom factor
        double newZoomFactor = Math.min( iewWidth / scaleX, viewHeight / scaleY );

        // Example: a visible area of 800x600 and a 200x100 scene rectangle at zoom 1 give min(4,
        // 6) = 4, so the rectangle fills the width. The smaller ratio keeps the whole rectangle in
        // view. A zero side gives infinity, and min takes the other ratio.
        scene.setZoomFactorEx( aWidget.getScene().getZoomFactor() * newZoomFactor );

        scene.centerOn( point );

      }

    }

    // Runs for every mode, including INVALID, so the next press starts fresh; updateCursor then
    // drops the zoom cursor unless the keys are still held.
    mZoomSceneRectangle = null;
    if ( mZoomWidget != null )
    {
      // Removed from the widget it was added to in mouseDragged.
      mZoomWidget.getParentWidget().removeChild( mZoomWidget );
      mZoomWidget = null;
    }
    updateCursor();
    // Rejecting releases the lock taken in mousePressed.
    return State.REJECTED;
  }

  public void installKeyBindings( InputMap aInputMap, ActionMap aActionMap, Component aComponent )
  {
    // Stored for updateCursor; while it is null, cursor changes are skipped.
    mView = aComponent;
    // Add key event listener to global keyboard focus manager, so that key events are
    // also seen when the keyboard focus is located in another panel.
    KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    // Removing first keeps a single registration when this method is called more than once.
    manager.removeKeyEventDispatcher( iKeyEventHandler );
    manager.addKeyEventDispatcher( iKeyEventHandler );
  }

  public void uninstallKeyBindings()
  {
    KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    manager.removeKeyEventDispatcher( iKeyEventHandler );
    mView = null;
  }

  private boolean isActive()
  {
    return mZoomInActive || mZoomOutActive;
  }

  private void setZoomInActive( boolean aActive )
  {
    // Key auto-repeat sends repeated events, so this return avoids redundant cursor updates.
    if ( mZoomInActive == aActive )
    {
      return;
    }

    mZoomInActive = aActive;

    updateCursor();
  }

  private void setZoomOutActive( boolean aActive )
  {
    if ( mZoomOutActive == aActive )
    {
      return;
    }
    mZoomOutActive = aActive;
    // Change cursor while zooming
    updateCursor();
  }

  private void updateCursor()
  {

    if ( mView == null )
    {
      return;
    }

    // An ongoing drag keeps the zoom-in cursor even after the keys are released.
    if ( mZoomInActive || ( mZoomSceneRectangle != null ) )
    {
      mView.setCursor( mZoomInCursor );
    }
    else if ( mZoomOutActive )
    {
      mView.setCursor( mZoomOutCursor );
    }
    else if ( mView.getCursor().equals( mZoomInCursor ) || mView.getCursor().equals( mZoomOutCursor ) )
    {
      // Reset only if the cursor is already one of the zoom cursors
      mView.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
    }
  }

  private class KeyEventHandler implements KeyEventDispatcher
  {
    private boolean iSpaceDown;

    public KeyEventHandler()
    {
    }

    public boolean dispatchKeyEvent( java.awt.event.KeyEvent evt )
    {
      if ( ( evt.getID() == KeyEvent.KEY_PRESSED ) || ( evt.getID() == KeyEvent.KEY_RELEASED ) )
      {

        int modifiers = evt.getModifiers();
        // only consider the supported modifications
        if ( isActive() )
        {
          // While a mode is active, extra bits are masked so the equality tests below still match;
          // while inactive, the raw modifiers are compared.
          modifiers = modifiers & KEYBOARD_MODIFIERS_MASK;
        }

        // Remember status of space key
        if ( evt.getKeyCode() == KeyEvent.VK_SPACE )
        {
          // Space state comes from its own press and release events, because it is not a modifier
          // bit.
          iSpaceDown = ( evt.getID() == KeyEvent.KEY_PRESSED );
        }

        // Make sure space key is down
        setZoomInActive( iSpaceDown && ( modifiers == MENU_SHORTCUT_KEY_MASK ) );
        // Zoom out needs exactly the shortcut key plus Alt; any additional modifier, such as
        // Shift, turns both modes off.
        setZoomOutActive( iSpaceDown && ( modifiers == ( MENU_SHORTCUT_KEY_MASK | InputEvent.ALT_MASK ) ) );

      }

      // Returning false lets normal key dispatch continue, so other components still receive the
      // event.
      return false;
    }
  }

  /**
   * Widget that paints rectangle zoom area and darkens the background by
   * painting rectangle over this widget using the even odd windings rule.
   */
  private class ZoomWidget extends Widget
  {

    public ZoomWidget( Scene aScene )
    {
      super( aScene );
      // Covers the whole scene so that the darkening can span everything outside the rectangle.
      setPreferredBounds( aScene.getMaximumBounds() );
    }

    protected void paintWidget()
    {
      // Normalize the rectangle to a non-negative width and height
      Rectangle tRectangle = new Rectangle( mZoomSceneRectangle );
      // Example: a press at x=100 dragged to x=40 gives width -60, which becomes x=40, width 60.
      if ( tRectangle.width < 0 )
      {
        tRectangle.x += tRectangle.width;
        tRectangle.width = -tRectangle.width;
      }
      if ( tRectangle.height < 0 )
      {
        tRectangle.y += tRectangle.height;
        tRectangle.height = -tRectangle.height;
      }

      // With the even-odd rule, the area where the two rectangles overlap is left unfilled, so
      // only the region outside the selection is darkened.
      GeneralPath path = new GeneralPath( GeneralPath.WIND_EVEN_ODD );
      path.append( new Rectangle2D.Float( 0, 0, getBounds().width, getBounds().height ), false );
      path.append( new Rectangle2D.Float( tRectangle.x, tRectangle.y, tRectangle.width, tRectangle.height ), false );

      Graphics2D graphics = getScene().getGraphics();
      graphics.setColor( FILL_COLOR );
      graphics.fill( path );

      graphics.setColor( BORDER_COLOR );
      // The stroke is always of 1 pixels, even at different zooms.
      graphics.setStroke( new BasicStroke( 1f / (float)getScene().getZoomFactor() ) );
      graphics.drawRect( tRectangle.x, tRectangle.y, tRectangle.width, tRectangle.height );

      super.paintWidget();
    }
  }
}
