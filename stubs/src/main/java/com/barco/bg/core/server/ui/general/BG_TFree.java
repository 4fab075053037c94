// Stand-in for the platform's free helper (BG_TFree): frees a component tree, calling BGFree on every BG_IFreeable in it.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;
import java.awt.Container;

public class BG_TFree
{
	public static void BGFree(Component pComponent)
	{
		if (pComponent instanceof Container)
		{
			for (Component lChild : ((Container) pComponent).getComponents())
				BGFree(lChild);
		}
		if (pComponent instanceof BG_IFreeable)
			((BG_IFreeable) pComponent).BGFree();
	}
}
