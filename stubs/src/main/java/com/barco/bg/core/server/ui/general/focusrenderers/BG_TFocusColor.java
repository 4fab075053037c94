// Stand-in for the platform's focus colours (BG_TFocusColor): selection colours of components whose window is not focused.
package com.barco.bg.core.server.ui.general.focusrenderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class BG_TFocusColor
{
  private BG_TFocusColor ()
  {
  }

  /**
   * A component is active when its window is the focused window and the focus is in the component
   * or one of its children.
   */
  public static boolean isActive (Component pComponent)
  {
    if (pComponent == null)
    {
      return false;
    }
    Window lWindow = SwingUtilities.getWindowAncestor (pComponent);
    if (lWindow == null || !lWindow.isFocused ())
    {
      return false;
    }
    Component lFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager ().getFocusOwner ();
    return lFocusOwner != null && (lFocusOwner == pComponent || SwingUtilities.isDescendingFrom (lFocusOwner, pComponent));
  }

  public static Color getInactiveSelectionBackground ()
  {
    Color lColor = UIManager.getColor ("List.inactiveSelectionBackground");
    return lColor != null ? lColor : new Color (212, 212, 212);
  }

  public static Color getInactiveSelectionForeground ()
  {
    Color lColor = UIManager.getColor ("List.inactiveSelectionForeground");
    return lColor != null ? lColor : Color.BLACK;
  }
}
