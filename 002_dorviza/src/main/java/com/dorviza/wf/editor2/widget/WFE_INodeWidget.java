package com.dorviza.wf.editor2.widget;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Scene;

/**
 * Base for the widgets of graph nodes. The scene hands it the select, edit and move actions and the
 * widgets of the node's pins.
 */
public abstract class WFE_INodeWidget extends WFE_IElementWidget {

    protected WFE_INodeWidget(Scene scene) {
        super(scene);
    }

    public abstract void setSelectAction(WidgetAction action);

    public abstract void setEditAction(WidgetAction action);

    public abstract void setMoveAction(WidgetAction action);

    public abstract void addPinWidget(WFE_IPinWidget pinWidget);
}
