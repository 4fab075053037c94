package com.dorviza.wf.editor2.widget;

import com.dorviza.wf.editor2.model.WFE_TChannel;

import java.awt.Point;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Base for the widgets of pins. Edges are anchored on a separate anchor widget (on the scene's
 * lowest layer), which always has the location and preferred bounds of the pin widget, so that
 * edges can fan out over the pin's full height while the pin widget itself is drawn above them.
 */
public abstract class WFE_IPinWidget extends WFE_IElementWidget {

    private Widget iAnchorWidget;
    private JPopupMenu iFeedbackPopupMenu;
    private Action iFeedbackAction;

    protected WFE_IPinWidget(Scene scene) {
        super(scene);
        iAnchorWidget = new Widget(scene);
        addDependency(new Dependency() {
            public void revalidateDependency() {
                Point location = getPreferredLocation();
                if (location != null)
                    iAnchorWidget.setPreferredLocation(location);
                if (isPreferredBoundsSet())
                    iAnchorWidget.setPreferredBounds(getPreferredBounds());
            }
        });
    }

    public Widget getAnchorWidget() {
        return iAnchorWidget;
    }

    public abstract void setLabelVisible(boolean visible);

    public abstract void setHoverAction(WidgetAction action);

    public abstract void setConnectAction(WidgetAction action);

    public abstract void removeConnectAction(WidgetAction action);

    public void setFeedbackPopupMenu(JPopupMenu menu) {
        iFeedbackPopupMenu = menu;
    }

    public JPopupMenu getFeedbackPopupMenu() {
        return iFeedbackPopupMenu;
    }

    public void setFeedbackAction(Action action) {
        iFeedbackAction = action;
    }

    public Action getFeedbackAction() {
        return iFeedbackAction;
    }

    /**
     * Besides the element properties, a changed feedback action of the channel is handed on here;
     * the feedback and its pop-up menu are handled by the subclasses.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if (WFE_TChannel.PROPNAME_FEEDBACK_ACTION.equals(evt.getPropertyName()))
            setFeedbackAction((Action) evt.getNewValue());
    }
}
