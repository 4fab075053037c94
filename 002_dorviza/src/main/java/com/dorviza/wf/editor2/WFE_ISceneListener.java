/*
 * Scene callbacks: a drag's Transferable is first checked for acceptance at a scene point, then
 * reported as moving, exiting or dropped; further calls ask to edit a node or report an edge's
 * changed source or target.
 */
package com.dorviza.wf.editor2;

import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_INode;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.util.EventListener;

public interface WFE_ISceneListener extends EventListener
{
    boolean isDragAcceptable(Transferable pTransferable, Point pScenePoint);
    void acceptDrag(Transferable pTransferable, int pID, Point pScenepoint);
    void dragExit();
    void acceptDrop(Transferable pTransferable, int pID, Point pScenepoint);
    void editNode(WFE_INode iNode);
    void edgeSourceChanged(WFE_IEdge iEdge);
    void edgeTargetChanged(WFE_IEdge iEdge);
}
