// Stand-in for the platform's application frame (BG_TFrame): a JFrame.
package com.barco.bg.core.server.ui.general;

import javax.swing.JFrame;

public class BG_TFrame extends JFrame
{
    public BG_TFrame()
    {
        super();
    }

    public BG_TFrame(String pTitle)
    {
        super(pTitle);
    }

    private final java.util.Map<String, BG_TCommandAction> iCommandActions = new java.util.HashMap<String, BG_TCommandAction>();

    /** The frame's edit command of that name (cut, copy, paste, delete, select all), made once. */
    public BG_TCommandAction getCommandAction(String pCommand)
    {
        return iCommandActions.computeIfAbsent(pCommand, BG_TCommandAction::new);
    }
}
