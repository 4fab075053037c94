// Stand-in for the platform's colour reference data service (BGM "CRDServer"): records each synchronization it is asked for and tells its state.
package standin.services;

import java.util.Date;

public class SV_TCRDServer extends SV_TService
{
	private Date iLastSync;

	public SV_TCRDServer()
	{
		super("CRDServer");
	}

	public synchronized String getSynchronizationStatus()
	{
		return iLastSync == null ? "Never synchronized" : "Synchronized at " + iLastSync;
	}

	public synchronized void forceSynchronization()
	{
		iLastSync = new Date();
	}
}
