// Stand-in for the platform's page box (BG_TPageBox): a transparent panel laid out by BG_TPageBoxLayout.
package com.barco.bg.core.server.ui.general.panel;

import javax.swing.JPanel;

public class BG_TPageBox extends JPanel
{
  public BG_TPageBox ()
  {
    this (BG_TPageBoxLayout.DEFAULT_GAP);
  }

  public BG_TPageBox (int pGap)
  {
    super (new BG_TPageBoxLayout (pGap));
    setOpaque (false);
  }
}
