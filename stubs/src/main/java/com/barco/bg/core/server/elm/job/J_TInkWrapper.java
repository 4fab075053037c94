// Stand-in for the platform's job ink record (J_TInkWrapper): one ink of a job with its colour book, screening and preview colour.
package com.barco.bg.core.server.elm.job;

public class J_TInkWrapper implements java.io.Serializable
{
  private final String iColorName;
  private final String iColorBook;
  private final String iColorBookEntry;
  private final String iColorType;
  private final String iSpotFunction;
  private final double iFrequency;
  private final double iAngle;
  private final String iColorsRGB;

  public J_TInkWrapper(String pColorName, String pColorBook, String pColorBookEntry, String pColorType,
                       String pSpotFunction, double pFrequency, double pAngle, String pColorsRGB)
  {
    iColorName = pColorName;
    iColorBook = pColorBook;
    iColorBookEntry = pColorBookEntry;
    iColorType = pColorType;
    iSpotFunction = pSpotFunction;
    iFrequency = pFrequency;
    iAngle = pAngle;
    iColorsRGB = pColorsRGB;
  }

  public String getColorName()
  {
    return iColorName;
  }

  public String getColorBook()
  {
    return iColorBook;
  }

  public String getColorBookEntry()
  {
    return iColorBookEntry;
  }

  public String getColorType()
  {
    return iColorType;
  }

  public String getSpotFunction()
  {
    return iSpotFunction;
  }

  public double getFrequency()
  {
    return iFrequency;
  }

  public double getAngle()
  {
    return iAngle;
  }

  public String getColorsRGB()
  {
    return iColorsRGB;
  }
}
