package com.dorviza.wf.editor2.action;

import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.model.WFE_IElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import org.netbeans.api.visual.action.RectangularSelectDecorator;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public class WFE_TRectangularSelectDecorator implements RectangularSelectDecorator {
    /** The color for the selection region background */
    private static final Color BG_COLOR = new Color( 0, 0, 0, 36 );
    /** The color for the selection region border */
    private static final Color BORDER_COLOR = new Color( 0, 0, 0, 72 );
    
    private WFE_IGraphPinScene iScene;
    
    /**
     * Constructor with scene.
     * @param aScene
     */
    public WFE_TRectangularSelectDecorator( WFE_IGraphPinScene aScene )
    {
        iScene = aScene;
    }

    /**
     * When the decorator is created, return the right widget implementation.
     */
    public Widget createSelectionWidget() {
        return new SelectionWidget( iScene );
    }

    /**
     * The widget implementation to paint the selection rectangle.
     */
    private class SelectionWidget extends Widget {
        
        /**
         * Constructor with scene.
         * @param aScene
         */
        public SelectionWidget( Scene aScene ) {
            super( aScene );
        }

        /**
         * Paints the rectangle.
         */
        protected void paintWidget() {
            // Set graphics 2D
            Graphics2D tGraphics = (Graphics2D)getGraphics().create();
            Rectangle tBounds = getPreferredBounds();
            // The background is "see through"
            tGraphics.setPaint( BG_COLOR );
            tGraphics.fillRect( tBounds.x, tBounds.y, tBounds.width, tBounds.height );
            // Draw the border
            tGraphics.setPaint( BORDER_COLOR );
            // The stroke is always of 1 pixels, even at different zooms.
            tGraphics.setStroke( new BasicStroke( 1f / (float)getScene().getZoomFactor() ) );
            // drawRect covers width + 1 by height + 1 pixels, so subtracting 1 keeps the border
            // inside the filled area.
            tGraphics.drawRect( tBounds.x, tBounds.y, tBounds.width - 1, tBounds.height - 1 );
            tGraphics.dispose();

            Point p = getPreferredLocation();
            // The bounds are local to this widget; shifting the copy by its location gives scene
            // coordinates, matching the converted bounds of the other widgets, while tBounds stays
            // unchanged.
            Rectangle aRectangle = (Rectangle)tBounds.clone();
            aRectangle.translate( p.x, p.y );
            // Find widgets which intersect the rectangular selection area.
            Set<Object> sel = new HashSet<Object>();
            for ( Object obj : iScene.getObjects() )
            {
              // Every scene object must be a WFE_IElement; objects that are not selectable or have
              // no widget are skipped.
              WFE_IElement e = (WFE_IElement)obj;
              if ( !e.isSelectable() )
              {
                continue;
              }
              Widget w = iScene.findWidget( obj );
              if ( w != null )
              {
                if ( aRectangle.intersects( w.convertLocalToScene( w.getBounds() ) ) )
                {
                  sel.add( obj );
                }
              }
            }
            // Focus goes to the object only when exactly one is hit; an empty or multiple hit
            // clears the focus.
            if ( sel.size() == 1 )
            {
              iScene.setFocusedObject( sel.iterator().next() );
            }
            else
            {
              iScene.setFocusedObject( null );
            }
            // This runs on every paint, so the selection is recomputed and follows the rectangle
            // while it is dragged.
            iScene.userSelectionSuggested( sel, false );
        }
    }

}
