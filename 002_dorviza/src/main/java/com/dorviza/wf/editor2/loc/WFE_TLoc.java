package com.dorviza.wf.editor2.loc;

/**
 * Access point for the editor's texts and images, set by the host (WFE_TWorkflowHandler.setLocalizer
 * and setImageProvider).
 */
public class WFE_TLoc
{
  private static WFE_ILocalizer sLocalizer =
    null;

  private static WFE_IImageProvider sImageProvider =
    null;

  private WFE_TLoc ()
  {
  }

  public static void setLocalizer (WFE_ILocalizer pLocalizer)
  {
    sLocalizer = pLocalizer;
  }

  public static void setImageProvider (WFE_IImageProvider pImageProvider)
  {
    sImageProvider = pImageProvider;
  }

  public static WFE_IImageProvider getImageProvider ()
  {
    return sImageProvider;
  }

  /**
   * Without a localizer the key itself is returned, followed by the arguments.
   */
  public static String translate (String pKey, Object... pArgs)
  {
    if (sLocalizer!=null)
    {
      return sLocalizer.translate (pKey, pArgs);
    }

    StringBuilder lText =
      new StringBuilder (pKey);
    for (Object lArg : pArgs)
    {
      lText.append (' ').append (lArg);
    }
    return lText.toString ();
  }
}
