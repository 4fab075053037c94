/*
 * Swing action that forwards each event to the listener given at construction. It can optionally
 * preset an action command or accelerator key, and it keeps its name and command under the
 * standard Action value keys.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class FT_MenuAction extends AbstractAction {

    ActionListener iListener = null;

    public FT_MenuAction(String name, ActionListener al) {
        super(name);
        this.iListener = al;
    }

    public FT_MenuAction(String name, String command, ActionListener al) {
        super(name);
        if (command != null) {
            setActionCommand(command);
        }
        this.iListener = al;
    }

    public FT_MenuAction(String name, KeyStroke ks, ActionListener al) {
        super(name);
        if (ks != null) {
            putValue(Action.ACCELERATOR_KEY, ks);
        }
        this.iListener = al;
    }

    /**
     * With a null listener, firing the action does nothing.
     */
    public void actionPerformed(ActionEvent ae) {
        if (iListener != null) {
            iListener.actionPerformed(ae);
        }
    }

    public String getName() {
        return (String) this.getValue(Action.NAME);
    }

    public void setName(String p_name) {
        this.putValue(Action.NAME, p_name);
    }

    /**
     * Stores the command under ACTION_COMMAND_KEY, which buttons built from this action take as
     * their action command, so one listener can tell its actions apart.
     */
    public void setActionCommand(String p_command) {
        this.putValue(Action.ACTION_COMMAND_KEY, p_command);
    }
	
}
