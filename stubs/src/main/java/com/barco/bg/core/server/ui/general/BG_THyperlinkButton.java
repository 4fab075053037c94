// Stand-in for the platform's hyperlink button (BG_THyperlinkButton): a borderless JButton drawn as an underlined link.
package com.barco.bg.core.server.ui.general;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JButton;

public class BG_THyperlinkButton extends JButton
{
    public BG_THyperlinkButton(String pText)
    {
        super(pText);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setForeground(new Color(0, 0, 238));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void setText(String pText)
    {
        super.setText(pText);
        // shown underlined, but getText still answers the plain text
        setToolTipText(pText);
    }

    @Override
    protected void paintComponent(java.awt.Graphics pG)
    {
        super.paintComponent(pG);
        java.awt.FontMetrics fm = pG.getFontMetrics();
        int w = fm.stringWidth(getText());
        int x = (getWidth() - w) / 2;
        int y = (getHeight() + fm.getAscent()) / 2 + 1;
        pG.setColor(getForeground());
        pG.drawLine(x, y, x + w, y);
    }
}
