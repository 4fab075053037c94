/*
 * Holds one built parameter: its option key, its label, the widget that edits it and the container
 * that places it in a panel. Nothing changes these after construction; the builder creates them
 * and the dialog reads the widget back to refresh it.
 */
package com.dorviza.server.wcrtasks.integrate.panel;

import java.awt.Component;

public class WCR_TParameter
{
	private String mOptionName;
    // translated title of the parameter
	private String mLabel;
	private Component mComponent;
 	private Component mContainer;

	public WCR_TParameter(String optionName, String label, Component component, Component container)
	{
 		mOptionName = optionName;
		mLabel = label;
		mComponent = component;
		mContainer = container;
	}

	public String getOptionName()
	{
		return mOptionName;
	}

	public String getLabel()
	{
		return mLabel;
	}

	public Component getComponent()
	{
		return mComponent;
	}

	public Component getContainer()
	{
		return mContainer;
	}
}
