/*
 * Gives static access to native helper operations (process id, file copy, build and product info,
 * unique ids, and conversion between local paths and BG_TURL strings). Each call goes to the
 * BGTypesNativeMBean in the first MBean server found, and falls back to in-process BG_TUtils or
 * BG_TURL code when that MBean cannot be reached. Each routed method calls getProxy anew, so
 * nothing is cached. toHex percent-encodes a string so that url2hex2local can resolve it through
 * the same routing.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.bgtypes.BG_TUtils;
import com.dorviza.print.fasttrack.server.services.BGTypesNative;
import com.dorviza.print.fasttrack.server.services.BGTypesNativeMBean;

import java.io.File;
import java.rmi.RemoteException;

import javax.management.MBeanServerFactory;

import org.jboss.mx.util.MBeanProxy;

public class BGTypesNativeProxy
{
	public static int getProcessId() throws RemoteException
	{
		BGTypesNativeMBean bg = getProxy();
		// The same pattern repeats in the methods below: a null proxy means the MBean lookup
		// failed, and the local implementation answers instead.
		return bg != null ? bg.getProcessId() : BG_TUtils.ProcessID();
	}
	
	public static String copyFile(File f, File f2, boolean overwrite) throws RemoteException
	{
		BGTypesNativeMBean bg = getProxy();
		return bg != null ? bg.copyFile(f, f2, overwrite) : BG_TUtils.CopyFile(f, f2, overwrite);
	}
	
	public static String getBuildNumber() throws RemoteException
	{
		BGTypesNativeMBean bg = getProxy();
		return bg != null ? bg.getBuildNumber() : BG_TUtils.BuildNumber();
	}

	public static String getProductTreeName() throws RemoteException
	{
		BGTypesNativeMBean bg = getProxy();
		return bg != null ? bg.getProductTreeName() : BG_TUtils.ProductTreeName();
	}
	
	public static boolean getFlexInfo(String clientVersion) throws RemoteException
	{
		BGTypesNativeMBean bg = getProxy();
		return bg != null ? bg.getFlexInfo(clientVersion) : BG_TUtils.FlexInfo(clientVersion);
	}
	
	public static String getUniqueId() throws RemoteException
	{
		BGTypesNativeMBean bg = getProxy();
		return bg != null ? bg.getUniqueId() : BG_TUtils.UniqueID();
	}
	
	public static BG_TURL local2url(String path) throws Exception 
	{
		BGTypesNativeMBean bg = getProxy();
		// The MBean's result is passed to the BG_TURL constructor, while the fallback builds the
		// BG_TURL straight from the path.
		return bg != null ? new BG_TURL(bg.local2url(path)) : BG_TURL.LocalToBG_TURL(path);
	}
	
	public static String url2local(BG_TURL url) throws Exception
	{
		BGTypesNativeMBean bg = getProxy();
		// Only the URL's string form crosses to the MBean, which parses it again on its side.
		return bg != null ? bg.url2local(url.toString()) : url.LocalName();
	}
	
	public static String url2local(BG_TURL url, boolean relative) throws Exception
	{
		BGTypesNativeMBean bg = getProxy();
		return bg != null ? bg.url2local(url.toString(), relative) : url.LocalName(relative);
	}
	
	public static String url2local(String urlString) throws Exception
	{
		BGTypesNativeMBean bg = getProxy();
		if (bg != null)
			return bg.url2local(urlString);
		else
		{
			BG_TURL url = new BG_TURL(urlString);
			return url.LocalName();
		}
	}
	
	public static String toHex(String stringValue)
    {
	    // Null input yields null rather than an empty string.
	    if (stringValue == null)
	        return null;
	    
    	// Percent-encode every character outside the safe set as UTF-8 bytes
    	StringBuffer sb = new StringBuffer(stringValue.length() + 20);
    	char[] tab = new char[1];
    	for (int i = 0; i < stringValue.length(); i++)
    	{
    		char c = stringValue.charAt (i);
    		if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') ||
			    (c >= 'A' && c <= 'Z') || c == '/' || c == '-' || c == '_'||
			    c == '.' || c == '*' || c == '@' || c == ':')
			    sb.append (c);
    		else if (c == ' ')
    		    sb.append("%20");
    		else
    		{
    			try {
    				tab[0] = c;
    				// Each character is encoded on its own (a surrogate pair together), so a character
    				// outside the safe set that takes several UTF-8 bytes yields one %xx per byte.
    				boolean pair = Character.isHighSurrogate(c) && i + 1 < stringValue.length()
    						&& Character.isLowSurrogate(stringValue.charAt(i + 1));
    				// For 'é' (U+00E9) the UTF-8 bytes are C3 A9, giving '%c3%a9'; the hex digits
    				// come out lowercase from Integer.toHexString.
    				byte[] buff = (pair ? stringValue.substring(i, i + 2) : new String(tab)).getBytes("UTF8");
    				if (pair)
    					i++;
    				for (int j = 0; j < buff.length; j++)
    				{
    					// Masking with 0xFF maps the signed byte into 0-255; without it (byte)0xC3
    					// is -61 and would print as 'ffffffc3'.
    					String hex = Integer.toHexString(buff[j] & 0xFF);
    					sb.append('%');
                        // Bytes below 0x10 need a leading zero, so a newline gives 'a' and becomes
                        // '%0a'.
                        if (hex.length() < 2)
                            sb.append("0");
    					sb.append(hex);
    				}
    			} catch (Exception e)
    			{
    				// On an encoding failure the character is left out of the output and the loop
    				// goes on.
    				e.printStackTrace();
    			}
    		}
    	}
    	return sb.toString();
    }
	
	public static String url2hex2local(String url) throws Exception
	{
		return url2local(toHex(url));
	}
	
	public static String url2local(String url, boolean relative) throws Exception
	{
		BGTypesNativeMBean bg = getProxy();
		return bg != null ? bg.url2local(url, relative) : (new BG_TURL(url)).LocalName(relative);
	}
	
	static BGTypesNativeMBean getProxy()
	{
		try
		{
			// With no MBean server, get(0) throws, and the catch turns that into null like any
			// other lookup failure.
			return (BGTypesNativeMBean)MBeanProxy.get(
					BGTypesNativeMBean.class, BGTypesNative.OBJECT_NAME,
					MBeanServerFactory.findMBeanServer(null).get(0)
			);
		}
		catch(Exception ex)
		{
			return null;
		}
	}
}
