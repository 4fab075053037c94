// Stand-in for the platform's predicate debouncer (BG_TPredicateDebouncer): passes a changed predicate on as "predicate" once it has been still for a short delay.
package com.barco.bg.core.server.ui.general.predicate;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import javax.swing.Timer;

import com.dorviza.core.predicate.BG_IPredicate;

public class BG_TPredicateDebouncer
{
	private final PropertyChangeSupport iSupport = new PropertyChangeSupport(this);
	private final Timer iTimer;
	private BG_IPredicate iPending;
	private BG_IPredicate iPredicate;

	public BG_TPredicateDebouncer()
	{
		iTimer = new Timer(300, e -> {
			BG_IPredicate lOld = iPredicate;
			iPredicate = iPending;
			iSupport.firePropertyChange("predicate", lOld, iPredicate);
		});
		iTimer.setRepeats(false);
	}

	public void setPredicate(BG_IPredicate pPredicate)
	{
		iPending = pPredicate;
		iTimer.restart();
	}

	public BG_IPredicate getPredicate()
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
