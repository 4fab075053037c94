// Stand-in for the platform's workflow manager service (BGM "WM"): keeps its numeric settings (such as "swft.hwfd.thhtokens") in memory and answers them.
package standin.services;

import java.util.Hashtable;

public class SV_TWMServer extends SV_TService
{
	private final Hashtable<String, Integer> iProperties = new Hashtable<String, Integer>();

	public SV_TWMServer()
	{
		super("WM");
		// A workflow manager starts with its token limit at the default the settings editor names.
		iProperties.put("swft.hwfd.thhtokens", Integer.valueOf(10000));
	}

	/** The setting's value, or null when it is not set. */
	public Object getProperty(String pName)
	{
		return iProperties.get(pName);
	}

	public void setProperty(String pName, Integer pValue)
	{
		if (pValue == null)
			iProperties.remove(pName);
		else
			iProperties.put(pName, pValue);
	}
}
