package com.dorviza.wf.editor2.privileges;

/**
 * What the user of the editor may change.
 */
public interface WFE_IPrivileges
{
  /**
   * May nodes and transitions be added, removed or reconnected?
   */
  public abstract boolean areWorkflowStructureChangesAllowed ();

  /**
   * May the parameters of nodes be changed?
   */
  public abstract boolean areParameterChangedAllowed ();
}
