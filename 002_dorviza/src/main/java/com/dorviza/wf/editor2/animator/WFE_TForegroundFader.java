package com.dorviza.wf.editor2.animator;

import java.awt.Color;

import org.netbeans.api.visual.widget.Widget;

/**
 * Animator that fades the foreground colour of a widget (e.g. a label) from one alpha value
 * (0-255) to another.
 */
public class WFE_TForegroundFader
  extends WFE_IAnimator2
{
  private Widget iWidget =
    null;

  private int iAlphaFrom =
    255;

  private int iAlphaTo =
    255;

  public WFE_TForegroundFader (Widget pWidget)
  {
    super (pWidget.getScene ());
    iWidget = pWidget;
  }

  public void setParams (int pAlphaFrom, int pAlphaTo)
  {
    stop ();
    iAlphaFrom = pAlphaFrom;
    iAlphaTo = pAlphaTo;
  }

  protected void tick ()
  {
    Color lColor =
      iWidget.getForeground ();
    int lAlpha =
      (int) (iAlphaFrom+getProgress ()* (iAlphaTo-iAlphaFrom));
    iWidget.setForeground (new Color (lColor.getRed (), lColor.getGreen (), lColor.getBlue (), lAlpha));
    iWidget.repaint ();
  }
}
