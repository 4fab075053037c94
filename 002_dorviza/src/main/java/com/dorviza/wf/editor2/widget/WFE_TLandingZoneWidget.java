package com.dorviza.wf.editor2.widget;

import com.dorviza.wf.editor2.model.WFE_INode;

import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Invisible area over a node (its image and input side) on which a dragged transition end can be
 * dropped; the transition then goes to the node's input channel.
 */
public class WFE_TLandingZoneWidget extends Widget {

    private WFE_INode iNode;

    public WFE_TLandingZoneWidget(Scene scene) {
        super(scene);
    }

    public void setNode(WFE_INode node) {
        iNode = node;
    }

    public WFE_INode getNode() {
        return iNode;
    }
}
