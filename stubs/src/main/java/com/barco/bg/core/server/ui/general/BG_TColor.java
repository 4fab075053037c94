// Stand-in for the platform's colour helpers (BG_TColor): lighter, darker and desaturated variants of a colour.
package com.barco.bg.core.server.ui.general;

import java.awt.Color;

public class BG_TColor
{
  private BG_TColor ()
  {
  }

  /**
   * Blends the colour towards white by the fraction (0 keeps it, 1 gives white); alpha is kept.
   */
  public static Color createLighterColor (Color pColor, float pFraction)
  {
    return new Color (blend (pColor.getRed (), 255, pFraction), blend (pColor.getGreen (), 255, pFraction),
                      blend (pColor.getBlue (), 255, pFraction), pColor.getAlpha ());
  }

  /**
   * Blends the colour towards black by the fraction (0 keeps it, 1 gives black); alpha is kept.
   */
  public static Color createDarkerColor (Color pColor, float pFraction)
  {
    return new Color (blend (pColor.getRed (), 0, pFraction), blend (pColor.getGreen (), 0, pFraction),
                      blend (pColor.getBlue (), 0, pFraction), pColor.getAlpha ());
  }

  /**
   * The grey of the same brightness (luma), with the same alpha.
   */
  public static Color createDesaturatedColor (Color pColor)
  {
    int lGrey = Math.round (0.299f * pColor.getRed () + 0.587f * pColor.getGreen () + 0.114f * pColor.getBlue ());
    lGrey = Math.min (255, Math.max (0, lGrey));
    return new Color (lGrey, lGrey, lGrey, pColor.getAlpha ());
  }

  private static int blend (int pFrom, int pTo, float pFraction)
  {
    return Math.min (255, Math.max (0, Math.round (pFrom + (pTo - pFrom) * pFraction)));
  }
}
