package com.dorviza.wf.editor2.model;

/**
 * An output (file, document) produced by a token. Outputs can be selected in the feedback lists;
 * the scene tells the output when its selection changes.
 */
public interface WFE_IOutput
{
  public abstract void setSelected (boolean pSelected);

  public abstract boolean isSelected ();
}
