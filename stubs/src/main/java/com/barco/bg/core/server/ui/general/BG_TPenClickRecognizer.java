// Stand-in for the platform's pen (tablet) click recognizer (BG_TPenClickRecognizer): turns a press and release with a tiny pen jitter into a clean click.
package com.barco.bg.core.server.ui.general;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class BG_TPenClickRecognizer extends MouseAdapter
{
  // Pens move a few pixels between press and release; Swing then reports a drag and no click.
  private static final int TOLERANCE = 3;

  private Point iPressPoint;

  private BG_TPenClickRecognizer ()
  {
  }

  public static void installRecognizer (JComponent pComponent)
  {
    BG_TPenClickRecognizer lRecognizer = new BG_TPenClickRecognizer ();
    pComponent.addMouseListener (lRecognizer);
  }

  public void mousePressed (MouseEvent e)
  {
    iPressPoint = e.getPoint ();
  }

  /**
   * A release close to the press point but not on it produces the click Swing left out.
   */
  public void mouseReleased (MouseEvent e)
  {
    if (iPressPoint == null)
    {
      return;
    }
    Point lPoint = e.getPoint ();
    boolean lMoved = !lPoint.equals (iPressPoint);
    boolean lClose = Math.abs (lPoint.x - iPressPoint.x) <= TOLERANCE && Math.abs (lPoint.y - iPressPoint.y) <= TOLERANCE;
    iPressPoint = null;
    if (lMoved && lClose)
    {
      e.getComponent ().dispatchEvent (new MouseEvent (e.getComponent (), MouseEvent.MOUSE_CLICKED, e.getWhen (),
                                                       e.getModifiersEx (), lPoint.x, lPoint.y, 1, false, e.getButton ()));
    }
  }
}
