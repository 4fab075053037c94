package com.dorviza.wf.editor2.animator;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.netbeans.api.visual.widget.Widget;

/**
 * Animator that resizes the preferred bounds of a widget.
 */
public class WFE_TResizer
  extends WFE_IAnimator2
{
  private Widget iWidget =
    null;

  private Dimension iResizeStart =
    null;

  private Dimension iResize =
    null;

  public WFE_TResizer (Widget pWidget)
  {
    // pWidget must not be null; its scene is the one validated on each tick.
    super (pWidget.getScene ());
    iWidget = pWidget;
  }

  public void setParams (Dimension pResizeStart, Dimension pResizeEnd)
  {
    // Stops any running pass before the parameters change, so no timer tick mixes old and new
    // values.
    stop ();
    iResizeStart = pResizeStart;

    // Stores the change, not the target: start 100x50 and end 160x80 store 60x30.
    int lWidth =
      pResizeEnd.width-pResizeStart.width;

    int lHeight =
      pResizeEnd.height-pResizeStart.height;

    iResize = new Dimension (lWidth, lHeight);
  }

  /**
   * Calculate the current resize offset based off of the linear percentage completion of the animator. Once this changes
   * set it to the widget.
   */
  protected void tick ()
  {
    // Until setParams has been called, ticks do nothing.
    if (iResizeStart==null ||
        iResize==null)
    {
      return;
    }

    // Get the current bounds. We're not changing the location.
    Rectangle lBounds =
      new Rectangle (iWidget.getPreferredBounds ()); // Clone

    double lProgress =
      getProgress ();

    // Progress 0.5 with a width change of 60 from 100 gives 130; the cast truncates toward zero.
    lBounds.width = iResizeStart.width+ (int)(lProgress*iResize.width);
    lBounds.height = iResizeStart.height+ (int)(lProgress*iResize.height);

    // Set back to the widget
    iWidget.setPreferredBounds (lBounds);
  }
}
