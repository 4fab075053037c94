package com.dorviza.wf.editor2.model;

import javax.swing.Action;

/**
 * An action offered on selected elements. The scene enables it only when every selected element
 * offers an action with the same ACTION_COMMAND_KEY, and for more than one selected element only
 * when multiple selection is supported.
 */
public interface WFE_IContextAction
  extends Action
{
  public abstract boolean isMultipleSelectionSupported ();
}
