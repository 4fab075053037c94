package com.dorviza.wf.editor2;

import com.dorviza.wf.editor2.model.WFE_TWFNode;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;

import org.jdom.Element;

/**
 * Supplied by the host: creates the workflow nodes of the definition's node types.
 */
public interface WFE_IWFNodeFactory
{
  /**
   * Creates the node of the given type for a definition element, or null when the type is not
   * known (the node is then left out).
   */
  public abstract WFE_TWFNode createWFNode (String pType, Element pWFElement, Element pResources, boolean pRegenerate) throws Exception;

  /**
   * Creates the nodes dropped on the scene at the given scene location; never null.
   */
  public abstract WFE_TWFNode[] createWFNodes (Transferable pTransferable, int pAction, Point pLocation);

  /**
   * Creates the end state that unconnected error channels lead to when saved, or null for none.
   */
  public abstract WFE_TWFNode createImplicitEndError ();

  /**
   * Where a node of this type without a stored location goes, given the visible view rectangle
   * and the widget's bounds.
   */
  public abstract Point getDefaultPreferredLocation (String pType, Rectangle pView, Rectangle pWidget);
}
