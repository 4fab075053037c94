// Stand-in for the task options framework's option change listener (TGF_IOptionChangeListener).
package com.barco.bg.core.server.ui.tgf;

import java.util.EventListener;

public interface TGF_IOptionChangeListener extends EventListener
{
	public void optionChange(TGF_TOptionChangeEvent pEvent);
}
