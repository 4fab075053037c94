package com.dorviza.print.fasttrack.client.plugins.baseview;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * Menu item whose check mark follows the "selected" value of a BV_ActionCheck.
 */
public class BV_CheckBoxMenuItem extends JCheckBoxMenuItem {

    private ActionPropertyChangeListener iActPropertyListener;

    /**
     * Creates a BV_CheckBoxMenuItem where properties are taken from the Action supplied. Since the "selected" property
     * has meaning for check boxes this class also configures this property.
     *
     * @param a - the Action to use to create the menu item
     * @see javax.swing.Action
     */
    public BV_CheckBoxMenuItem(Action a) {
        super(a);
    }

    @Override
    public void setAction(Action a) {
        Action oldValue = getAction();

        // The listener is swapped only when the action really changes, so setting the same action
        // again does not register a second listener.
        if (oldValue == null || !oldValue.equals(a)) {
            if (oldValue != null) {
                // removing old listener
                oldValue.removePropertyChangeListener(iActPropertyListener);
                iActPropertyListener = null;
            }
            // Any non-null action must be a BV_ActionCheck; another Action type throws
            // ClassCastException here.
            if (a != null) {
                // add listener that observes changing of 'selected' property
                iActPropertyListener = new ActionPropertyChangeListener((BV_ActionCheck) a);
                a.addPropertyChangeListener(iActPropertyListener);
            }
        }

        // super.setAction applies the action's properties through configurePropertiesFromAction,
        // which also copies the selected state.
        super.setAction(a);
    }

    /**
     * Overrides {@code JMenuItem.configurePropertiesFromAction} to also take over the selected property of the Action
     * (a missing value counts as selected).
     */
    @Override
    protected void configurePropertiesFromAction(Action a) {
        super.configurePropertiesFromAction(a);
        Boolean iSelected = (Boolean) a.getValue(BV_ActionCheck.sIsSelected);
        // A missing value counts as selected, the same rule as BV_ActionCheck.isSelected.
        setSelected(iSelected == null ? true : iSelected.booleanValue());
    }

    private class ActionPropertyChangeListener implements PropertyChangeListener {
        private BV_ActionCheck iAction;

        ActionPropertyChangeListener(BV_ActionCheck aActCheck) {
            iAction = aActCheck;
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            if (propertyName.equals(BV_ActionCheck.sIsSelected)) {
                // The state is read back from the action, so the item always shows the action's
                // stored value.
                setSelected(iAction.isSelected());
            }
        }
    }

}
