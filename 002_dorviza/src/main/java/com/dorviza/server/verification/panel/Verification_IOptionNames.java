/*
 * Holds the three option keys shared by the panel, its listener and the model.
 */
package com.dorviza.server.verification.panel;

/**
 * 
 * Names of the options (not localized)
 * 
 */
public interface Verification_IOptionNames
{
  public static final String sUsePrintingCondition = "UsePrintingCondition";
  public static final String sPrintingCondition = "PrintingCondition";
  public static final String sCurveStrategy = "CurveStrategy";
}
