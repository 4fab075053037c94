package com.dorviza.wf.editor2.model;

import java.util.ArrayList;

/**
 * A runtime operation queued on or running on a node. Changes of the status fire "status", changes
 * of the outputs fire "outputs".
 */
public class WFE_TOperation
  extends WFE_IElement
{
  public static final String PROPNAME_STATUS =
    "status";

  public static final String PROPNAME_OUTPUTS =
    "outputs";

  private String iID;

  private WFE_TStatus iStatus;

  private ArrayList<WFE_TOutput> iOutputs =
    new ArrayList<WFE_TOutput> ();

  public WFE_TOperation (String pID, WFE_TStatus pStatus)
  {
    iID = pID;
    iStatus = pStatus;
  }

  public String getID ()
  {
    return iID;
  }

  public void setStatus (WFE_TStatus pStatus)
  {
    WFE_TStatus lOldStatus =
      iStatus;
    iStatus = pStatus;
    firePropertyChange (PROPNAME_STATUS, lOldStatus, pStatus);
  }

  public WFE_TStatus getStatus ()
  {
    return iStatus;
  }

  /**
   * The outputs list is replaced by a copy of the given one.
   */
  public void setOutputs (ArrayList<WFE_TOutput> pOutputs)
  {
    ArrayList<WFE_TOutput> lOldOutputs =
      iOutputs;
    iOutputs = new ArrayList<WFE_TOutput> (pOutputs);
    firePropertyChange (PROPNAME_OUTPUTS, lOldOutputs, iOutputs);
  }

  public ArrayList<WFE_TOutput> getOutputs ()
  {
    return iOutputs;
  }

  @Override
  public boolean isSelectable ()
  {
    return true;
  }

  @Override
  public String getWidgetClassName ()
  {
    return "com.dorviza.wf.editor2.widget.WFE_TOperationWidget";
  }
}
