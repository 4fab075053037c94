// Stand-in for the platform's system information (BG_TSystem): operating system flags read from the running JVM.
package com.barco.bg.core.server.ui.general;

public class BG_TSystem
{
  private static final String OS_NAME = System.getProperty ("os.name", "").toLowerCase ();
  private static final String OS_VERSION = System.getProperty ("os.version", "");

  public static final boolean MAC_OS_X = OS_NAME.startsWith ("mac os x") || OS_NAME.startsWith ("macos");
  public static final boolean WINDOWS = OS_NAME.startsWith ("windows");

  // Mac OS X releases: true when running on that release or a later one.
  public static final boolean TIGER = MAC_OS_X && isMacVersionAtLeast (4);
  public static final boolean LEOPARD = MAC_OS_X && isMacVersionAtLeast (5);
  public static final boolean SNOW_LEOPARD = MAC_OS_X && isMacVersionAtLeast (6);
  public static final boolean LION = MAC_OS_X && isMacVersionAtLeast (7);
  public static final boolean MOUNTAIN_LION = MAC_OS_X && isMacVersionAtLeast (8);
  public static final boolean MAVERICKS = MAC_OS_X && isMacVersionAtLeast (9);

  // Java2D on macOS draws through Quartz unless told otherwise.
  public static final boolean QUARTZ_RENDERING = MAC_OS_X && !"false".equals (System.getProperty ("apple.awt.graphics.UseQuartz"));

  private BG_TSystem ()
  {
  }

  /**
   * True on Windows 7 and later with the system look and feel installed.
   */
  public static boolean useWindows7LookAndFeel ()
  {
    if (!WINDOWS)
    {
      return false;
    }
    String lLaf = javax.swing.UIManager.getLookAndFeel () == null ? "" : javax.swing.UIManager.getLookAndFeel ().getClass ().getName ();
    return lLaf.contains ("Windows") && parseVersion (0) >= 6 && (parseVersion (0) > 6 || parseVersion (1) >= 1);
  }

  private static boolean isMacVersionAtLeast (int pMinor)
  {
    int lMajor = parseVersion (0);
    return lMajor > 10 || (lMajor == 10 && parseVersion (1) >= pMinor);
  }

  private static int parseVersion (int pIndex)
  {
    String[] lParts = OS_VERSION.split ("\\.");
    try
    {
      return pIndex < lParts.length ? Integer.parseInt (lParts[pIndex].replaceAll ("[^0-9].*", "")) : 0;
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }
}
