// Stand-in for the platform's radio button (BG_TRadioButton): a JRadioButton.
package com.barco.bg.core.server.ui.general;

import javax.swing.JRadioButton;

public class BG_TRadioButton extends JRadioButton
{
  public BG_TRadioButton ()
  {
    super ();
  }

  public BG_TRadioButton (String pText)
  {
    super (pText);
  }

  public BG_TRadioButton (String pText, boolean pSelected)
  {
    super (pText, pSelected);
  }
}
