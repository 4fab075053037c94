/*
 * Builds and restyles the temporary connection shown while the user drags from one pin to another.
 * createConnectionWidget creates an edge of the source pin's edge type by reflection and gets its
 * widget from the factory, keeping it in iEdgeWidget. createFloatAnchor and createTargetAnchor
 * then restyle that same widget as the drag moves, so they rely on createConnectionWidget having
 * run first and succeeded. The provider supplies the source and target pins, and both ends attach
 * to the center of a pin widget's anchor widget.
 */
package com.dorviza.wf.editor2.action;

import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.widget.WFE_IEdgeWidget;
import com.dorviza.wf.editor2.widget.WFE_IPinWidget;
import com.dorviza.wf.editor2.widget.WFE_IWidgetFactory;

import java.awt.Point;

import org.netbeans.api.visual.action.ConnectDecorator;
import org.netbeans.api.visual.anchor.Anchor;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public class WFE_TPinConnectDecorator implements ConnectDecorator
{
  private WFE_IGraphPinScene iScene;

  private WFE_TPinConnectProvider iProvider;

  private WFE_IWidgetFactory iWidgetFactory;

  private WFE_IEdgeWidget iEdgeWidget;

  public WFE_TPinConnectDecorator( WFE_IGraphPinScene aScene, WFE_TPinConnectProvider aProvider, WFE_IWidgetFactory aWidgetFactory )
  {
    iScene = aScene;
    iProvider = aProvider;
    iWidgetFactory = aWidgetFactory;
  }


  // -----------------------------
  // From interface ConnectDecorator
  // -----------------------------
  public ConnectionWidget createConnectionWidget( Scene aScene )
  {
    ConnectionWidget result = null;
    {
      WFE_IPin tSource = iProvider.getSource();
      Class tPinType = tSource.getCorrespondingEdgeType();
      try
      {
        // newInstance needs an accessible no-argument constructor; any failure here or in the
        // casts is caught below, leaving result null and iEdgeWidget still holding the widget from
        // the previous drag.
        WFE_IEdge tEdge = (WFE_IEdge)tPinType.newInstance();
        result = iWidgetFactory.createEdgeWidget( tEdge, aScene );
        // Kept so the anchor callbacks can restyle this same widget later in the drag.
        iEdgeWidget = (WFE_IEdgeWidget)result;
        if ( tSource.isEnabled() ) {
          iEdgeWidget.setStyle( WFE_IEdgeWidget.Style.TEMPORARY );
        }
        else {
          iEdgeWidget.setStyle( WFE_IEdgeWidget.Style.TEMPORARY_DISABLED );
        }
      }
      catch ( Throwable t )
      {
        t.printStackTrace();
      }
    }
    return result;
  }

  // -----------------------------
  // From interface ConnectDecorator
  // -----------------------------
  public Anchor createFloatAnchor( Point aPoint )
  {
    // Resets the style to a temporary one, replacing any NORMAL, DISABLED or HIDDEN style set
    // earlier by createTargetAnchor.
    if ( iProvider.getSource().isEnabled() ) {
      iEdgeWidget.setStyle( WFE_IEdgeWidget.Style.TEMPORARY );
    }
    else {
      iEdgeWidget.setStyle( WFE_IEdgeWidget.Style.TEMPORARY_DISABLED );
    }
    return AnchorFactory.createFixedAnchor( aPoint );
  }

  // -----------------------------
  // From interface ConnectDecorator
  // -----------------------------
  public Anchor createSourceAnchor( Widget aPinWidget )
  {
    // Assumes every pin widget implements WFE_IPinWidget; any other widget throws
    // ClassCastException here.
    return AnchorFactory.createCenterAnchor( ( (WFE_IPinWidget)aPinWidget ).getAnchorWidget() );
  }

  // -----------------------------
  // From interface ConnectDecorator
  // -----------------------------
  public Anchor createTargetAnchor( Widget aPinWidget )
  {
    WFE_IPin tTarget = iProvider.getTarget();
    // Hidden takes priority over the enabled state; only the exact string "1" counts, so a missing
    // property falls through to the enabled checks.
    if ( "1".equals( tTarget.getClientProperty( "transitionsHidden" ) ) ) {
      // transitions of the target pin are hidden
      iEdgeWidget.setStyle( WFE_IEdgeWidget.Style.HIDDEN );
    }
    else if ( iProvider.getSource().isEnabled() && tTarget.isEnabled() ) {
      // NORMAL only when both pins are enabled; if either pin is disabled, the else branch applies
      // DISABLED.
      iEdgeWidget.setStyle( WFE_IEdgeWidget.Style.NORMAL );
    }
    else {
      iEdgeWidget.setStyle( WFE_IEdgeWidget.Style.DISABLED );
    }

    // Connect to the center of the anchor widget on the target pin
    return AnchorFactory.createCenterAnchor( ( (WFE_IPinWidget)iScene.findWidget( tTarget ) ).getAnchorWidget() );
  }
}
