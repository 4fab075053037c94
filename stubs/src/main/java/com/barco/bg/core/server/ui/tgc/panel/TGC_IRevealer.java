// Stand-in for the task widgets' revealer condition (TGC_IRevealer): a component is shown only while its revealer is visible.
package com.barco.bg.core.server.ui.tgc.panel;

public interface TGC_IRevealer
{
	public boolean isVisible();
}
