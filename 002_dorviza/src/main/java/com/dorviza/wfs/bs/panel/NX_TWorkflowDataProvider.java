package com.dorviza.wfs.bs.panel;

import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.dorviza.wfs.bs.task.WFE_TProxy;

import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class NX_TWorkflowDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
{
	private WFE_TProxy mProxy;
	private String mType;
	private Vector<String> mWorkflows;
	private String[] mLocalizedWorkflows;

	/**
	 *
	 * @param p
	 *            The proxy
	 * @param type
	 *            The type of the wf's
	 */
	public NX_TWorkflowDataProvider(WFE_TProxy p, String type)
	{
		mProxy = p;
		mType = type;
	}

	@Override
	public Vector<?> getChoices(boolean forceRefresh)
	{
		initializeWorkflows();
		return mWorkflows;
	}

	/**
	 * Gets the choices as a String[] instead of a vector as it doesn't make is
	 * possible to localize the entries.
	 *
	 * @param forceRefresh
	 *            For now, this has no effect.
	 * @return the localized workflow names
	 */
	public String[] getLocalizedChoices(boolean forceRefresh)
	{
		initializeWorkflows();
		return mLocalizedWorkflows;
	}

	public boolean isRPC()
	{
		return true;
	}

	public String getRPCServer()
	{
		return "WFETasks";
	}

	public String getRPCMethod()
	{
		return "ListWFs";
	}

	public Hashtable<String, Object> getRPCParameters()
	{
		Hashtable<String, Object> parameters = new Hashtable<String, Object>(2);
		parameters.put("P1", mType);
		parameters.put("P2", Boolean.FALSE);

		return parameters;
	}

	private void initializeWorkflows()
	{
		// Runs the proxy call only once per instance, and forceRefresh is ignored. Both structures
		// come from the same sorted array, so index i in each names the same workflow.
		if (mWorkflows == null || mLocalizedWorkflows == null)
		{
			try
			{
				final URI[] uris = mProxy.ListWFs(mType, false);
				// Prefer to sort before filling up the structures!
				Arrays.sort(uris, new UriComparator());

				mWorkflows = new Vector<String>(uris.length);
				mLocalizedWorkflows = new String[uris.length];

				for (int i = 0; i < uris.length; i++)
				{
					final URI uri = uris[i];
					mWorkflows.add(uri.toString());
					mLocalizedWorkflows[i] = toLocalizedString(uri);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// no falling back here! Even not in case of other exceptions
				// than service unavailability.
				mWorkflows = new Vector<String>(0);
				mLocalizedWorkflows = new String[0];
			}
		}
	}

	/**
	 * For example, path "/Proof" on host "srv" gives "Proof:srv". If this throws, for example on a
	 * null or empty path, the full URI text is used instead.
	 */
	private static String toLocalizedString(URI uri)
	{
		try
		{
			final StringBuilder sb = new StringBuilder();
			// the slash must be skipped!!!
			sb.append(uri.getPath().substring(1));
			sb.append(':');
			sb.append(uri.getHost());
			return sb.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return uri.toString();
		}
	}

	private static class UriComparator implements Comparator<URI>
	{
		public int compare(URI uri1, URI uri2)
		{
			// Orders by path only, ignoring case and host. Arrays.sort on objects is stable, so
			// equal paths keep the order ListWFs returned.
			return uri1.getPath().compareToIgnoreCase(uri2.getPath());
		}
	}
}
