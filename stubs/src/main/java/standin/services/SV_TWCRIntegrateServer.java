// Stand-in for the platform's WebCenter integration service (BGM "wcrintegrate"): answers a site's WebCenter API description from its data file (webcenter-api.wadl) and records each site asked for.
package standin.services;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SV_TWCRIntegrateServer extends SV_TService
{
	private final List<String> iAsked = new ArrayList<String>();

	public SV_TWCRIntegrateServer()
	{
		super("wcrintegrate");
	}

	public synchronized List<String> GetAsked()
	{
		return new ArrayList<String>(iAsked);
	}

	private static String Read(String pName) throws Exception
	{
		try (InputStream lIn = SV_TWCRIntegrateServer.class.getResourceAsStream(pName)) {
			if (lIn == null)
				throw new Exception("No data " + pName);
			return new String(lIn.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The WADL of a site's WebCenter API; pFull asks to read it anew instead of from the cache (here the same file). */
	public synchronized String GetWebCenterAPI(String pSite, Boolean pFull) throws Exception
	{
		if (pSite == null || pSite.length() == 0)
			throw new Exception("No WebCenter site given");
		iAsked.add(pSite);
		return Read("webcenter-api.wadl");
	}

	/** The translations of a WebCenter context for a language, from webcenter-<context>-<lang>.properties. */
	public String GetWebCenterTranslation(String pContext, String pLang) throws Exception
	{
		return Read("webcenter-" + pContext + "-" + pLang + ".properties");
	}
}
