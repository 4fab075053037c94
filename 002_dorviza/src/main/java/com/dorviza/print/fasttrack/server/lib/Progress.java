/*
 * Tracks a task's progress as a tree of weighted nodes that report up to a single root. A child
 * made with the parent constructor owns a slice of the parent's range that starts at the total
 * weight of its earlier siblings. It maps its own 0..1 fraction into that slice. The root alone
 * holds the task manager proxy and task id, and it sends a whole percentage to the proxy. The
 * parent divides by the total child weight it has at the time of each call, so a child added later
 * rescales values that were already reported.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;

import java.util.Vector;

import org.jboss.logging.Logger;

public class Progress {
    double weight = 100;
    double ticks = 0;
    double childrenWeight = 0;
    /**
     * Defaults to 1, so tick() without setTotalTicks reports 1/1 and jumps straight to complete.
     */
    double totalTicks = 1;
    double value = 0;
    TM_TProxy TMproxy ;
    Vector children ;
    Progress parent;
    String taskId;
    double offset = 0;
    long time;
    private static Logger logger = Logger.getLogger(Progress.class.getName());



    public Progress(TM_TProxy TMproxy,String taskId) {
        time = System.currentTimeMillis();
        this.taskId= taskId;
        this.TMproxy = TMproxy;
        children = new Vector();
    }

    public Progress() {
        time = System.currentTimeMillis();
        children = new Vector();

    }


    public void add( Progress subProgress ) {
        children.add(subProgress);
        childrenWeight += subProgress.weight;
    }


    public Progress(Progress parent, int weight) {
        this.parent = parent;
        this.weight = weight;
        // Read before parent.add raises childrenWeight, so the offset equals the summed weight of
        // the siblings created earlier.
        offset = parent.childrenWeight;
        parent.add(this);
        children = new Vector();
    }
    public void tick () {
        ticks++;
        setProgress(ticks/totalTicks );
    }

    public void setTotalTicks ( int  totalTicks ) {
        this.totalTicks = totalTicks;
    }

    public  TM_TProxy getTMproxy() {
        if ( parent == null )
            return TMproxy;
        else
            return parent.getTMproxy();
    }
    public  String getTaskId() {
        if ( parent == null )
            return taskId;
        else
            return parent.getTaskId();
    }




    public void setStage(String stage) {
        try {
            getTMproxy().SetStage( getTaskId(), stage);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    public void setProgress(double value) {
        if ( value >1.0 ) value = 1.0 ;
        if ( parent == null ) {
            // Only a rise of more than one percent over the last sent fraction goes on; equal or
            // falling values are dropped.
            if ( value - this.value > 0.01 ) {
                try {
                    // Report at most once every 10 seconds
                    if (System.currentTimeMillis() - time > 10000 ) {
                        // The fraction is stored before scaling, so the next comparison stays on
                        // the 0..1 scale.
                        this.value = value;
                        value*=100;
                        TMproxy.SetProgress(taskId, (int) value);
                        time = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    // ignore
                    return;
                }
            }
        } else {
            // childrenWeight can be zero; beware of division by zero!!!
            double newValue = offset + (value * weight);
            // Example: siblings weighted 30 and 70; the second child at 0.5 gives 30 + 0.5*70 =
            // 65, and 65/100 passes 0.65 to the parent.
            parent.setProgress(newValue / parent.childrenWeight);
        }
    }


}
