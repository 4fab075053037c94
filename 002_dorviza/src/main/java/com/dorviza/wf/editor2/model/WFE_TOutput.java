package com.dorviza.wf.editor2.model;

/**
 * An output of a token: its name, how many items it holds and whether it was rejected.
 */
public class WFE_TOutput
  implements WFE_IOutput
{
  private String iName;

  private int iCount;

  private boolean iRejected;

  private boolean iSelected =
    false;

  public WFE_TOutput (String pName, int pCount, boolean pRejected)
  {
    iName = pName;
    iCount = pCount;
    iRejected = pRejected;
  }

  public String getName ()
  {
    return iName;
  }

  public int getCount ()
  {
    return iCount;
  }

  public boolean isRejected ()
  {
    return iRejected;
  }

  public void setSelected (boolean pSelected)
  {
    iSelected = pSelected;
  }

  public boolean isSelected ()
  {
    return iSelected;
  }

  @Override
  public String toString ()
  {
    return iName;
  }
}
