// Stand-in for the task framework's ticket filter (TGFS_TTicketFilterModel): whether job tickets and global tickets are offered, shared by the client, with change events.
package com.barco.bg.core.server.ui.tgf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class TGFS_TTicketFilterModel
{
	/** Which tickets a ticket list offers: Global ones are those in no job folder. */
	public enum TicketFilter { Global }

	private static final TGFS_TTicketFilterModel sInstance = new TGFS_TTicketFilterModel();
	private final PropertyChangeSupport iSupport = new PropertyChangeSupport(this);
	private boolean iIncludeJobT = true;
	private boolean iIncludeGlobalT = true;

	public static TGFS_TTicketFilterModel GetInstance()
	{
		return sInstance;
	}

	public boolean IsIncludeJobT()
	{
		return iIncludeJobT;
	}

	public boolean IsIncludeGlobalT()
	{
		return iIncludeGlobalT;
	}

	public void SetIncludeJobT(boolean pInclude)
	{
		boolean lOld = iIncludeJobT;
		iIncludeJobT = pInclude;
		iSupport.firePropertyChange("IncludeJobT", lOld, pInclude);
	}

	public void SetIncludeGlobalT(boolean pInclude)
	{
		boolean lOld = iIncludeGlobalT;
		iIncludeGlobalT = pInclude;
		iSupport.firePropertyChange("IncludeGlobalT", lOld, pInclude);
	}

	public void addPropertyChangeListener(PropertyChangeListener pListener)
	{
		iSupport.addPropertyChangeListener(pListener);
	}

	public void removePropertyChangeListener(PropertyChangeListener pListener)
	{
		iSupport.removePropertyChangeListener(pListener);
	}
}
