package com.dorviza.print.fasttrack.client.plugins.baseview;

import javax.swing.DefaultListSelectionModel;

/**
 * <p/>
 * BV_ListSelectionModel allows suspending and resuming the selection notifications. While suspended, the model is
 * allowed to change without giving events. Events will be gathered during the suspended state and the notification
 * on resume will contain a valueChanged notification with firstIndex denoting the smallest index changed while
 * suspended and last-index the highest index changed. If none changed, both are -1.
 * <p/>
 */
public class BV_ListSelectionModel extends DefaultListSelectionModel {
    //---------- I N S T A N C E    V A R I A B L E S ------------------------------
    /**
     * Freeze state
     */
    protected boolean iSuspended = false;
    /**
     * Smallest index encountered during freeze
     */
    protected int iMin;
    /**
     * Biggest index encountered during freeze
     */
    protected int iMax;

    //---------- C L A S S   M E T H O D S ----------------------------------
    public void suspend() {
        // The range is reset on every suspend, so a range from an earlier suspend is never
        // reported again.
        iMin = -1;
        iMax = -1;
        iSuspended = true;
    }

    /**
     * Resume the notification of the model.
     * <p/>
     * If the selection changed while suspended, one valueChanged covering the changed range is fired.
     */
    public void resume() {
        // Suspends are not counted: a single resume ends any number of suspend calls.
        iSuspended = false;

        // No event is fired if nothing changed while suspended; the combined event is never marked
        // as adjusting.
        if (iMin != -1) {
            super.fireValueChanged(iMin, iMax, false);
        }
    }

    // while suspended, only the changed range is collected
    @Override
    protected void fireValueChanged(int aFirstIndex, int aLastIndex, boolean aIsAdjusting) {
        if (iSuspended) {
            // A change that reports only a last index counts as that single index.
            if (aFirstIndex == -1 && aLastIndex != -1) {
                aFirstIndex = aLastIndex;
            }

            // Changes at 5..7 and then 2..3 while suspended give one event for 2..7 on resume.
            if (iMin == -1 || aFirstIndex < iMin) {
                iMin = aFirstIndex;
            }

            if (iMax == -1 || aLastIndex > iMax) {
                iMax = aLastIndex;
            }
        } else {
            super.fireValueChanged(aFirstIndex, aLastIndex, aIsAdjusting);
        }
    }
}
