// Stand-in for the platform's insetable panel (BG_TInsetablePanel): a JPanel whose insets can be set.
package com.barco.bg.core.server.ui.general;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class BG_TInsetablePanel extends JPanel
{
  private Insets iInsets = null;

  public BG_TInsetablePanel ()
  {
    super ();
  }

  public BG_TInsetablePanel (LayoutManager pLayout)
  {
    super (pLayout);
  }

  /**
   * Null goes back to the insets of the border.
   */
  public void setInsets (Insets pInsets)
  {
    iInsets = pInsets;
    revalidate ();
  }

  @Override
  public Insets getInsets ()
  {
    return iInsets != null ? (Insets)iInsets.clone () : super.getInsets ();
  }
}
