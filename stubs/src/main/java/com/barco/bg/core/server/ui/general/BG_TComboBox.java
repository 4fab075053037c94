// Stand-in for the platform's combo box (BG_TComboBox): a JComboBox.
package com.barco.bg.core.server.ui.general;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class BG_TComboBox<E> extends JComboBox<E>
{
  public BG_TComboBox ()
  {
    super ();
  }

  public BG_TComboBox (E[] pItems)
  {
    super (pItems);
  }

  public BG_TComboBox (Vector<E> pItems)
  {
    super (pItems);
  }

  public BG_TComboBox (ComboBoxModel<E> pModel)
  {
    super (pModel);
  }
}
