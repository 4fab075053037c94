/*
 * Holds the settings of one FTP site in a Hashtable keyed by HOST, USERNAME, PASSWORD, TIMEOUT,
 * MODE, TYPE, SECURE, CLTCFG and ID. An instance built from an id of the form "ftp:user@host"
 * starts out knowing only its id, host and user. The first call to a getter that needs other
 * settings fetches the full record once from its F_TSrvInfoHandler and merges it in. Setters other
 * than setClientConfig go through setVal, which treats null and empty strings as removal. TComp
 * orders instances by host, then user.
 */
package com.dorviza.utl.ftp;

import com.barco.bg.core.server.Localization.Loc;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

public class F_TSrvInfo
{
    private static final String sHost = "HOST";
    private static final String sUser = "USERNAME";
    private static final String sPWrd = "PASSWORD";
    private static final String sTime = "TIMEOUT";
    private static final String sConnMode = "MODE";
    private static final String sFileTrfMode = "TYPE";
    private static final String sIntID = "ID";
    private static final String sSecure = "SECURE";
    private static final String sCltCfg = "CLTCFG";
    /**
     * Parallel arrays: index 0 is ASCII with code "A", index 1 is binary with code "I". The
     * captions are localized once when the class loads, after the ftp database is registered.
     */
    public static final String[] sFileTrfModeLoc;
    public static final String[] sFileTrfModeVal;
    static final String sConnModeActive = "ACTIVE";
    static final String sConnModePassive = "PASSIVE";
    protected Hashtable<String, Object> iFtpSession;
    private boolean iVague = false;
    private F_TSrvInfoHandler iHndr;

    static {
    	Loc.addDatabase("ftp");
        sFileTrfModeLoc = new String[] { Loc.translate("ftp.caption.ascii"), Loc.translate("ftp.caption.binary") };
        sFileTrfModeVal = new String[] { "A", "I" };
    }

    /**
     * A given table is copied, so later puts and removes leave the caller's table alone; without
     * one, the defaults are binary transfer and active mode.
     */
    public F_TSrvInfo(Hashtable<String, Object> ht)
    {
        if (ht != null)
        {
            iFtpSession = new Hashtable<String, Object>(ht);
        }
        else
        {
            iFtpSession = new Hashtable<String, Object>(10);
            setFileTrfMode(1);
            setPassive(false);
        }
    }

    /**
     * For id "ftp:bob@myhost" the host is the text after the last '@' and the user is the text
     * between "ftp:" and that '@', giving host myhost and user bob.
     */
    F_TSrvInfo(F_TSrvInfoHandler hndr, String id)
    {
        iVague = true;
        iHndr = hndr;
        iFtpSession = new Hashtable<String, Object>(8);
        InsIntID(id);
        int s = id.lastIndexOf('@');
        setHost(id.substring(s + 1));
        setUser(id.substring(id.indexOf("ftp:") + 4, s));
    }

    /**
     * Entries from the fetched record overwrite local ones. Whether the lookup succeeds, finds
     * nothing or throws, the instance stops being vague and drops the handler, so the fetch
     * happens at most once; errors are only printed.
     */
    private void ResolveSelf()
    {
        try
        {
            if (iHndr != null)
            {
                F_TSrvInfo inf = iHndr.RetrieveSite(getIntID());
                if (inf != null)
                {
                    iFtpSession.putAll(inf.iFtpSession);
                }
            }
        }
        catch (Throwable th)
        {
            th.printStackTrace();
        }
        finally
        {
            iVague = false;
            iHndr = null;
        }
    }

    void InsIntID(String id)
    {
        setVal("ID", id);
    }

    protected String getIntID()
    {
        return getVal("ID", false);
    }

    /**
     * Builds the id that the vague constructor parses, so host myhost and user bob give
     * "ftp:bob@myhost"; returns null when either is missing.
     */
    String CalcIntID()
    {
        String host = getHost(false);
        if (host == null)
        {
            return null;
        }
        String usr = getUser(false);
        if (usr == null)
        {
            return null;
        }
        StringBuffer iid = new StringBuffer(80);
        iid.append("ftp:");
        iid.append(usr);
        iid.append("@");
        iid.append(host);
        return iid.toString();
    }

    /**
     * HOST and USERNAME are put unconditionally, and Hashtable rejects null values, so both must
     * be set. The other entries are copied only when present, and ID and SECURE are left out.
     */
    public Hashtable<String, Object> getAllData()
    {
        if (iVague)
        {
            ResolveSelf();
        }
        Hashtable<String, Object> ret = new Hashtable<String, Object>(6);
        ret.put("HOST", iFtpSession.get("HOST"));
        ret.put("USERNAME", iFtpSession.get("USERNAME"));
        Object v = iFtpSession.get("PASSWORD");
        if (v != null)
        {
            ret.put("PASSWORD", v);
        }
        v = iFtpSession.get("TIMEOUT");
        if (v != null)
        {
            ret.put("TIMEOUT", v);
        }
        v = iFtpSession.get("MODE");
        if (v != null)
        {
            ret.put("MODE", v);
        }
        v = iFtpSession.get("TYPE");
        if (v != null)
        {
            ret.put("TYPE", v);
        }
        v = iFtpSession.get("CLTCFG");
        if (v != null)
        {
            ret.put("CLTCFG", v);
        }
        return ret;
    }

    public void setHost(String s)
    {
        setVal("HOST", s);
    }

    public void setUser(String s)
    {
        setVal("USERNAME", s);
    }

    public void setPassWord(String s)
    {
        setVal("PASSWORD", s);
    }

    public void setTimeout(Long l)
    {
        setVal("TIMEOUT", l);
    }

    /**
     * mode must be 0 (ASCII) or 1 (binary), since it indexes sFileTrfModeVal.
     */
    public void setFileTrfMode(int mode)
    {
        setVal("TYPE", sFileTrfModeVal[mode]);
    }

    public void setPassive(boolean b)
    {
        setVal("MODE", b ? "PASSIVE" : "ACTIVE");
    }

    public void setSecure(boolean b)
    {
        setVal("SECURE", b ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Unlike setVal, an empty map is stored rather than removed.
     */
    public void setClientConfig(Map<String, String> cfg)
    {
        if (cfg == null)
        {
            iFtpSession.remove("CLTCFG");
        }
        else
        {
            iFtpSession.put("CLTCFG", cfg);
        }
    }

    public Map<String, String> getClientConfig()
    {
        if (iVague)
        {
            ResolveSelf();
        }
        return (Map<String, String>)iFtpSession.get("CLTCFG");
    }

    /**
     * getHost and getUser never resolve a vague instance, because host and user are already known
     * from its id.
     */
    public String getHost(boolean ifnullret)
    {
        return getVal("HOST", ifnullret);
    }

    public String getUser(boolean ifnullret)
    {
        return getVal("USERNAME", ifnullret);
    }

    public String getPassWord(boolean ifnullret)
    {
        if (iVague)
        {
            ResolveSelf();
        }
        return getVal("PASSWORD", ifnullret);
    }

    public boolean isPassive()
    {
        if (iVague)
        {
            ResolveSelf();
        }
        return "PASSIVE".equals(getVal("MODE", false));
    }

    public boolean isSecure()
    {
        if (iVague)
        {
            ResolveSelf();
        }
        return Boolean.TRUE.equals(iFtpSession.get("SECURE"));
    }

    /**
     * Defaults to 10000 when no timeout is stored; a stored value must be a Long.
     */
    public Long getTimeout()
    {
        if (iVague)
        {
            ResolveSelf();
        }
        Long to = (Long)iFtpSession.get("TIMEOUT");
        if (to == null)
        {
            to = Long.valueOf(10000L);
        }
        return to;
    }

    public String getFileTrfMode()
    {
        if (iVague)
        {
            ResolveSelf();
        }
        return getVal("TYPE", false);
    }

    public int getFileTrfModeIndex()
    {
        String ftm = getFileTrfMode();
        // A missing type counts as binary (1); a code not in sFileTrfModeVal gives -1, so isAscii
        // is false for it.
        return ftm == null ? 1 : FindStr(sFileTrfModeVal, ftm);
    }

    public boolean isAscii()
    {
        return getFileTrfModeIndex() == 0;
    }
    

    /**
     * Only for keys that hold strings, since the value is cast to String; ifnullret turns a
     * missing value into "".
     */
    protected String getVal(String key, boolean ifnullret)
    {
        String val = (String)iFtpSession.get(key);
        if ((ifnullret) && (val == null))
        {
            val = "";
        }
        return val;
    }

    /**
     * null or "" removes the key, so getters then see null; other objects, such as a Boolean or a
     * Long, are stored as they are.
     */
    protected void setVal(String key, Object valObj)
    {
        if (valObj != null)
        {
            if ((valObj instanceof String) && (((String)valObj).length() <= 0))
            {
                iFtpSession.remove(key);
            }
            else
            {
                iFtpSession.put(key, valObj);
            }
        }
        else
        {
            iFtpSession.remove(key);
        }
    }

    /**
     * Returns the index of the first equal entry, or -1 when there is none.
     */
    protected int FindStr(String[] lst, String val)
    {
        int idx = -1;
        for (int i = 0; (i < lst.length) && (idx < 0); i++)
        {
            if (lst[i].equals(val))
            {
                idx = i;
            }
        }
        return idx;
    }

    static class TComp implements Comparator<F_TSrvInfo>
    {
        public boolean equals(Object tc)
        {
            return this == tc;
        }

        /**
         * Missing hosts or users compare as "", so those instances sort first.
         */
        public int compare(F_TSrvInfo tc0, F_TSrvInfo tc1)
        {
            int diff = tc0.getHost(true).compareTo(tc1.getHost(true));
            if (diff == 0)
            {
                diff = tc0.getUser(true).compareTo(tc1.getUser(true));
            }
            return diff;
        }
    }
}
