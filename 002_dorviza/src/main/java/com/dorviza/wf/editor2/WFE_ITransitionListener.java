/*
 * Receives transition events, one method per change: a transition added, removed, or given a new
 * source or target.
 */
package com.dorviza.wf.editor2;

import java.util.EventListener;

public interface WFE_ITransitionListener extends EventListener
{
    void transitionAdded(WFE_TTransitionEvent pEvent);
    void transitionSourceChanged(WFE_TTransitionEvent pEvent);
    void transitionTargetChanged(WFE_TTransitionEvent pEvent);
    void transitionRemoved(WFE_TTransitionEvent pEvent);
}
