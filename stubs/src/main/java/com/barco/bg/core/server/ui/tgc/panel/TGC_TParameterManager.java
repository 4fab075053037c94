// Stand-in for the task widgets' parameter manager (TGC_TParameterManager): on update() it disables each component a locker locks, hides each one a revealer hides and colours the label of each invalid parameter red, with its validator's tip.
package com.barco.bg.core.server.ui.tgc.panel;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class TGC_TParameterManager
{
	private final Map<Component, List<TGC_ILocker>> iLockers = new LinkedHashMap<Component, List<TGC_ILocker>>();
	private final Map<Component, List<TGC_IRevealer>> iRevealers = new LinkedHashMap<Component, List<TGC_IRevealer>>();
	private final Map<Component, List<TGC_IValidator>> iValidators = new LinkedHashMap<Component, List<TGC_IValidator>>();

	private static <T> void put(Map<Component, List<T>> pMap, Component pComponent, T pCondition)
	{
		List<T> lList = pMap.get(pComponent);
		if (lList == null)
		{
			lList = new ArrayList<T>();
			pMap.put(pComponent, lList);
		}
		lList.add(pCondition);
	}

	public void addLocker(Component pComponent, TGC_ILocker pLocker)
	{
		put(iLockers, pComponent, pLocker);
	}

	public void addRevealer(Component pComponent, TGC_IRevealer pRevealer)
	{
		put(iRevealers, pComponent, pRevealer);
	}

	public void addValidator(Component pLabel, TGC_IValidator pValidator)
	{
		put(iValidators, pLabel, pValidator);
	}

	/** A component is enabled unless one of its lockers locks, visible only while all its revealers are. */
	public void update()
	{
		for (Map.Entry<Component, List<TGC_ILocker>> lEntry : iLockers.entrySet())
		{
			boolean lLocked = false;
			for (TGC_ILocker lLocker : lEntry.getValue())
				lLocked |= lLocker.isLocked();
			lEntry.getKey().setEnabled(!lLocked);
		}
		for (Map.Entry<Component, List<TGC_IRevealer>> lEntry : iRevealers.entrySet())
		{
			boolean lVisible = true;
			for (TGC_IRevealer lRevealer : lEntry.getValue())
				lVisible &= lRevealer.isVisible();
			lEntry.getKey().setVisible(lVisible);
			// A text field is its own validate root: its row is laid out again so a shown field gets its size.
			if (lEntry.getKey().getParent() != null)
				lEntry.getKey().getParent().revalidate();
		}
		for (Map.Entry<Component, List<TGC_IValidator>> lEntry : iValidators.entrySet())
		{
			boolean lValid = true;
			String lReason = null;
			for (TGC_IValidator lValidator : lEntry.getValue())
			{
				boolean lThisValid = lValidator.isValid();
				if (lValid && !lThisValid)
					lReason = lValidator.getToolTipText();
				lValid &= lThisValid;
			}
			lEntry.getKey().setForeground(lValid ? UIManager.getColor("Label.foreground") : Color.RED);
			// the label of an invalid parameter tells why
			if (lEntry.getKey() instanceof JComponent)
				((JComponent) lEntry.getKey()).setToolTipText(lReason);
		}
	}
}
