package com.dorviza.wf.editor2.widget;

import com.dorviza.wf.editor2.model.WFE_IElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Base for the widgets that show a model element. The widget listens to its element and follows
 * its preferred location, visibility and tool tip; subclasses handle the other properties.
 */
public abstract class WFE_IElementWidget extends Widget implements PropertyChangeListener {

    private WFE_IElement iModel = null;

    protected WFE_IElementWidget(Scene scene) {
        super(scene);
    }

    /**
     * Takes over the element's location, visibility and tool tip.
     */
    public void setModel(WFE_IElement model) {
        iModel = model;
        if (model.getPreferredLocation() != null)
            setPreferredLocation(model.getPreferredLocation());
        setVisible(model.isVisible());
        setToolTipText(model.getToolTipText());
    }

    public WFE_IElement getModel() {
        return iModel;
    }

    /**
     * Called once with the scene's layers, so that a widget can put helper widgets on other
     * layers than its own. Nothing by default.
     */
    public void setLayers(LayerWidget[] layers) {
    }

    /**
     * Called when the widget leaves the scene, to remove the helper widgets and listeners. Nothing
     * by default.
     */
    public void dispose() {
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if (WFE_IElement.PROPNAME_PREFERRED_LOCATION.equals(name)) {
            if (evt.getNewValue() != null)
                setPreferredLocation((java.awt.Point) evt.getNewValue());
        } else if (WFE_IElement.PROPNAME_VISIBLE.equals(name)) {
            setVisible((Boolean) evt.getNewValue());
        } else if (WFE_IElement.PROPNAME_TOOLTIP_TEXT.equals(name)) {
            setToolTipText((String) evt.getNewValue());
        }
    }
}
