/*
 * Counts active users per application name. It fetches the active-user list from the auth proxy
 * and tallies each entry's "app-name" into a map of BG_TUInt32 counters. When name mapping is
 * switched on, each name is first folded into a coarser group by simplifyAppName. Mapping is off
 * by default.
 */
package com.dorviza.server.load.utl;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.dorviza.server.auth.clt.A_TProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LD_TDefaultUserInfoProvider implements LD_IUserInfoProvider {
    
    private A_TProxy iAAProxy;
    private boolean iUseNameMapping = false;
    
    public LD_TDefaultUserInfoProvider(A_TProxy aAAProxy) {
        iAAProxy = aAAProxy;
    }
    /**
     * Package-private. It affects only later listActiveUsers calls.
     */
    void useNameMapping(boolean aFlag) {
        iUseNameMapping = aFlag;
    }

    @Override
    public Map<String, Number> listActiveUsers() throws Exception {
        List users = iAAProxy.listActiveUsersEx();
        // Raw map whose values are BG_TUInt32 objects, returned as Number. 15 is only the initial
        // capacity.
        Map userclass2nums = new HashMap<>(15);
        // Each list element is cast to Map, so a non-Map element throws ClassCastException.
        for (Map user : (List<Map>) users) {
            String appname = (String) user.get("app-name");
            // Without mapping, a null app-name becomes a null key, which HashMap allows. With
            // mapping, null or empty names become "UNKNOWN".
            if (iUseNameMapping) appname = simplifyAppName(appname);
            // The first occurrence stores 1 and later ones increment in place. For example, three
            // users whose mapped names are A, A and B give {A:2, B:1}.
            BG_TUInt32 uint32 = (BG_TUInt32) userclass2nums.get(appname);
            if (uint32 == null) {
                userclass2nums.put(appname, new BG_TUInt32(1L));
            } else {
                uint32.increment(1);
            }
        }
        return userclass2nums;
    }
    
    /**
     * The checks are case-sensitive and the first match wins, so each longer marker is tested
     * before the shorter one it contains. The platform variants need "indow" or " X " at an index
     * above 0. Unmatched names are returned unchanged.
     */
    private String simplifyAppName(String aAppName) {
        if (aAppName != null && aAppName.length() > 0) {
            if (aAppName.startsWith("Pilot")) return "Pilot";
            if (aAppName.indexOf("ColorPilot") >= 0) return "ColorPilot";
            if (aAppName.indexOf("t Simulator") >= 0 ||
                aAppName.indexOf("Virtual P") >= 0 ||
                aAppName.indexOf("VirtualPil") >= 0) {
                if (aAppName.indexOf("indow") > 0) return "VirtualPilot(Win)";
                if (aAppName.indexOf(" X ") > 0) return "VirtualPilot(Mac)";
                return "VirtualPilot";
            }
            if (aAppName.indexOf(" Pilot ") >= 0) return "Pilot";
            if (aAppName.indexOf("LoadMonitor") >= 0) return "LoadMonitor";
            if (aAppName.indexOf(" Chrome") >= 0) return "Browser";
            if (aAppName.indexOf("Mozilla") >= 0) return "Browser";
            if (aAppName.indexOf("ArtPro+") >= 0) return "ArtPro+";
            if (aAppName.indexOf("ArtPro") >= 0) return "ArtPro";
            if (aAppName.indexOf(" Illustrator") >= 0) return "Illustrator";
            if (aAppName.indexOf("Shuttle Java") >= 0) return "Shuttle (Java)";
            if (aAppName.indexOf("Shuttle") >= 0) return "Shuttle";
            if (aAppName.indexOf("packedge") >= 0) return "PackEdge";
            if (aAppName.indexOf("plato") >= 0) return "Plato";
            if (aAppName.indexOf("DESKPACK") >= 0) return "DeskPack";
            if (aAppName.indexOf("BRIX") >= 0) return "BRIX";
            if (aAppName.indexOf("Syncer") >= 0) return "Syncer";
            return aAppName;
        }
        return "UNKNOWN";
    }

}
