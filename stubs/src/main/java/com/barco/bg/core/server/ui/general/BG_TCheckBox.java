// Stand-in for the platform's check box (BG_TCheckBox): a JCheckBox.
package com.barco.bg.core.server.ui.general;

import javax.swing.Action;
import javax.swing.JCheckBox;

public class BG_TCheckBox extends JCheckBox
{
  public BG_TCheckBox ()
  {
    super ();
  }

  public BG_TCheckBox (String pText)
  {
    super (pText);
  }

  public BG_TCheckBox (String pText, boolean pSelected)
  {
    super (pText, pSelected);
  }

  public BG_TCheckBox (Action pAction)
  {
    super (pAction);
  }
}
