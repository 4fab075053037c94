// Stand-in for the smart name field listener (SN_ITextFieldListener): told after every edit of the field.
package com.barco.bg.core.server.ui.general.smartnames;

public interface SN_ITextFieldListener
{
	public void Change();
}
