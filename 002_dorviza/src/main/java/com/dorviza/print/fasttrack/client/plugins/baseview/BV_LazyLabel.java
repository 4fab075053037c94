/*
 * Defers building a JLabel from the stored text, icon and alignment until get is first called,
 * then returns that same label on every later call.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label that is only created on the first call of get().
 */
public class BV_LazyLabel implements BV_DynamicValue {
    private String iText;
    private Icon iIcon;
    private int iHorizontalAlignment;
    private JLabel iLabel = null;

    public BV_LazyLabel(String aText, Icon aIcon, int aHorizontalAlignment) {
        iText = aText;
        iIcon = aIcon;
        iHorizontalAlignment = aHorizontalAlignment;
    }

    @Override
    public Object get() {
        if (iLabel == null) {
            iLabel = new JLabel(iText, iIcon, iHorizontalAlignment);
        }
        return iLabel;
    }
}
