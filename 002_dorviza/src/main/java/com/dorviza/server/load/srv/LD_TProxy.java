/*
 * Client-side proxy that forwards named remote calls through one shared BGM_TClient, which is
 * bound to a socket spec under the context "LoadServer". The constructors either hand the address
 * to the client constructor or set it on an unconnected client. Every other method passes an
 * operation name and arguments to iServer.RPC and casts the result. Tasks, servers and classes
 * each get the same list/add/remove trio, where add and remove return a count. The SysInfo
 * overloads default the host to "localhost" and the flag to true.
 */
package com.dorviza.server.load.srv;

import com.barco.bg.core.server.bgmware.BGM_TClient;

import java.util.Hashtable;
import java.util.List;

public class LD_TProxy {
    
	private BGM_TClient iServer;
    
	
// Construction
	public LD_TProxy(String sckSpec) throws Exception {
	    this(sckSpec, true);
	}
	/**
	 * When autoConnect is true, the address goes straight to the client constructor. Otherwise a
	 * no-argument client is built and the address is set on it afterwards.
	 */
	public LD_TProxy(String sckSpec, boolean autoConnect) throws Exception {
	    String context = "LoadServer";
	    if (autoConnect) {
	        iServer = new BGM_TClient(sckSpec, context);
	    } else {
	        iServer = new BGM_TClient();
	        iServer.SetConnectionAddress(sckSpec, context);
	    }
	}

	/**
	 * Returns the same client instance that every proxy method uses, not a copy.
	 */
	public BGM_TClient getBGMClient() {
	    return iServer;
	}
    
    
// LD_TProxy control 
    public void CancelConnection() {
        if (iServer != null) {
            iServer.CancelConnection();
        }
    }   

    public void PrepareShutdown() throws Exception {
		// The remote result is discarded. Any failure reaches the caller as an Exception.
		iServer.RPC(10000, "PrepareShutdown");
	}
    
    public void UndoPrepareShutdown() throws Exception {
        iServer.RPC(10000, "UndoPrepareShutdown");
    }
   

// Remote query/manipulation
	public Hashtable<String,Object> SysInfo(boolean flag) throws Exception {
		return SysInfo("localhost", flag);
	}
	public Hashtable<String,Object> SysInfo() throws Exception {
		return SysInfo("localhost", true);
	}
	public Hashtable<String,Object> SysInfo(String host) throws Exception {
		return SysInfo(host, true);
	}
	/**
	 * The flag is boxed to Boolean and sent with the host. The result is returned only when it is
	 * a Hashtable; a null or any other type gives null. The key and value types are not checked by
	 * the cast.
	 */
	public Hashtable<String,Object> SysInfo(String host, boolean flag) throws Exception {
		Object o = iServer.RPC(90000, "SysInfo", new Object[] {host, flag ? Boolean.TRUE : Boolean.FALSE});
		if (o != null && o instanceof Hashtable) {
			return (Hashtable<String, Object>)o;
		}
		return null;
	}
    
	/**
     * Disabled tasks
     */
    public List<String> listDisabledTasks() throws Exception {
        // Only the cast to List is checked at runtime, so element types are not verified here.
        return (List<String>) iServer.RPC(20000, "listDisabledTasks");
    }
    public int addDisabledTasks(List<String> tasks) throws Exception {
        // A null result would throw NullPointerException at intValue(). A Long count outside the
        // int range would wrap.
        Number n = (Number) iServer.RPC(20000, "addDisabledTasks", new Object[] { tasks });
        return n.intValue();
    }
    public int removeDisabledTasks(List<String> tasks) throws Exception {
        Number n = (Number) iServer.RPC(20000, "removeDisabledTasks", new Object[] { tasks });
        return n.intValue();
    }
    
    /**
     * Disabled servers.
     */
    public List<String> listDisabledServers() throws Exception {
        return (List<String>) iServer.RPC(20000, "listDisabledServers");
    }
    public int addDisabledServers(List<String> serverNames) throws Exception {
        Number n = (Number) iServer.RPC(20000, "addDisabledServers", new Object[] { serverNames });
        return n.intValue();
    }
    public int removeDisabledServers(List<String> serverNames) throws Exception {
        Number n = (Number) iServer.RPC(20000, "removeDisabledServers", new Object[] { serverNames });
        return n.intValue();
    }

    /**
     * Disabled classes.
     */
    public List<String> listDisabledClasses() throws Exception {
        return (List<String>) iServer.RPC(20000, "listDisabledClasses");
    }
    public int addDisabledClasses(List<String> classes) throws Exception {
        Number n = (Number) iServer.RPC(20000, "addDisabledClasses", new Object[] { classes });
        return n.intValue();
    }
    public int removeDisabledClasses(List<String> classes) throws Exception {
        Number n = (Number) iServer.RPC(20000, "removeDisabledClasses", new Object[] { classes });
        return n.intValue();
    }
	
}
