package com.dorviza.wf.editor2.loc;

/**
 * Translates the editor's texts; the host supplies it.
 */
public interface WFE_ILocalizer
{
  /**
   * Returns the text for the key with the arguments filled in.
   */
  public abstract String translate (String pKey, Object... pArgs);
}
