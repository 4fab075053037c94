// Stand-in for the platform's emphasized label look (BG_TEmphasizedLabelUI): label text drawn over a one-pixel shadow line.
package com.barco.bg.core.server.ui.general;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicLabelUI;

public class BG_TEmphasizedLabelUI extends BasicLabelUI
{
  private static final Color DEFAULT_EMPHASIS_COLOR = new Color (255, 255, 255, 110);

  private Color iFocusedColor;
  private Color iUnfocusedColor;
  private Color iEmphasisColor;

  /**
   * Dark text with a light emphasis line below.
   */
  public BG_TEmphasizedLabelUI ()
  {
    this (new Color (0x000000), new Color (0x3f3f3f), DEFAULT_EMPHASIS_COLOR);
  }

  public BG_TEmphasizedLabelUI (Color pFocusedColor, Color pUnfocusedColor, Color pEmphasisColor)
  {
    iFocusedColor = pFocusedColor;
    iUnfocusedColor = pUnfocusedColor;
    iEmphasisColor = pEmphasisColor;
  }

  @Override
  protected void paintEnabledText (JLabel pLabel, Graphics g, String pText, int pX, int pY)
  {
    g.setColor (iEmphasisColor);
    paintEnabledTextWith (g, pLabel, pText, pX, pY + 1);
    Window lWindow = SwingUtilities.getWindowAncestor (pLabel);
    g.setColor (lWindow == null || lWindow.isFocused () ? iFocusedColor : iUnfocusedColor);
    paintEnabledTextWith (g, pLabel, pText, pX, pY);
  }

  private void paintEnabledTextWith (Graphics g, JLabel pLabel, String pText, int pX, int pY)
  {
    javax.swing.plaf.basic.BasicGraphicsUtils.drawStringUnderlineCharAt (pLabel, (java.awt.Graphics2D)g, pText, pLabel.getDisplayedMnemonicIndex (), pX, pY);
  }
}
