// Stand-in for the platform's predicate debouncer (BG_TPredicateDebouncer): passes a changed predicate on as "predicate" once it has been still for a short delay.
package com.barco.bg.core.server.ui.general.predicate;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import javax.swing.Timer;

public class BG_TPredicateDebouncer
{
	private final PropertyChangeSupport iSupport = new PropertyChangeSupport(this);
	private final Timer iTimer;
	private Object iPending;
	private Object iPredicate;

	public BG_TPredicateDebouncer()
	{
		iTimer = new Timer(300, e -> {
			Object lOld = iPredicate;
			iPredicate = iPending;
			iSupport.firePropertyChange("predicate", lOld, iPredicate);
		});
		iTimer.setRepeats(false);
	}

	public void setPredicate(Object pPredicate)
	{
		iPending = pPredicate;
		iTimer.restart();
	}

	public Object getPredicate()
	{
		return iPredicate;
	}

	public void addPropertyChangeListener(String pName, PropertyChangeListener pListener)
	{
		iSupport.addPropertyChangeListener(pName, pListener);
	}

	public void removePropertyChangeListener(String pName, PropertyChangeListener pListener)
	{
		iSupport.removePropertyChangeListener(pName, pListener);
	}
}
