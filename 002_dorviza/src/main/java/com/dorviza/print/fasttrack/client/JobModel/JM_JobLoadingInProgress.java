package com.dorviza.print.fasttrack.client.JobModel;

import com.dorviza.print.fasttrack.server.entity.ValueObject;

/**
 * This is a special tree item that is added when the file is not yet loaded.
 */
public class JM_JobLoadingInProgress extends JM_ElementInCreation {

    /**
     * Never matches any value object, so it stands for no loaded element.
     */
    public boolean matches(ValueObject anElement) {
        return false;
    }

    /**
     * All instances are equal and share hash 0, so a set or map holds at most one loading marker.
     */
    public boolean equals(Object obj) {
        return (obj instanceof JM_JobLoadingInProgress);
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String getElementType() {
        return "*";
    }
}
