/*
 * Stacks a header component above a content component in a white scrollable panel, with the
 * content taking all extra space. Unit scroll increments come from the content when it implements
 * Scrollable, and the layout reports a preferred width of zero.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

import com.barco.bg.core.server.ui.general.BG_TScrollablePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.Scrollable;

public class BV_HeadedPanel extends BG_TScrollablePanel {
  private Scrollable mDelegate;

  public BV_HeadedPanel (final Component aHeader, final Component aContent) {
    super();
    
    // Content that is not Scrollable leaves mDelegate null, so the superclass increments are used.
    if (aContent instanceof Scrollable) {
      mDelegate = (Scrollable) aContent;
    }

    setBackground (Color.WHITE);
    setLayout (new HeaderContainerLayout());

    GridBagConstraints iGridBagConstraints = new GridBagConstraints();
    iGridBagConstraints.gridx = 0;
    iGridBagConstraints.gridy = 0;
    iGridBagConstraints.weightx = 1.0;
    // The header sits in row 0 and stretches only horizontally; with weighty left at 0 it keeps
    // its preferred height.
    iGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add (aHeader, iGridBagConstraints);
    // The same constraints object is reused for row 1; GridBagLayout copies constraints on add, so
    // these changes do not affect the header.
    iGridBagConstraints.gridy++;
    iGridBagConstraints.weightx = 1.0;
    // weighty 1 gives the content all extra vertical space.
    iGridBagConstraints.weighty = 1.0;
    iGridBagConstraints.fill = GridBagConstraints.BOTH;
    add (aContent, iGridBagConstraints);
  }

  @Override
  public int getScrollableUnitIncrement (final Rectangle aVisibleRect, final int aOrientation, final int aDirection) {
    if (mDelegate != null) {
      return mDelegate.getScrollableUnitIncrement (aVisibleRect, aOrientation, aDirection);
    } else {
      return super.getScrollableUnitIncrement (aVisibleRect, aOrientation, aDirection);
    }
  }

  // layout that never asks for any width of its own
  private class HeaderContainerLayout extends GridBagLayout {
    @Override
    public Dimension minimumLayoutSize (final Container aParent) {
      // Minimum equals preferred, so the minimum width is 0 as well.
      return preferredLayoutSize (aParent);
    }

    @Override
    public Dimension preferredLayoutSize (final Container aParent) {
      // The height computed by GridBagLayout is kept; only the width is replaced.
      Dimension ret = super.preferredLayoutSize (aParent);
      ret.width = 0;

      return ret;
    }
  }
}
