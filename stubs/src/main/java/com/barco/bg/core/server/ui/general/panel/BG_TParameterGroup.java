// Stand-in for the platform's parameter group (BG_TParameterGroup): containers of one group share the width of their label column.
package com.barco.bg.core.server.ui.general.panel;

import java.util.ArrayList;
import java.util.List;

public class BG_TParameterGroup
{
  private boolean iAlignLabels;

  private List<BG_TParameterContainer> iContainers = new ArrayList<BG_TParameterContainer> ();

  /**
   * With pAlignLabels the label columns of all containers get the width of the widest label.
   */
  public BG_TParameterGroup (boolean pAlignLabels)
  {
    iAlignLabels = pAlignLabels;
  }

  public boolean isAlignLabels ()
  {
    return iAlignLabels;
  }

  void add (BG_TParameterContainer pContainer)
  {
    iContainers.add (pContainer);
  }

  /**
   * Width of the label column of the given container.
   */
  int getLabelWidth (BG_TParameterContainer pContainer)
  {
    if (!iAlignLabels)
    {
      return pContainer.getOwnLabelWidth ();
    }
    int lWidth = 0;
    for (BG_TParameterContainer lContainer : iContainers)
    {
      if (lContainer.isVisible ())
      {
        lWidth = Math.max (lWidth, lContainer.getOwnLabelWidth ());
      }
    }
    return lWidth;
  }
}
