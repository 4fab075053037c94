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
}
