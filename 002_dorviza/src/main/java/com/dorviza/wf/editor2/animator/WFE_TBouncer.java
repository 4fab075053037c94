package com.dorviza.wf.editor2.animator;

import com.dorviza.wf.editor2.widget.WFE_IElementWidget;

import java.awt.Point;

import org.netbeans.api.visual.widget.Widget;

/**
 * Animator that lets a widget jump up and fall back once per pass. The widget's rest location is
 * the preferred location of its model element (or the widget's location when the pass starts), so
 * the widget always lands where the model says.
 */
public class WFE_TBouncer
  extends WFE_IAnimator2
{
  private Widget iWidget =
    null;

  private int iMaximumBounceHeight =
    10;

  private Point iRestLocation =
    null;

  public WFE_TBouncer (Widget pWidget)
  {
    super (pWidget.getScene ());
    iWidget = pWidget;
  }

  public void setMaximumBounceHeight (int pHeight)
  {
    iMaximumBounceHeight = pHeight;
  }

  public int getMaximumBounceHeight ()
  {
    return iMaximumBounceHeight;
  }

  @Override
  public synchronized void start (long pTime)
  {
    iRestLocation = iWidget.getPreferredLocation ();
    super.start (pTime);
  }

  /**
   * The height follows sin(pi * progress): up to the maximum halfway, back to rest at the end.
   */
  protected void tick ()
  {
    Point lRest =
      getRestLocation ();
    if (lRest==null)
    {
      return;
    }

    int lOffset =
      (int)Math.round (iMaximumBounceHeight*Math.sin (Math.PI*getProgress ()));
    iWidget.setPreferredLocation (new Point (lRest.x, lRest.y-lOffset));
  }

  private Point getRestLocation ()
  {
    if (iWidget instanceof WFE_IElementWidget &&
        ((WFE_IElementWidget)iWidget).getModel ()!=null &&
        ((WFE_IElementWidget)iWidget).getModel ().getPreferredLocation ()!=null)
    {
      return ((WFE_IElementWidget)iWidget).getModel ().getPreferredLocation ();
    }
    return iRestLocation;
  }
}
