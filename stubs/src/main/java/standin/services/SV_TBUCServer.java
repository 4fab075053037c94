// Stand-in for the platform's BUC service (BGM "BUCServer"): keeps cloud storage accounts, application credentials and upload sites in memory as rows keyed by column name.
package standin.services;

import com.barco.bg.core.server.gen.db.DB_TFilterSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

public class SV_TBUCServer extends SV_TService
{
	private final Map<String, Hashtable> iAuths = new LinkedHashMap<String, Hashtable>();
	private final Map<String, Hashtable> iAppAuths = new LinkedHashMap<String, Hashtable>();
	private final Map<String, Hashtable> iSites = new LinkedHashMap<String, Hashtable>();
	private final Map<Object, String> iCodes = new Hashtable<Object, String>();

	private static final String SITE = "com.dorviza.server.buc.clt.BUC_TSite";
	private static final String AUTH = "com.dorviza.server.buc.clt.BUC_TAuth";

	public SV_TBUCServer()
	{
		super("BUCServer");
	}

	private static List<Hashtable> Query(Map<String, Hashtable> pTable, DB_TFilterSet pFilter, int pMax)
	{
		List<Hashtable> lOut = new ArrayList<Hashtable>();
		for (Hashtable lRow : pTable.values())
			if (lOut.size() < pMax && (pFilter == null || pFilter.Matches(lRow)))
				lOut.add((Hashtable) lRow.clone());
		return lOut;
	}

	private static String Text(Hashtable pRow, String pColumn)
	{
		Object lValue = pRow.get(pColumn);
		return lValue == null ? "" : lValue.toString();
	}

	public synchronized void CreateAuth(Hashtable pAuth, Hashtable pCtx) throws Exception
	{
		String lName = Text(pAuth, "Name");
		if (lName.length() == 0 || iAuths.containsKey(lName))
			throw new Exception("Account name missing or already used: " + lName);
		iAuths.put(lName, (Hashtable) pAuth.clone());
		Broadcast("Type", "BUC", "Operation", "ACreated", "authinst", Unpack(AUTH, pAuth.clone()));
	}

	public synchronized void UpdateAuth(String pName, Hashtable pAuth, Hashtable pCtx) throws Exception
	{
		if (iAuths.remove(pName) == null)
			throw new Exception("No account " + pName);
		iAuths.put(Text(pAuth, "Name"), (Hashtable) pAuth.clone());
		Broadcast("Type", "BUC", "Operation", "AUpdated", "authid", pName, "authinst", Unpack(AUTH, pAuth.clone()));
	}

	public synchronized void DeleteAuth(String pName)
	{
		if (iAuths.remove(pName) != null)
			Broadcast("Type", "BUC", "Operation", "ADeleted", "authid", pName);
	}

	public synchronized Vector QueryAuthAll(DB_TFilterSet pFilter, short[] pCols, Integer pMax)
	{
		return new Vector(Query(iAuths, pFilter, pMax));
	}

	/** A sign-in session; the code the provider's page would show the user is kept with it (GetAuthCode). */
	public synchronized Hashtable<String, Object> getAuthCtx(String pProtocol)
	{
		String lId = UUID.randomUUID().toString();
		iCodes.put(lId, lId.substring(0, 8));
		Hashtable<String, Object> lCtx = new Hashtable<String, Object>();
		lCtx.put("id", lId);
		lCtx.put("protocol", pProtocol);
		lCtx.put("url", "http://localhost/buc/signin?session=" + lId);
		return lCtx;
	}

	public synchronized void freeAuthCtx(Hashtable pCtx)
	{
		if (pCtx != null)
			iCodes.remove(pCtx.get("id"));
	}

	public synchronized String GetAuthCode(String pSessionId)
	{
		return iCodes.get(pSessionId);
	}

	public synchronized Boolean validateAuthCode(Hashtable pCtx, String pCode)
	{
		return pCtx != null && pCode != null && pCode.equals(iCodes.get(pCtx.get("id")));
	}

	/** S3 keys come as "id;secret"; both parts must be there. */
	public Boolean validateS3AuthCode(Hashtable pCtx, String pTokenData, String pRegion)
	{
		return pTokenData != null && pTokenData.matches("[^;]+;[^;]+");
	}

	public List<String> listAWSRegions()
	{
		return new ArrayList<String>(Arrays.asList("us-east-1", "us-west-2", "eu-west-1", "eu-central-1", "ap-southeast-1"));
	}

	public synchronized String createAppAuth(Hashtable pAppAuth)
	{
		Hashtable lRow = (Hashtable) pAppAuth.clone();
		String lId = UUID.randomUUID().toString();
		lRow.put("Id", lId);
		iAppAuths.put(lId, lRow);
		return lId;
	}

	public synchronized void updateAppAuth(String pId, Hashtable pAppAuth) throws Exception
	{
		if (!iAppAuths.containsKey(pId))
			throw new Exception("No credential " + pId);
		Hashtable lRow = (Hashtable) pAppAuth.clone();
		lRow.put("Id", pId);
		iAppAuths.put(pId, lRow);
	}

	public synchronized void deleteAppAuth(String pId)
	{
		iAppAuths.remove(pId);
	}

	/** [count of all matches, the matches pFirst..pLast (1-based, inclusive)] */
	public synchronized Vector<Object> listAppAuths(DB_TFilterSet pFilter, short[] pCols, Integer pFirst, Integer pLast)
	{
		List<Hashtable> lAll = Query(iAppAuths, pFilter, Integer.MAX_VALUE);
		Vector<Object> lOut = new Vector<Object>();
		lOut.add(lAll.size());
		lOut.add(new ArrayList<Hashtable>(lAll.subList(Math.min(pFirst - 1, lAll.size()), Math.min(pLast, lAll.size()))));
		return lOut;
	}

	/** Signs a credential in and answers its refresh token. */
	public String loginAppAuth(Hashtable pAppAuth) throws Exception
	{
		if (!validateAppAuth(pAppAuth))
			throw new Exception("Sign-in refused: client id and secret needed");
		return "rt-" + UUID.randomUUID();
	}

	public Boolean validateAppAuth(Hashtable pAppAuth)
	{
		return Text(pAppAuth, "ClientId").length() > 0 && Text(pAppAuth, "ClientSecret").length() > 0;
	}

	public synchronized String CreateSite(Hashtable pSite) throws Exception
	{
		Hashtable lRow = (Hashtable) pSite.clone();
		String lId = UUID.randomUUID().toString();
		lRow.put("Id", lId);
		iSites.put(lId, lRow);
		Broadcast("Type", "BUC", "Operation", "SCreated", "siteinst", Unpack(SITE, lRow.clone()));
		return lId;
	}

	public synchronized void UpdateSite(String pId, Hashtable pSite) throws Exception
	{
		if (!iSites.containsKey(pId))
			throw new Exception("No site " + pId);
		Hashtable lRow = (Hashtable) pSite.clone();
		lRow.put("Id", pId);
		iSites.put(pId, lRow);
	}

	/** The deleted site is told by name, as the panels list sites by name. */
	public synchronized Integer DeleteSite(String pId)
	{
		Hashtable lRow = iSites.remove(pId);
		if (lRow == null)
			return 0;
		Broadcast("Type", "BUC", "Operation", "SDeleted", "siteid", lRow.get("Name"));
		return 1;
	}

	public synchronized Vector QuerySiteAll(DB_TFilterSet pFilter, short[] pCols, Integer pMax)
	{
		return new Vector(Query(iSites, pFilter, pMax));
	}

	/** A site needs a host and a user, and a password or a private key. */
	public Boolean validateSite(Hashtable pSite)
	{
		return Text(pSite, "Host").length() > 0 && Text(pSite, "User").length() > 0
			&& (pSite.get("Password") != null || pSite.get("PrivKey") != null);
	}
}
