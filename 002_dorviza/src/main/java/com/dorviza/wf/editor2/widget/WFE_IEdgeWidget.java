/*
 * Base class for edge widgets in a Visual Library scene. It keeps a reference to the edge model
 * and a flag for whether the target anchor shape is shown. As a property change listener, it shows
 * or hides itself when a "visible" event arrives. Subclasses supply reconnect handling, target
 * hover handling and the drawing of each Style, while multi-reconnect support is optional and does
 * nothing unless overridden.
 */
package com.dorviza.wf.editor2.widget;

import com.dorviza.wf.editor2.model.WFE_IEdge;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Scene;

public abstract class WFE_IEdgeWidget extends ConnectionWidget implements PropertyChangeListener {

    public enum Style {
        NORMAL,
        HIGHLIGHTED,
        SELECTED,
        HIDDEN,
        TEMPORARY,
        DISABLED,
        TEMPORARY_DISABLED
    }

    private WFE_IEdge iModel = null;
    private boolean iTargetAnchorShapeVisible = true;

    protected WFE_IEdgeWidget(Scene scene) {
        super(scene);
    }

    public abstract void setReconnectAction(WidgetAction action);
    public abstract void removeReconnectAction(WidgetAction action);

    /**
     * Does nothing by default, so a subclass only needs to override these two methods if it
     * supports multi-reconnect.
     */
    public void setMultiReconnectAction(WidgetAction action) {}
    public void removeMultiReconnectAction(WidgetAction action) {}

    public abstract void setStyle(Style style);

    public void setModel(WFE_IEdge iModel) {
        this.iModel = iModel;
    }

    public WFE_IEdge getModel() {
        return iModel;
    }

    /**
     * Only the "visible" property is acted on, and its new value is unboxed as a Boolean and
     * applied directly to the widget.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if ("visible".equals(evt.getPropertyName()))
            setVisible((Boolean) evt.getNewValue());
    }

    public abstract void notifyTargetHoverChanged(boolean hovered);

    public abstract void setTargetHoverAction(WidgetAction action);

    public boolean isTargetAnchorShapeVisible() {
        return iTargetAnchorShapeVisible;
    }

    /**
     * The flag is only stored here, and nothing in this class reads it.
     */
    public void setTargetAnchorShapeVisible(boolean visible) {
        iTargetAnchorShapeVisible = visible;
    }

}
