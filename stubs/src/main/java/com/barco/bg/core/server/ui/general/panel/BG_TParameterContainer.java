// Stand-in for the platform's parameter container (BG_TParameterContainer): one row of a parameter panel, a label column (shared by its group) and the parameter's component.
package com.barco.bg.core.server.ui.general.panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class BG_TParameterContainer extends JPanel
{
  public static final Border NO_BORDER = BorderFactory.createEmptyBorder (0, 0, 0, 0);
  public static final Border SMALL_BORDER = BorderFactory.createEmptyBorder (2, 0, 2, 0);
  public static final Border DEFAULT_BORDER = BorderFactory.createEmptyBorder (4, 0, 4, 0);

  private static final int LABEL_GAP = 6;

  private BG_TParameterGroup iGroup;
  private Component iComponent;
  private Component iLabel;
  private int iFill;

  public BG_TParameterContainer (BG_TParameterGroup pGroup, Component pComponent)
  {
    this (pGroup, pComponent, null, 0);
  }

  public BG_TParameterContainer (BG_TParameterGroup pGroup, Component pComponent, Component pLabel)
  {
    this (pGroup, pComponent, pLabel, 0);
  }

  /**
   * pFill 1 stretches the component over the width that is left; 0 keeps its preferred width.
   */
  public BG_TParameterContainer (BG_TParameterGroup pGroup, Component pComponent, Component pLabel, int pFill)
  {
    iGroup = pGroup;
    iComponent = pComponent;
    iLabel = pLabel;
    iFill = pFill;
    setOpaque (false);
    setBorder (DEFAULT_BORDER);
    setLayout (new ContainerLayout ());
    if (pLabel != null)
    {
      add (pLabel);
    }
    add (pComponent);
    if (pGroup != null)
    {
      pGroup.add (this);
    }
  }

  /**
   * Horizontal alignment of a JLabel label in its column (SwingConstants.LEADING, RIGHT, ...).
   */
  public void setLabelAlignment (int pAlignment)
  {
    if (iLabel instanceof javax.swing.JLabel)
    {
      ((javax.swing.JLabel)iLabel).setHorizontalAlignment (pAlignment);
    }
  }

  public Component getComponent ()
  {
    return iComponent;
  }

  public Component getLabel ()
  {
    return iLabel;
  }

  public BG_TParameterGroup getGroup ()
  {
    return iGroup;
  }

  int getOwnLabelWidth ()
  {
    return iLabel != null && iLabel.isVisible () ? iLabel.getPreferredSize ().width + LABEL_GAP : 0;
  }

  private int getLabelWidth ()
  {
    return iGroup != null ? iGroup.getLabelWidth (this) : getOwnLabelWidth ();
  }

  private class ContainerLayout implements LayoutManager
  {
    public void addLayoutComponent (String pName, Component pComponent)
    {
    }

    public void removeLayoutComponent (Component pComponent)
    {
    }

    public Dimension preferredLayoutSize (Container pParent)
    {
      Insets lInsets = getInsets ();
      Dimension lComponent = iComponent.getPreferredSize ();
      int lHeight = lComponent.height;
      if (iLabel != null && iLabel.isVisible ())
      {
        lHeight = Math.max (lHeight, iLabel.getPreferredSize ().height);
      }
      return new Dimension (getLabelWidth () + lComponent.width + lInsets.left + lInsets.right, lHeight + lInsets.top + lInsets.bottom);
    }

    public Dimension minimumLayoutSize (Container pParent)
    {
      return preferredLayoutSize (pParent);
    }

    public void layoutContainer (Container pParent)
    {
      Insets lInsets = getInsets ();
      int lLabelWidth = getLabelWidth ();
      int lHeight = getHeight () - lInsets.top - lInsets.bottom;
      if (iLabel != null)
      {
        Dimension lLabel = iLabel.getPreferredSize ();
        iLabel.setBounds (lInsets.left, lInsets.top + (lHeight - lLabel.height) / 2, Math.max (0, lLabelWidth - LABEL_GAP), lLabel.height);
      }
      int lAvailable = getWidth () - lInsets.left - lInsets.right - lLabelWidth;
      int lWidth = iFill == 1 ? lAvailable : Math.min (lAvailable, iComponent.getPreferredSize ().width);
      iComponent.setBounds (lInsets.left + lLabelWidth, lInsets.top, Math.max (0, lWidth), lHeight);
    }
  }

  /**
   * The insets by which the container's content is set off from its edges.
   */
  public java.awt.Insets getInsetableMarginInsets ()
  {
    return getInsets ();
  }
}
