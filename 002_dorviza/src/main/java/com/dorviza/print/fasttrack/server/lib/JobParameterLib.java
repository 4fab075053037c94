/*
 * Reads parameters of the context's current job and decodes their stored binary values to strings
 * with FastTrackToolBox.binary2string. I/O or data-format failures while decoding are rethrown as
 * FastTrackRuntimeException.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.dorviza.print.fasttrack.server.entity.JobParameter;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackRuntimeException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class JobParameterLib
{
	public static String getJobParameterAsString(FastTrackContext pContext, String pName)
	{
		// Returns null when the parameter does not exist.
		return getJobParameter(pContext,pName,null);
	}
	
	public static String getJobParameter(FastTrackContext pContext, String pName, String pDefaultValue)
	{
		String result = null;
		try
		{
			JobParameter param = JobParameterLib.getJobParameter(pContext,pName);
			if (null == param)
			{
				// The default applies only when no parameter exists; a parameter whose value
				// decodes to null still yields null.
				result = pDefaultValue;
			}
			else
			{
				result = FastTrackToolBox.binary2string(param.getValue());
			}
		}
		catch(java.io.IOException e)
		{
			throw new FastTrackRuntimeException(e);
		}
		catch(java.util.zip.DataFormatException e)
		{
			throw new FastTrackRuntimeException(e);
		}
		return result;
	}

	/**
	 * Looks up by job id and name and returns the first match, or null if there is none.
	 */
	public static JobParameter getJobParameter(FastTrackContext pContext, String pName)
	{
		JobParameter result = null; 
		Collection params = pContext.findJobParameterByJidNameEx(pContext.getJobId(),pName);
		if (! params.isEmpty())
		{
			result = (JobParameter)params.iterator().next();
		}
		return result;
	}
	
	/**
	 * Builds a name-to-string table of all the job's parameters. Values that decode to null are
	 * left out, since a Hashtable rejects null values, and a later parameter with a repeated name
	 * replaces an earlier one.
	 */
	public static Hashtable getJobParameters(FastTrackContext pContext)
	{
		Hashtable result = new Hashtable();
		String svalue;
		try
		{
			Iterator i = pContext.getJobParameterElementsEx().iterator();
			while (i.hasNext())
			{
				JobParameter p = (JobParameter)i.next();
				svalue = FastTrackToolBox.binary2string(p.getValue());
				if (null != svalue) result.put(p.getName(),svalue);
			}
		}
		catch(java.io.IOException e)
		{
			throw new FastTrackRuntimeException(e);
		}
		catch(java.util.zip.DataFormatException e)
		{
			throw new FastTrackRuntimeException(e); 
		}
		return result;
	}

}
