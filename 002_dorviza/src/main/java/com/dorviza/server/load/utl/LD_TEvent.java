/*
 * A history event record. It holds a short type code, an upper-cased host or queue name, a
 * timestamp in milliseconds, and optional numeric values. The is* predicates compare the stored
 * code with the constants. toJson and parseJson form the persisted round trip. They always carry
 * time, type and hq, plus cpu and load for load events, and nbr for the three per-node or
 * per-queue count types. Threshold, obj1 and the numbers of every other type are not written, so a
 * reloaded event lacks them.
 */
package com.dorviza.server.load.utl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Date;

/**
 * History event record, which is also used for persistence purposes.
 * <p>
 * ***CAUTION***
 * <p>
 * Any add/change/removal _needs_ careful consideration to long-term
 * stored history event logs!
 */
final class LD_TEvent {

    /**
     * These codes are what gets persisted, and parseJson matches them by equality. Changing a
     * value makes stored events of that type unrecognisable.
     */
    static final String sLoad = "load";
    static final String sLoadEx = "loadex";
    static final String sTaskCreated = "tc";
    static final String sTaskRemoved = "tr";
    static final String sQueueEntryAdded = "qea";
    static final String sQueueEntryRemoved = "qer";
    static final String sTaskStarted = "ts";
    static final String sTaskEnded = "te";
    static final String sNesterStarted = "ns";
    static final String sNesterEnded = "ne";
    static final String sViewerStarted = "vs";
    static final String sViewerEnded = "ve";
    static final String sTasksPerNode = "tpn";
    static final String sNestersPerNode = "npn";
    static final String sEntriesPerQueue = "epq";
    static final String sQueueStaticRunLimit = "qrl";
    static final String sQueueDynamicLoad = "qdl";
    static final String sQueueRatioChanged = "qratio";
    static final String sLicFlconctasks = "lcota";
    static final String sLicFlbspilot = "lbspilot";
    static final String sTMFlconctasks = "tmcota";
    static final String sQFlconctasks = "qcota";
    static final String sSDQFlconctasks = "sdqcota";
    static final String sClearAEUsers = "claeu";
    static final String sAEUsersPerApp = "aeupa";
    static final String sWFMgrCfg = "wfmgr-cfg";
    static final String sPotentialAssistant = "pAss";
    static final String sRefusedAssistants = "rAss";
    static final String sQueueSystemStopped = "qs-stopped";
    static final String sQueueSystemStarted = "qs-started";
    static final String sSync = "sync";
    static final String sReset = "rs";
    static final String sResetDone = "rd";
    
    static final String sOWQE = "OWQE";
    static final String sNonTopWFInitialisation = "ntwfi";
    static final String sNonTopWFWaiting = "ntwfw";
    static final String sTopWFWaiting = "twfw";
    static final String sTopWFFinished = "twff";
    static final String sTopWFCanceledBS = "twfcbs";
    static final String sTopWFInitialisation = "twfi";
    static final String sMonitoringInfo1 = "mi1";
    
    private String iTyp;
    /**
     * One field backs both getHost and getQueue, so an event carries either a host or a queue,
     * never both.
     */
    private String iHQ;
    /**
     * Besides CPU, this also holds the count for the tpn, npn and epq types, set by the int
     * constructor.
     */
    Double iCPU;
    Double iLoad;
    Double iThreshold;
    /**
     * Epoch milliseconds, taken from Date.getTime() or currentTimeMillis().
     */
    Long iTime;
    
    /**
     * Set only by the last constructor or setObj1, and never serialized.
     */
    private Object iObj1;
    
    
    String getHost() {
        return iHQ;
    }    
    String getQueue() {
        return iHQ;
    }
    
    Object getObj1() {
        return iObj1;
    }
    void setObj1(Object aObj) {
        iObj1 = aObj;
    }
    
    
    /**
     * aHost must be non-null, because toUpperCase() would otherwise throw NullPointerException.
     */
    LD_TEvent(String aTyp, String aHost, Double aCPU, Double aLoad, Double aThreshold, Long aTime) {
        iTyp = aTyp;
        iHQ = aHost.toUpperCase();
        iCPU = aCPU;
        iLoad = aLoad;
        iThreshold = aThreshold;
        iTime = aTime;
    }
    /**
     * A null queue stays null, and a null date falls back to the current time.
     */
    LD_TEvent(String aTyp, String aQname, Date aTime) {
        iTyp = aTyp;
        iHQ = aQname != null ? aQname.toUpperCase() : null;
        iTime = aTime != null ? aTime.getTime() : System.currentTimeMillis();
    }
    LD_TEvent(Long aTime, String aTyp, String aHost) {
        iTime = aTime;
        iTyp = aTyp;
        iHQ = aHost.toUpperCase();
    }
    /**
     * The count is stored as a double, so 7 becomes 7.0 and is written back as "nbr": 7.
     */
    LD_TEvent(Long aTime, String aTyp, String aHost, int aNbr) {
        iTime = aTime;
        iTyp = aTyp;
        iHQ = aHost.toUpperCase();
        iCPU = (double)aNbr;
    }
    /**
     * iHQ is left null, so toJson writes the text null inside the hq quotes.
     */
    LD_TEvent(long aTime, String aTyp, Object aExtra) {
        iTime = aTime;
        iTyp = aTyp;
        iObj1 = aExtra;
    }
    
    
    /**
     * Putting the constant first keeps every predicate false rather than throwing when iTyp is
     * null.
     */
    boolean isLoad() {
        return sLoad.equals(iTyp);
    }
    
    boolean isLoadEx() {
        return sLoadEx.equals(iTyp);
    }
    
    boolean isQueueEntryAdded() {
        return sQueueEntryAdded.equals(iTyp);
    }
    
    boolean isQueueEntryRemoved() {
        return sQueueEntryRemoved.equals(iTyp);
    }
    
    boolean isQueueRunLimitChanged() {
        return sQueueStaticRunLimit.equals(iTyp);
    }
    
    boolean isQueueDynamicLoad() {
        return sQueueDynamicLoad.equals(iTyp);
    }
    
    boolean isQueueRatioChanged() {
        return sQueueRatioChanged.equals(iTyp);
    }
    
    boolean isTaskCreated() {
        return sTaskCreated.equals(iTyp);
    }
    
    boolean isTaskRemoved() {
        return sTaskRemoved.equals(iTyp);
    }
    
    boolean isTaskStarted() {
        return sTaskStarted.equals(iTyp);
    }
    
    boolean isTaskEnded() {
        return sTaskEnded.equals(iTyp);
    }
    
    boolean isNesterStarted() {
        return sNesterStarted.equals(iTyp);
    }
    
    boolean isNesterEnded() {
        return sNesterEnded.equals(iTyp);
    }

    boolean isViewerStarted() {
        return sViewerStarted.equals(iTyp);
    }

    boolean isViewerEnded() {
        return sViewerEnded.equals(iTyp);
    }

    boolean isEntriesPerQueue() {
        return sEntriesPerQueue.equals(iTyp);
    }
    
    boolean isTasksPerNode() {
        return sTasksPerNode.equals(iTyp);
    }
    
    boolean isNestersPerNode() {
        return sNestersPerNode.equals(iTyp);
    }
    
    boolean isLicFlconctasks() {
        return sLicFlconctasks.equals(iTyp);
    }
    
    boolean isLicFlbspilot() {
        return sLicFlbspilot.equals(iTyp);
    }
    
    boolean isTMFlconctasks() {
        return sTMFlconctasks.equals(iTyp);
    }
    
    boolean isQFlconctasks() {
        return sQFlconctasks.equals(iTyp);
    }
    
    boolean isSDQFlconctasks() {
        return sSDQFlconctasks.equals(iTyp);
    }
    
    boolean isClearAEUsers() {
        return sClearAEUsers.equals(iTyp);
    }
    
    boolean isAEUsersPerApp() {
        return sAEUsersPerApp.equals(iTyp);
    }
    
    boolean isWFMgrCfg() {
        return sWFMgrCfg.equals(iTyp);
    }
    
    boolean isPotentialAssistant() {
        return sPotentialAssistant.equals(iTyp);
    }
    
    boolean isRefusedAssistants() {
        return sRefusedAssistants.equals(iTyp);
    }
    
    boolean isSync() {
        return sSync.equals(iTyp);
    }
    
    boolean isReset() {
        return sReset.equals(iTyp);
    }
    
    boolean isResetDone() {
        return sResetDone.equals(iTyp);
    }
    
    boolean isQueueSystemStopped() {
        return sQueueSystemStopped.equals(iTyp);
    }
    
    boolean isQueueSystemStarted() {
        return sQueueSystemStarted.equals(iTyp);
    }
    
    
    boolean isOldestWaitingQueueEntry() {
        return sOWQE.equals(iTyp);
    }
    
    boolean isNonTopWFInitialisation() {
        return sNonTopWFInitialisation.equals(iTyp);
    }
    
    boolean isNonTopWFWaiting() {
        return sNonTopWFWaiting.equals(iTyp);
    }
    
    boolean isTopWFWaiting() {
        return sTopWFWaiting.equals(iTyp);
    }
    
    boolean isTopWFFinished() {
        return sTopWFFinished.equals(iTyp);
    }
    
    boolean isTopWFCanceledBS() {
        return sTopWFCanceledBS.equals(iTyp);
    }
    
    boolean isTopWFInitialisation() {
        return sTopWFInitialisation.equals(iTyp);
    }
    
    boolean isMonitoringInfo1() {
        return sMonitoringInfo1.equals(iTyp);
    }
    
    
    /**
     * Appends this history event as JSON to the given buffer and
     * returns the buffer contents.
     */
    String toJson(StringBuilder aBuf) {
        aBuf.append("{ ");
        aBuf.append("\"time\": ").append(iTime.toString()).append(", ");
        aBuf.append("\"type\": \"").append(iTyp).append("\", ");
        // Type and hq are appended verbatim between quotes.
        aBuf.append("\"hq\": \"").append(iHQ).append("\"");
        // Load events need non-null iCPU and iLoad. Example: { "time": 1000, "type": "load", "hq":
        // "NODE1", "cpu": 0.5, "load": 1.25 }.
        if (isLoad()) {
            aBuf.append(", ");
            aBuf.append("\"cpu\": ").append(iCPU.toString()).append(", ");
            aBuf.append("\"load\": ").append(iLoad.toString());
        } else 
        if (isEntriesPerQueue() || isNestersPerNode() || isTasksPerNode()) {
            
            aBuf.append(", ");
            // intValue() truncates, so a stored 3.0 is written as 3.
            aBuf.append("\"nbr\": ").append(Integer.toString(iCPU.intValue()));
        }
        aBuf.append(" }");
        // Returns the whole buffer, including anything the caller put there first, such as the
        // streamer's time prefix.
        return aBuf.toString();        
    }
    
    /**
     * Expects time, type and hq fields; a missing one makes get() return null and throws
     * NullPointerException. Only the load and count types get their numbers restored.
     */
    static LD_TEvent parseJson(ObjectMapper aObjectMapper, String aJson) throws IOException {
        JsonNode read = aObjectMapper.readTree(aJson);
        LD_TEvent e = new LD_TEvent(Long.valueOf(read.get("time").asLong()), read.get("type").asText(), read.get("hq").asText());
        if (e.isLoad()) {
            e.iCPU = read.get("cpu").asDouble();
            e.iLoad = read.get("load").asDouble();
        } else
        if (e.isEntriesPerQueue() || e.isNestersPerNode() || e.isTasksPerNode()) {
            
            // The integer nbr is read back as a double into iCPU, mirroring the int constructor.
            e.iCPU = read.get("nbr").asDouble();
        }
        return e;
    }
    
}
