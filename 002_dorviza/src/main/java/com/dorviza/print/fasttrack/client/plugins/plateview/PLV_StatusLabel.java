/*
 * A lazily built label that also carries an integer status, 0 unless another value is given. The
 * status is only stored and returned; PLV_TablePlates registers a renderer for cells of this
 * class.
 */
package com.dorviza.print.fasttrack.client.plugins.plateview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_LazyLabel;

import javax.swing.Icon;

public class PLV_StatusLabel extends BV_LazyLabel {

    private int iStatus = 0;

///////////////////////////// CONSTRUCTORS /////////////////////////////

    public PLV_StatusLabel (String aTooltip, Icon aIcon, int anHAlignment) {
        this(aTooltip, aIcon, anHAlignment, 0);
    }

    public PLV_StatusLabel (String aTooltip, Icon aIcon, int anHAlignment, int aStatus) {
        super(aTooltip, aIcon, anHAlignment);
        iStatus = aStatus;
    }

///////////////////////////// PUBLIC instance-methods /////////////////////////////

    public int getStatus() {
        return iStatus;
    }

    public void setStatus(int status) {
        this.iStatus = status;
    }
}
