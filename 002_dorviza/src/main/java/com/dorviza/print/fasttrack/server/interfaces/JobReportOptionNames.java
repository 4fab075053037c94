/*
 * Holds only string constants, shared as key names so that each user spells a key the same way.
 * What must match is the value string, not the field name.
 */
package com.dorviza.print.fasttrack.server.interfaces;

public interface JobReportOptionNames {

  /**
   * These are compile-time constants that Java copies into each class that uses them, so changing
   * a value takes effect only where those classes are recompiled.
   */
  public static final String sStepAndRepeat  = "StepAndRepeat";
  public static final String sSRTemplates  = "SRTemplates";
  public static final String sSRSubstituted = "SRSubstituted";
  /**
   * Unlike most fields here, this one and the next have no "s" prefix.
   */
  public static final String SRSubstitutedFileName = "SRSubstitutedFileName";
  public static final String SRSubstitutedOutputName = "SRSubstitutedOutputName";
  public static final String sSROutputNameEnteredByUser = "SROutputNameEnteredByUser";
  public static final String sSROutputDirEnteredByUser = "SROutputDirEnteredByUser";
  public static final String sSRRemoveTemplates = "SRRemoveTemplates";
  public static final String sSRRemoveInkFromNormalObjects = "SRRemoveInkFromNormalObjects";

  public static final String sSRMarkSet = "SRMarkSet";
  public static final String sSRStatusWhenBordersNotFit = "SRStatusWhenBordersNotFit";
  
  /**
   * These four values begin with an underscore, and the next value also ends in "_TE", so they
   * differ from similar-looking keys.
   */
  public static final String sSRInputfileNameForTemplate = "_SRInputfileNameForTemplate";
  public static final String sSRInputNameForTemplate = "_SRInputNameForTemplate_TE";
  public static final String sSRInputDirForTemplate = "_SRInputDirForTemplate";
  public static final String s_SRSortTemplates = "_SRSortTemplates";

  public static final String sPrintItemDir = "PrintItemFolder";
  public static final String sPrintItem  = "SearchPrintItems";
  /**
   * The value is "TuneOptions" even though the field is named sTNR.
   */
  public static final String sTNR = "TuneOptions";
  public static final String sTuneSpec  = "TuneFile";
  public static final String sStyleSpec = "StyleFile";

  public static final String sPlateFit  = "FitPlate";
  public static final String sSheetFromTemplate = "SheetSizeFromTemplate";

  public static final String sLimitBleed  = "LimitBleed";
  /**
   * The value is "MaskBleed" even though the field is named sMaxBleed.
   */
  public static final String sMaxBleed  = "MaskBleed";

  /**
   * The value is "SRMarkSetAtBack", not a name built from sMarksBottom.
   */
  public static final String sMarksBottom = "SRMarkSetAtBack";
  public static final String sBlank  = "BlankPositionFromTemplate";
  public static final String sBlankV  = "BlankVOffset";
  public static final String sBlankH =  "BlankHOffset";

  public static final String sBlankVReg = "BlankVReg";
  public static final String sBlankHReg = "BlankHReg";

  public static final String  sCADmode = "CAD";
  public static final String  sScreenReg = "ScreenRegistration";

}
