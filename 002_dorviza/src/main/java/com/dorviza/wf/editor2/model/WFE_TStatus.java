package com.dorviza.wf.editor2.model;

/**
 * Runtime status of an operation: its state, the phase text shown under the operation and the
 * progress in percent (-1 when unknown).
 */
public class WFE_TStatus
{
  public static enum State
  {
    WAITING, RUNNING, ON_HOLD, ON_HOLD_UNTIL, DONE, FAILED
  }

  private State iState;

  private String iPhase;

  private int iProgress;

  public WFE_TStatus (State pState, String pPhase, int pProgress)
  {
    iState = pState;
    iPhase = pPhase;
    iProgress = pProgress;
  }

  public State getState ()
  {
    return iState;
  }

  public String getPhase ()
  {
    return iPhase;
  }

  public int getProgress ()
  {
    return iProgress;
  }
}
