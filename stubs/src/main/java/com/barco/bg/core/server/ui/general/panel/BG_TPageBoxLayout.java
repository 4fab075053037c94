// Stand-in for the platform's page box layout (BG_TPageBoxLayout): stacks the visible children top to bottom, each as wide as the container, with a gap between them.
package com.barco.bg.core.server.ui.general.panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class BG_TPageBoxLayout implements LayoutManager
{
  public static final int DEFAULT_GAP = 8;

  private int iGap;

  public BG_TPageBoxLayout ()
  {
    this (DEFAULT_GAP);
  }

  public BG_TPageBoxLayout (int pGap)
  {
    iGap = pGap;
  }

  public int getGap ()
  {
    return iGap;
  }

  public void addLayoutComponent (String pName, Component pComponent)
  {
  }

  public void removeLayoutComponent (Component pComponent)
  {
  }

  public Dimension preferredLayoutSize (Container pParent)
  {
    return size (pParent, true);
  }

  public Dimension minimumLayoutSize (Container pParent)
  {
    return size (pParent, false);
  }

  public void layoutContainer (Container pParent)
  {
    synchronized (pParent.getTreeLock ())
    {
      Insets lInsets = pParent.getInsets ();
      int lWidth = pParent.getWidth () - lInsets.left - lInsets.right;
      int lY = lInsets.top;
      boolean lFirst = true;
      for (Component lChild : pParent.getComponents ())
      {
        if (!lChild.isVisible ())
        {
          continue;
        }
        if (!lFirst)
        {
          lY += iGap;
        }
        lFirst = false;
        int lHeight = lChild.getPreferredSize ().height;
        lChild.setBounds (lInsets.left, lY, Math.max (0, lWidth), lHeight);
        lY += lHeight;
      }
    }
  }

  private Dimension size (Container pParent, boolean pPreferred)
  {
    synchronized (pParent.getTreeLock ())
    {
      Insets lInsets = pParent.getInsets ();
      int lWidth = 0;
      int lHeight = 0;
      boolean lFirst = true;
      for (Component lChild : pParent.getComponents ())
      {
        if (!lChild.isVisible ())
        {
          continue;
        }
        Dimension lSize = pPreferred ? lChild.getPreferredSize () : lChild.getMinimumSize ();
        lWidth = Math.max (lWidth, lSize.width);
        lHeight += lSize.height + (lFirst ? 0 : iGap);
        lFirst = false;
      }
      return new Dimension (lWidth + lInsets.left + lInsets.right, lHeight + lInsets.top + lInsets.bottom);
    }
  }

  private final java.util.Map<Component, Object> iConstraints = new java.util.WeakHashMap<Component, Object> ();

  /** Registers a child's constraint ("Both": fill the width); every child here already fills the container's width. */
  public void addLayoutComponent (Component pComponent, Object pConstraint)
  {
    iConstraints.put (pComponent, pConstraint);
  }

  public Object getConstraint (Component pComponent)
  {
    return iConstraints.get (pComponent);
  }
}
