package com.dorviza.wf.editor2.widget;

import com.dorviza.wf.editor2.model.WFE_TOutputChannel;

/**
 * Stand-in output channel shown on an end node (one with a "@Terminus" input channel and no
 * outputs) while it has feedback, so the feedback badge has a pin to sit on. Its id "@gost" makes
 * WFE_TWFNode.setOutputChannels take a new instance every time.
 */
public class WFE_TGhostOutputChannel extends WFE_TOutputChannel {

    public static final String ID = "@gost";

    public WFE_TGhostOutputChannel() {
        setID(ID);
    }

    /**
     * No transitions start on a ghost channel.
     */
    @Override
    public boolean isPotentialEdgeSource() {
        return false;
    }
}
