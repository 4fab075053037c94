// Stand-in for the platform's help system (BG_THelpManager): opens the context help page of a help id in the desktop browser.
package com.barco.bg.core.server.ui.general.help;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

public class BG_THelpManager
{
  private static BG_THelpManager sInstance;

  private String iHelpBase;

  private BG_THelpManager ()
  {
    // The help pages lie in a folder named by the system property, one HTML page per help id.
    iHelpBase = System.getProperty ("bg.help.dir", System.getProperty ("user.dir") + File.separator + "help");
  }

  public static synchronized BG_THelpManager getInstance ()
  {
    if (sInstance == null)
    {
      sInstance = new BG_THelpManager ();
    }
    return sInstance;
  }

  /**
   * Opens the page of the help id; returns false when there is no page or no browser.
   */
  public boolean openContextHelp (String pHelpID)
  {
    File lPage = new File (iHelpBase, pHelpID + ".html");
    try
    {
      if (lPage.isFile () && Desktop.isDesktopSupported () && Desktop.getDesktop ().isSupported (Desktop.Action.BROWSE))
      {
        URI lURI = lPage.toURI ();
        Desktop.getDesktop ().browse (lURI);
        return true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace ();
    }
    System.err.println ("No help page for " + pHelpID + " in " + iHelpBase);
    return false;
  }
}
