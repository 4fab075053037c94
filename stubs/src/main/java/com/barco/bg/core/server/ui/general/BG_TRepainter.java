// Stand-in for the platform's repaint helper (BG_TRepainter): repaints a component when its window gains or loses focus.
package com.barco.bg.core.server.ui.general;

import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class BG_TRepainter
{
  private BG_TRepainter ()
  {
  }

  /**
   * Whenever the component's window is activated or deactivated the component is repainted, so that
   * focus-dependent colours follow. The listener is attached when the component joins a window.
   */
  public static void repaintComponentOnWindowFocusChanges (final JComponent pComponent)
  {
    final WindowAdapter lListener = new WindowAdapter ()
    {
      public void windowActivated (WindowEvent e)
      {
        pComponent.repaint ();
      }

      public void windowDeactivated (WindowEvent e)
      {
        pComponent.repaint ();
      }
    };
    pComponent.addHierarchyListener (e -> {
      if ((e.getChangeFlags () & HierarchyEvent.PARENT_CHANGED) != 0)
      {
        Window lWindow = SwingUtilities.getWindowAncestor (pComponent);
        if (lWindow != null)
        {
          lWindow.removeWindowListener (lListener);
          lWindow.addWindowListener (lListener);
        }
      }
    });
    Window lWindow = SwingUtilities.getWindowAncestor (pComponent);
    if (lWindow != null)
    {
      lWindow.addWindowListener (lListener);
    }
  }
}
