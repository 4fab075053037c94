package com.dorviza.wf.editor2.animator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Timer;

import org.netbeans.api.visual.widget.Scene;

/**
 * The Animator class represents a timing framework for doing animations. It kicks off the animation time line and calls a
 * method each time it completes a clock tick. The Animator class makes NO ASSUMPTIONS about what's being animated.
 * 
 * As frequently as the underlying clock is reporting a time event, it calls back the tick() method - the subclass is responsible
 * for updating the animated object (and its side-effects). Note that the methods for processing
 * each clock tick are specific to the subclasses. The Animator just puts the tick messages in motion, while
 * the implementor is responsible for making them happen.
 */
public abstract class WFE_IAnimator2
{
  /**
   * Property name used for Animator's running state change notification.
   */
  public static final String PROPERTY_NAME_RUNNING =
    "running";

  /**
   * Number of animation frames per second. The timer fires every 1000/FRAME_RATE milliseconds.
   */
  private static final int FRAME_RATE =
    60;

  /**
   * Static singleton timer shared by all animators. Animators use this static timer rather than creating their own.
   */
  private static Timer iTimer =
    null;

  /**
   * Reference count of the number of running animators (i.e. how many have called start). When this goes
   * to zero the static timer is finalized.
   */
  private static int iTimerCount =
    0;

  /**
   * Simple owner count for scenes that are using the animator.
   */
  private static HashMap<Scene,Integer> iScenes =
    new HashMap<Scene,Integer> ();

  /**
   * Property support mechanism.
   */
  private PropertyChangeSupport iPropertyChangeSupport =
    null;

  /**
   * Scene that gets validated on each timer tick while this animator runs.
   */
  private Scene iScene =
    null;

  /**
   * total millisecond time of this animator
   */
  private long iTime =
    0;

  /**
   * time in milliseconds that has elapsed since the current cycle started.
   */
  private long iElapsedTime =
    0;

  /**
   * Enables the timer to convert the clock times into relative time based off of when the person started this
   * animator
   */
  private long iStartTime =
    0;

  /**
   * Are we currently running or not
   */
  private boolean iRunning =
    false;

  /**
   * The class that will handle the clock timer ticks
   */
  private TimerHandler iTickHandler =
    new TimerHandler ();

  /**
   * If this animator should auto repeat after completion. Default is false
   */
  private boolean iRepeats =
    false;

  /**
   * The count of how many times the animator has repeated. This is incremented after completion of a pass.
   */
  private int iRepeatCount =
    0;

  /**
   * Constructor.
   *
   * @param pScene The scene to validate on each tick, may be null
   */
  public WFE_IAnimator2 (Scene pScene)
  {
    // The change support uses this animator as event source, so listeners can tell which animator
    // changed running state.
    iPropertyChangeSupport = new PropertyChangeSupport (this);
    iScene = pScene;
  }

  /**
   * Kick off the animation. This will increment the timer reference count. The animator will animate for the given
   * period of time in milliseconds.
   *
   * @see stop()
   */
  public synchronized void start (long pTime)
  {
    // A second start while running is ignored, so the shared timer reference count rises only once
    // per start/stop pair.
    if (iRunning)
    {
      return;
    }

    // Set before the event and first tick so listeners and tick() already see isRunning() as true.
    iRunning = true;
    iTime = pTime;
    // Reset so the immediate first tick sees progress 0 even on a restart after a stop.
    iElapsedTime = 0;

    // Wall-clock base for the elapsed time computed on each timer tick; a repeating animator moves
    // it forward every cycle.
    iStartTime = System.currentTimeMillis();
    // Fire the property change.
    iPropertyChangeSupport.firePropertyChange (PROPERTY_NAME_RUNNING, false, true);

    // Issue the first tick right away.
    tick ();

    // Init the timer if necessary. Increment the Timer reference count.
    initializeTimer (iScene);

    // Register the timer handler
    iTimer.addActionListener (iTickHandler);
  }

  /**
   * If you want to bail before the final tick event (i.e. force the animator to stop before it does any more processing).
   * This will decrement the timer reference count.
   */
  public synchronized void stop ()
  {
    // Stopping an animator that is not running does nothing, so stop() can be called freely
    // (setParams does) without unbalancing the shared count.
    if (!iRunning)
    {
      return;
    }

    iRunning = false;

    // Remove the Timer event
    iTimer.removeActionListener (iTickHandler);

    // Finalize the timer. Decrements reference count.
    finalizeTimer (iScene);

    // Final Tick
    if (iRepeats)
    {
      // A repeating animator is never stopped by the timer, so stop forces elapsed to the full
      // time and the last tick draws the end state at progress 1.0.
      iElapsedTime = iTime;
      tick ();

      // The scene may already be deregistered above, so validate it here to show the end state.
      if (iScene!=null)
      {
        iScene.validate ();
      }
    }

    // Fire the property change
    iPropertyChangeSupport.firePropertyChange (PROPERTY_NAME_RUNNING, true, false);
  }

  /**
   * Get the total amount of time that we're going to run for.
   *
   * @return the time in millisecond increments
   */
  public long getTime ()
  {
    return iTime;
  }

  /**
   * Get the total amount of time that has elapsed from when it started.
   *
   * @return the clock time in milliseconds
   */
  public long getElapsedTime ()
  {
    // Timer ticks land about 16 ms apart, so elapsed usually overshoots; for example time 500 and
    // elapsed 510 report 500.
    if (iElapsedTime > iTime)
    {
      return iTime;
    }

    return iElapsedTime;
  }

  /**
   * Figures out what percentage (0-1.0) we're through the current cycle. It is guaranteed to not
   * go over 1.0 (its capped).
   *
   * @return The elapsed percentage time through this cycle.
   */
  public double getProgress ()
  {
    // Example: time 400 and elapsed 100 give 0.25; the clamp in getElapsedTime keeps the result at
    // or below 1.0.
    return (double)getElapsedTime ()/iTime;
  }

  /**
   * Set if we're going to repeat or not.
   */
  public void setRepeats (boolean pValue)
  {
    iRepeats = pValue;
  }

  /**
   * Figure out if we're going to repeat or not.
   *
   * @return true if we repeat, false otherwise
   */
  public boolean isRepeats ()
  {
    return iRepeats;
  }

  /**
   * Get the is running flag. Tells if this is currently animating or not
   *
   * @return
   */
  public boolean isRunning ()
  {
    return iRunning;
  }

  /**
   * Allows you to find out how many times the animator has repeated after each cycle. If it hasn't repeated, it returns zero.
   * This is cumulative and doesn't reset.
   * @return The number of times the animator has repeated.
   */
  public int getRepeatCount ()
  {
    return iRepeatCount;
  }
  
  /**
   * Adds a listener class to receive notification on any property change. Used for listener to
   * determine when the animation had started or stopped
   */
  public void addPropertyChangeListener (PropertyChangeListener pListener)
  {
    iPropertyChangeSupport.addPropertyChangeListener (pListener);
  }

  /**
   * Adds a listener class to receive notification on any property change. Used for listener to
   * determine when the animator changes running states.
   *
   * @param pName the name of the property that we care to hear when it changes
   */
  public void addPropertyChangeListener (String pName, PropertyChangeListener pListener)
  {
    iPropertyChangeSupport.addPropertyChangeListener (pName, pListener);
  }

  /**
   * Get property change listeners
   */
  public PropertyChangeListener[] getPropertyChangeListeners ()
  {
    return iPropertyChangeSupport.getPropertyChangeListeners ();
  }

  /**
   * Get listeners off of defined property. If not defined returns an empty list (not null)
   */
  public PropertyChangeListener[] getPropertyChangeListeners (String pName)
  {
    return iPropertyChangeSupport.getPropertyChangeListeners (pName);
  }

  /**
   * Tells if we have a named property or not.
   */
  public boolean hasListeners (String pName)
  {
    return iPropertyChangeSupport.hasListeners (pName);
  }

  /**
   * Remove a listener class from being notified of any property change. Used for listener to
   * determine when the animator changes running states.
   */
  public void removePropertyChangeListener (PropertyChangeListener pListener)
  {
    iPropertyChangeSupport.removePropertyChangeListener (pListener);
  }

  /**
   * Remove a listener class from being notified of any property change. Used for listener to
   * determine when the animator changes running states.
   *
   * @param pName the name of the property that we no longer care to hear when it changes
   */
  public void removePropertyChangeListener (String pName, PropertyChangeListener pListener)
  {
    iPropertyChangeSupport.removePropertyChangeListener (pName, pListener);
  }

  /**
   * Set's the new time if you want to do that dynamically.
   */
  protected void setTime (long pTime)
  {
    // Changing the time while running moves the end point; progress is then measured against the
    // new total.
    iTime = pTime;
  }

  /**
   * This is the timer event that gets called every time a ticker clicks. This gets implemented in the sub-classes. This
   * isn't a notification event just because we don't make assumptions about how its implemented.
   */
  protected abstract void tick ();

  /**
   * Method to initialize the Timer. You must call this at some point to start the Timer
   * running. THIS NEEDS TO BE CALLED WITHIN THE START METHOD. If you don't implement
   * the timer won't do anything.
   */
  private void initializeTimer (Scene pScene)
  {
    // Create the shared timer for the first animator
    if (iTimerCount==0)
    {
      // Create a new clock
      iTimer = new AnimatorTimer ();

      // Kick off the timer
      iTimer.start ();
    }

    // Store off the animated scene. If we get one.
    if (pScene!=null)
    {
      // Per-scene owner count: a scene shared by several running animators stays registered, and
      // is validated once per tick, until the last of them stops.
      Integer lCount = iScenes.get (pScene);
      if (lCount==null)
      {
        iScenes.put (pScene, 1);
      }
      else
      {
        iScenes.put (pScene, lCount+1);
      }
    }

    // Increment reference count
    iTimerCount++;
  }

  /**
   * Method to stop the Timer. This decrements the reference count of animators. If the count equals zero the clock stops. THIS NEEDS TO BE CALLED WITHIN THE
   * STOP METHOD. If you don't implement the timer won't do anything
   */
  private void finalizeTimer (Scene pScene)
  {
    // Every call is paired with an earlier initializeTimer from start(), guarded by the running
    // flag in both methods.
    iTimerCount--;

    // Decrement the scene's owner count, remove it when no longer used.
    if (pScene!=null)
    {
      Integer lCount = iScenes.get (pScene);

      // The count cannot be missing here: iScene is fixed in the constructor, so the matching
      // start() registered this same scene.
      if (lCount-1==0)
      {
        iScenes.remove (pScene);
      }
      else
      {
        iScenes.put (pScene, lCount-1);
      }
    }

    // Check to see if we need to bring down the timer/clock
    if (iTimerCount<=0)
    {
      // Check the scenes to make sure their gone.
      if (!iScenes.isEmpty ())
      {
        // With no animator running the scene map should be empty; anything left is reported by
        // count.
        System.out.println ("Leaking "+iScenes.size ()+" Scene Objects");
      }

      if (iTimer!=null)
      {
        // The timer is stopped before being dropped so it fires no more; the next start() creates
        // a new one.
        if (iTimer.isRunning ())
        {
          iTimer.stop ();
        }

        // Detach the timer
        iTimer = null;
      }
    }
  }

  /**
   * Class that gets notified when the system clock clicks. This pulls together the timing properties of the system
   * and processes them into tick() events to the sender.
   */
  private class TimerHandler
    implements ActionListener
  {
    TimerHandler ()
    {
      super ();
    }

    public void actionPerformed (ActionEvent pEvent)
    {
      /**
       * Figure out how much time has elapsed until this currentTime event
       */
      long lCurrentTime =
        System.currentTimeMillis ();
      // Elapsed time is measured from the start of the current cycle, not from the first start().
      iElapsedTime = lCurrentTime-iStartTime;

      /**
       * Take an animation step.
       */
      tick ();

      /**
       * Figure out if we're exceeding our total time limit. If we are either start a new cycle or call it quits.
       */
      if (iElapsedTime>=iTime)
      {
        // A repeating animator starts the next cycle at the current time, so overshoot is dropped:
        // time 1000 and elapsed 1010 begin the next cycle at 0, not 10.
        if (iRepeats)
        {
          iStartTime = lCurrentTime;
          iRepeatCount++;
        }
        else
        {
          // A non-repeating animator has already ticked with elapsed at or past the total above,
          // so the end state is drawn before it stops.
          stop ();
        }
      }
    }
  }

  /**
   * Shared timer that validates all scenes in use by running animators after each tick has been dispatched, so that
   * the scenes get updated with the state changed by the animators.
   */
  static private class AnimatorTimer
    extends Timer
  {
    private static final long serialVersionUID =
      1L;

    public AnimatorTimer ()
    {
      // Integer division: 1000/60 gives a 16 ms delay, about 62 ticks per second rather than
      // exactly 60.
      super (1000/FRAME_RATE,
             null);
    }

    /**
     * Handlers may stop animators and remove their scenes during the fire, so the scenes are
     * copied first; a scene whose last animator just stopped still gets validated for that final
     * tick.
     */
    protected void fireActionPerformed (ActionEvent pEvent)
    {
      // Before the event gets fired, copy out the scenes.
      ArrayList<Scene> lScenes =
        new ArrayList<Scene> (iScenes.keySet ());

      // Fire event. Timer tick.
      super.fireActionPerformed (pEvent);

      // After the event has been fired, validate all scenes.
      for (Scene lScene : lScenes)
      {
        // Validation runs once per scene after all animators have ticked, however many animators
        // share that scene.
        lScene.validate ();
      }
    }
  }
}
