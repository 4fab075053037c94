/*
 * Converts PDF2Book ticket values between a Hashtable and typed fields. The constructor lets the
 * base class read the table first, then picks up the resolved output name and the plate-reuse flag
 * when their keys are present. getTicketParameters writes those two values back under the same
 * keys. The plain output name is not read or written by either table method, only through its
 * accessors.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

public class PDF2BookTicketParameters extends BaseTicketParameters
{
    public final static String OutputNameKeyResolved = "OUTPUTNAME_RESOLVED";
    public final static String OutputNameKey = "OUTPUTNAME";
    public final static String PlateReuseKey = "PLATE_REUSE";
    String outputNameResolved = null;
    /**
     * Defaults to false, so a table without PLATE_REUSE still gives a non-null flag that
     * getTicketParameters writes back.
     */
    Boolean plateReuse = false;
    String outputName = null;

    /**
     * @return the outputName
     */
    public String getOutputName()
    {
        return outputName;
    }

    /**
     * @param outputName the outputName to set
     */
    public void setOutputName(String outputName)
    {
        this.outputName = outputName;
    }

    /**
     * @return the plateReuse
     */
    public Boolean getPlateReuse()
    {
        return plateReuse;
    }

    /**
     * @param plateReuse the plateReuse to set
     */
    public void setPlateReuse(Boolean plateReuse)
    {
        this.plateReuse = plateReuse;
    }

    public String getOutputNameResolved()
    {
        return outputNameResolved;
    }

    public void setOutputNameResolved(String outputNameResolved)
    {
        this.outputNameResolved = outputNameResolved;
    }

    public PDF2BookTicketParameters(Hashtable hashtable, FastTrackContext context)
    {
        super(hashtable, context);
        if (hashtable.containsKey(OutputNameKeyResolved)) {
            outputNameResolved = (String) hashtable.get(OutputNameKeyResolved);
        }
        if (hashtable.containsKey(PlateReuseKey)) {
            // The stored value must be a Boolean; a String such as "true" would throw
            // ClassCastException here.
            plateReuse = (Boolean) hashtable.get(PlateReuseKey);
        }
    }

    public Hashtable getTicketParameters()
    {
        // The new table holds only this class's two keys, not the entries passed to the base
        // class; null fields are skipped because Hashtable rejects null values.
        Hashtable th = new Hashtable();
        if (outputNameResolved != null) {
            th.put(OutputNameKeyResolved, outputNameResolved);
        }
        if (plateReuse != null) {
            th.put(PlateReuseKey, plateReuse);
        }
        return th;
    }
}
