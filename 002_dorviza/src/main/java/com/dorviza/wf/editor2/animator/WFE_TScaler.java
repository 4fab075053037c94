package com.dorviza.wf.editor2.animator;

import org.netbeans.api.visual.widget.Widget;

/**
 * Animator that scales a scalable element from one pair of scale factors to another.
 */
public class WFE_TScaler
  extends WFE_IAnimator2
{
  private WFE_IScalable iScalable =
    null;

  private double iFromX =
    1.0;

  private double iFromY =
    1.0;

  private double iToX =
    1.0;

  private double iToY =
    1.0;

  public WFE_TScaler (WFE_IScalable pScalable)
  {
    // Widgets have their scene validated on each tick; other scalables revalidate themselves.
    super (pScalable instanceof Widget ? ((Widget)pScalable).getScene () : null);
    iScalable = pScalable;
  }

  public void setParams (double pFromX, double pFromY, double pToX, double pToY)
  {
    // A running pass is stopped first, so no tick mixes old and new values.
    stop ();
    iFromX = pFromX;
    iFromY = pFromY;
    iToX = pToX;
    iToY = pToY;
  }

  /**
   * The accelerator of the scalable bends the linear progress: 0 is linear, positive values
   * approach the end faster.
   */
  protected void tick ()
  {
    double lProgress =
      getProgress ();
    double lAccelerator =
      iScalable.getAccelerator ();
    lProgress = Math.min (1.0, lProgress+lAccelerator*lProgress* (1.0-lProgress));

    iScalable.setScaleX (iFromX+lProgress* (iToX-iFromX));
    iScalable.setScaleY (iFromY+lProgress* (iToY-iFromY));
    iScalable.revalidateImmediately ();
  }
}
