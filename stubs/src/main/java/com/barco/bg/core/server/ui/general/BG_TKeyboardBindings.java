// Stand-in for the platform's keyboard bindings helper (BG_TKeyboardBindings): binds a key with modifiers to one action on press and another on release in a component's input and action maps.
package com.barco.bg.core.server.ui.general;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

public class BG_TKeyboardBindings
{
	private final InputMap iInputMap;
	private final ActionMap iActionMap;

	public BG_TKeyboardBindings(InputMap pInputMap, ActionMap pActionMap)
	{
		iInputMap = pInputMap;
		iActionMap = pActionMap;
	}

	/**
	 * pPressed runs when pKeyCode is pressed with pModifiers (extended modifier masks), pReleased
	 * when it is let go; a modifier key released no longer holds its own mask, so the release is
	 * bound without modifiers too.
	 */
	public void put(int pKeyCode, int pModifiers, Action pPressed, Action pReleased)
	{
		String lName = "BG_TKeyboardBindings." + pKeyCode + "." + pModifiers;
		iInputMap.put(KeyStroke.getKeyStroke(pKeyCode, pModifiers, false), lName + ".pressed");
		iActionMap.put(lName + ".pressed", pPressed);
		iInputMap.put(KeyStroke.getKeyStroke(pKeyCode, pModifiers, true), lName + ".released");
		iInputMap.put(KeyStroke.getKeyStroke(pKeyCode, 0, true), lName + ".released");
		iActionMap.put(lName + ".released", pReleased);
	}
}
