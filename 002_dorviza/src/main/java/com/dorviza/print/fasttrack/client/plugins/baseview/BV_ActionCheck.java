package com.dorviza.print.fasttrack.client.plugins.baseview;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * An implementation of an Action that synchronizes with menuitems and buttons by supporting checkbox-like behaviour
 * <p>
 * The implementation of this Action supports the sIsSelected property. Each invocation of the action toggles it.
 */
public class BV_ActionCheck extends AbstractAction {
    /**
     * Key under which the selected state sits in the action's value table; BV_CheckBoxMenuItem
     * reads and listens for the same key.
     */
    public static final String sIsSelected = "selected";

    /**
     * Creates a new instance of BV_ActionCheck
     *
     * @param aName        Name of action (null == no name)
     * @param aCommandKey  command key for ActionEvent of Action
     * @param aSmallIcon   Icon for action ( null == no icon )
     * @param aDescription Tooltip for action ( null == no tooltip )
     * @param aSelected    selected state for Action model ( null == selected )
     */
    public BV_ActionCheck(String aName, String aCommandKey, Icon aSmallIcon, String aDescription, Boolean aSelected) {

        // set name
        if (aName != null) {
            putValue(Action.NAME, aName);
        }

        // set action command key
        putValue(Action.ACTION_COMMAND_KEY, aCommandKey);

        // ... and tooltip
        if (aDescription != null) {
            putValue(Action.SHORT_DESCRIPTION, aDescription);
        }

        // ... and image
        if (aSmallIcon != null) {
            putValue(Action.SMALL_ICON, aSmallIcon);
        }

        // ... and selected state, stored directly without firing a property change
        if (aSelected != null) {
            // With null nothing is stored, so isSelected reports true until setSelected is called.
            putValue(BV_ActionCheck.sIsSelected, aSelected);
        }
    }

    /**
     * Sets the selected state of the Action and fires a property change if the state changed.
     */
    public void setSelected(boolean aSelected) {
        boolean oldValue = isSelected();
        // Only a real change is stored and fired, so listeners never get an event whose old and
        // new values are equal.
        if (oldValue != aSelected) {
            putValue(BV_ActionCheck.sIsSelected, aSelected);
        }
    }

    /** Answers if the Action is in selected state */
    public boolean isSelected() {
        Boolean b = (Boolean) getValue(BV_ActionCheck.sIsSelected);
        // A missing value counts as selected, matching the constructor's null == selected rule.
        return b != null ? b.booleanValue() : true;
    }

    // toggles the selected state
    @Override
    public void actionPerformed(ActionEvent aEvent) {
        // Each invocation flips the state; attached menu items learn of it through the property
        // change.
        setSelected(!isSelected());
    }
}
