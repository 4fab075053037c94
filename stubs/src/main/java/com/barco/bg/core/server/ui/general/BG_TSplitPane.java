// Stand-in for the platform's split pane (BG_TSplitPane): a borderless JSplitPane with a preferred divider location or a preferred size of its second (bottom/right) component, applied once it is laid out, and a second component that can be hidden.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.plaf.SplitPaneUI;

public class BG_TSplitPane extends JSplitPane
{
	private int iPreferredLocation = -1;
	private int iPreferredSecondSize = -1;
	private boolean iPending = false;
	private boolean iPreserve = false;

	public BG_TSplitPane()
	{
		this(HORIZONTAL_SPLIT);
	}

	public BG_TSplitPane(int pOrientation)
	{
		super(pOrientation);
		setBorder(BorderFactory.createEmptyBorder());
	}

	public BG_TSplitPane(int pOrientation, Component pFirst, Component pSecond)
	{
		super(pOrientation, pFirst, pSecond);
		setBorder(BorderFactory.createEmptyBorder());
	}

	public void setUI(SplitPaneUI pUI)
	{
		int lLocation = getDividerLocation();
		super.setUI(pUI);
		if (lLocation > 0)
			setDividerLocation(lLocation);
	}

	/** With true, a resize keeps the divider where it is (or the second component's size, once one is preferred). */
	public void setPreserveDividerLocation(boolean pPreserve)
	{
		iPreserve = pPreserve;
		setResizeWeight(pPreserve ? (iPreferredSecondSize >= 0 ? 1.0 : 0.0) : 0.5);
	}

	public void setPreferredDividerLocation(int pLocation)
	{
		iPreferredLocation = pLocation;
		iPreferredSecondSize = -1;
		if (iPreserve)
			setResizeWeight(0.0);
		iPending = true;
		revalidate();
	}

	public int getPreferredDividerLocation()
	{
		return isShowing() && getDividerLocation() > 0 ? getDividerLocation() : iPreferredLocation;
	}

	public void setPreferredBottomComponentSize(int pSize)
	{
		setPreferredSecondSize(pSize);
	}

	public int getPreferredBottomComponentSize()
	{
		return getPreferredSecondSize();
	}

	public void setPreferredRightComponentSize(int pSize)
	{
		setPreferredSecondSize(pSize);
	}

	public int getPreferredRightComponentSize()
	{
		return getPreferredSecondSize();
	}

	public void setBottomComponentVisible(boolean pVisible)
	{
		setSecondVisible(pVisible);
	}

	public boolean isBottomComponentVisible()
	{
		return getBottomComponent() != null && getBottomComponent().isVisible();
	}

	public void setRightComponentVisible(boolean pVisible)
	{
		setSecondVisible(pVisible);
	}

	public boolean isRightComponentVisible()
	{
		return getRightComponent() != null && getRightComponent().isVisible();
	}

	public void doLayout()
	{
		int lTotal = getOrientation() == VERTICAL_SPLIT ? getHeight() : getWidth();
		if (iPending && lTotal > 0)
		{
			iPending = false;
			if (iPreferredSecondSize >= 0)
				setDividerLocation(Math.max(0, lTotal - iPreferredSecondSize - getDividerSize()));
			else if (iPreferredLocation >= 0)
				setDividerLocation(iPreferredLocation);
		}
		super.doLayout();
	}

	private void setPreferredSecondSize(int pSize)
	{
		iPreferredSecondSize = pSize;
		if (iPreserve)
			setResizeWeight(1.0);
		iPending = true;
		revalidate();
	}

	private int getPreferredSecondSize()
	{
		int lTotal = getOrientation() == VERTICAL_SPLIT ? getHeight() : getWidth();
		if (lTotal > 0 && getDividerLocation() > 0 && getRightComponent() != null && getRightComponent().isVisible())
			return lTotal - getDividerLocation() - getDividerSize();
		return iPreferredSecondSize;
	}

	private void setSecondVisible(boolean pVisible)
	{
		if (getRightComponent() == null)
			return;
		getRightComponent().setVisible(pVisible);
		if (pVisible)
			iPending = iPreferredSecondSize >= 0 || iPreferredLocation >= 0;
		revalidate();
	}

	public void setTopComponentVisible(boolean pVisible)
	{
		if (getTopComponent() != null)
		{
			getTopComponent().setVisible(pVisible);
			revalidate();
		}
	}

	public boolean isTopComponentVisible()
	{
		return getTopComponent() != null && getTopComponent().isVisible();
	}
}
