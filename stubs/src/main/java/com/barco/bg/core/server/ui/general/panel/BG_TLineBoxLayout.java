// Stand-in for the platform's layout stacking line boxes (BG_TLineBoxLayout): children laid out one under the other, each at full width.
package com.barco.bg.core.server.ui.general.panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class BG_TLineBoxLayout implements LayoutManager
{
    public void addLayoutComponent(String pName, Component pComp) { }

    public void removeLayoutComponent(Component pComp) { }

    public Dimension preferredLayoutSize(Container pParent)
    {
        return size(pParent, true);
    }

    public Dimension minimumLayoutSize(Container pParent)
    {
        return size(pParent, false);
    }

    private Dimension size(Container pParent, boolean pPreferred)
    {
        Insets in = pParent.getInsets();
        int w = 0, h = 0;
        for (Component c : pParent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = pPreferred ? c.getPreferredSize() : c.getMinimumSize();
            w = Math.max(w, d.width);
            h += d.height;
        }
        return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
    }

    public void layoutContainer(Container pParent)
    {
        Insets in = pParent.getInsets();
        int y = in.top;
        int w = pParent.getWidth() - in.left - in.right;
        for (Component c : pParent.getComponents()) {
            if (!c.isVisible()) continue;
            int h = c.getPreferredSize().height;
            c.setBounds(in.left, y, w, h);
            y += h;
        }
    }
}
