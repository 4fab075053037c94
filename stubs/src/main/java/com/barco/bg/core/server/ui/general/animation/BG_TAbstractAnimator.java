// Stand-in for the platform's animator (BG_TAbstractAnimator): calls tick() on the Swing thread over a given duration with the progress going from 0 to 1, then stop().
package com.barco.bg.core.server.ui.general.animation;

import javax.swing.Timer;

public abstract class BG_TAbstractAnimator
{
	private Timer iTimer;
	private long iStart;
	private int iDuration;
	private double iProgress;

	protected abstract void tick();

	/** runs the animation for pDuration milliseconds */
	public synchronized void start(int pDuration)
	{
		iDuration = Math.max(1, pDuration);
		iStart = System.currentTimeMillis();
		iProgress = 0;
		iTimer = new Timer(15, e -> {
			iProgress = Math.min(1.0, (System.currentTimeMillis() - iStart) / (double) iDuration);
			tick();
			if (iProgress >= 1.0)
				stop();
		});
		iTimer.start();
	}

	public synchronized void stop()
	{
		if (iTimer != null) {
			iTimer.stop();
			iTimer = null;
		}
	}

	public synchronized boolean isRunning()
	{
		return iTimer != null;
	}

	/** 0 at the start, 1 at the end */
	protected double getProgress()
	{
		return iProgress;
	}
}
