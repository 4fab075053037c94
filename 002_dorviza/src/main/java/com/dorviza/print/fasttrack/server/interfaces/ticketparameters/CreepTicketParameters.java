/*
 * Holds a creep setting made of a mode name and a per-page amount, with defaults of outer creep
 * and "0.1". Both strings are resolved through the context only when a getter runs. The results
 * are cached in fields that the setters can overwrite.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

public class CreepTicketParameters extends BaseTicketParameters {

    /**
     * These defaults apply when the ticket omits CREEP_MODE or CREEP_PER_PAGE.
     */
    private String creepMode = "OUTER";
    private String creepPerPage = "0.1";
    private Integer creepModeInt = null;
    private double creepValue = 9.9999999E07;

    public static final String creepModeKey = "CREEP_MODE";
    public static final String creepPerPageKey = "CREEP_PER_PAGE";

    public static final String CREEP_NO_CREEP = "NONE";
    public static final String CREEP_INNER = "INNER";
    public static final String CREEP_OUTER = "OUTER";

    public CreepTicketParameters(Hashtable parameters, FastTrackContext currentContext) {
        super(parameters, currentContext);
        if (parameters.containsKey(creepModeKey))
            creepMode = (String) parameters.get(creepModeKey);
        if (parameters.containsKey(creepPerPageKey))
            creepPerPage = (String) parameters.get(creepPerPageKey);
    }

    @Override
    public Hashtable getTicketParameters() {
        Hashtable parameters = new Hashtable();
        parameters.put(creepPerPageKey, creepPerPage);
        parameters.put(creepModeKey, creepMode);
        return parameters;
    }

    // Maps the creep mode name to its numeric code: 0 none, 1 inner, 2 outer
    public Integer getCreepModeInt() throws TaskError {
        // The mode is resolved once, and later calls return the cached code until setCreepModeInt
        // replaces it. Passing null there forces a fresh resolve.
        if (creepModeInt == null) {
            String mode = resolve(creepMode);

            if (CREEP_INNER.equals(mode)) {
                creepModeInt = 1;
            } else if (CREEP_OUTER.equals(mode)) {
                creepModeInt = 2;
            } else if (CREEP_NO_CREEP.equals(mode)) {
                creepModeInt = 0;
            } else {
                // Names are compared case-sensitively, so "inner" is rejected. The message shows
                // the unresolved mode text.
                throw new TaskError("Illegal creep mode: " + creepMode);
            }
        }
        return creepModeInt;
    }

    public void setCreepModeInt(Integer creepModeInt) {
        this.creepModeInt = creepModeInt;
    }

    public Double getCreepValue() throws TaskError {
        // The stored value is passed into getValue and replaced by its result on every call.
        creepValue = getValue(creepValue, creepPerPage);
        return creepValue;
    }

    public void setCreepValue(Double creepValue) {
        this.creepValue = creepValue;
    }

}
