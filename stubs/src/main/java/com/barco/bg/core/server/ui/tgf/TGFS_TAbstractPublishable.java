// Stand-in for the task framework's publishable (TGFS_TAbstractPublishable): a widget whose option can be published as a workflow parameter; active while it is published.
package com.barco.bg.core.server.ui.tgf;

import javax.swing.JComponent;

public abstract class TGFS_TAbstractPublishable
{
	private final JComponent iComponent;
	private final boolean iMultiple;
	private final boolean iEditable;
	private boolean iActive;
	private String iDisplayName;

	public TGFS_TAbstractPublishable(JComponent pComponent, boolean pMultiple)
	{
		this(pComponent, pMultiple, false);
	}

	public TGFS_TAbstractPublishable(JComponent pComponent, boolean pMultiple, boolean pEditable)
	{
		iComponent = pComponent;
		iMultiple = pMultiple;
		iEditable = pEditable;
	}

	public void setDisplayName(String pName)
	{
		iDisplayName = pName;
	}

	public String getDisplayName()
	{
		return iDisplayName;
	}

	public JComponent getComponent()
	{
		return iComponent;
	}

	public void activate()
	{
		iActive = true;
	}

	public void deactivate()
	{
		iActive = false;
	}

	/** Deactivates; pKeepPublished keeps the parameter in the public parameters. */
	public void deactivate(boolean pKeepPublished)
	{
		iActive = false;
	}

	public boolean isActive()
	{
		return iActive;
	}

	/** The editor of the published parameter's settings; none by default. */
	protected TGFS_TAbstractPublishableEditor getPublishableEditor()
	{
		return null;
	}
}
