/*
 * Carries a task name, a numeric task type and a table of elements as one serializable value; the
 * constructor stores the table reference without copying, so later changes to the table show
 * through getElements.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import java.io.Serializable;
import java.util.Hashtable;

public class SdbMessage implements Serializable
{
    private String iTaskName;

    private int iTaskType;

    private Hashtable iElements;

    public SdbMessage(String aTaskName, int aTaskType, Hashtable aElements)
    {
        iTaskName = aTaskName;
        iTaskType = aTaskType;
        iElements = aElements;
    }

    public String getTaskName()
    {
        return iTaskName;
    }

    public int getTaskType()
    {
        return iTaskType;
    }

    public Hashtable getElements()
    {
        return iElements;
    }

}
