/*
 * Reads an apply-marks ticket from a Hashtable: the incremental flag and a vector of mark
 * definitions, each wrapped as a MarkTicketParameters that shares the same context. After the
 * marks are built, the constructor numbers them with descending order values. getTicketParameters
 * turns the object back into a Hashtable, nesting each mark's own map in list order.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;
import java.util.Vector;

public class ApplyMarksTicketParameters extends BaseTicketParameters {
    
    /**
     * A positive value means incremental, so the default of 1 makes isIncremental true when the
     * ticket has no INCREMENTAL key.
     */
    Integer				incremental			= 1;
    Integer				pagesOrder			= 0;

    Vector				markDefinitions	= new Vector();

    public final static String incrementalKey		= "INCREMENTAL";
    public final static String pagesOrderKey		= "PAGES_ORDER";
    public final static String markDefinitionsKey	= "MARK_DEFINITIONS";
    
    public boolean isIncremental () { return incremental.intValue() > 0 ;}
    public boolean containsPageMark () { return true; }
    public boolean containsSheetMark () { return false; }
    
    public Vector markDefinitions () { return markDefinitions; }

    public ApplyMarksTicketParameters ( Hashtable hash, FastTrackContext ctx ) {
        super ( hash, ctx );

        if ( hash.containsKey(incrementalKey) ) {
            // The value may arrive as a BG_TUInt32 or as an Integer; a failed cast falls back to
            // the Integer cast, and any other type makes that second cast throw out of the
            // constructor.
            try { // may be bg_uin32
                incremental = ((BG_TUInt32) hash.get(incrementalKey)).intValue();
            }
            catch ( Exception e )  {
                incremental = (Integer) hash.get(incrementalKey);
            }
        }
        if ( hash.containsKey(markDefinitionsKey) ) {
           Vector v = (Vector) hash.get(markDefinitionsKey);
           // Each element must be a Hashtable, and marks keep their ticket order because each one
           // is inserted at its own index.
           for ( int i=0; i<v.size(); i++ )
              markDefinitions.add(i, new MarkTicketParameters( (Hashtable) v.get(i), ctx) );
        }
        
        // Must run after markDefinitions is filled, since it numbers the marks already in the
        // list.
        fillInOrder();
    }
    
    private void fillInOrder () {
        int orderVal = 10000;
        // Marks before the first IMPOSITION mark count down from 10000, and marks after it count
        // down from -10000, so later marks sort lower; the IMPOSITION mark gets no order value.
        // Example: [A, IMPOSITION, B, C] gives A 10000, B -10000, C -10001.
        for ( int i=0; i<markDefinitions.size(); i++ ) {
            MarkTicketParameters mp = (MarkTicketParameters) markDefinitions.get(i);
            if ( mp.type.equals("IMPOSITION") ) {
            	orderVal = -10000;
            }
        	else {
        		mp.setOrd(orderVal);
        		orderVal--;
        	}
        }
    }

    public Hashtable getTicketParameters() {
        Hashtable map = new Hashtable();
        
        map.put ( pagesOrderKey, pagesOrder );
        map.put ( incrementalKey, incremental );
        
        Vector v = new Vector();
        for ( int i=0; i<markDefinitions.size(); i++ ) {
        	v.add(((MarkTicketParameters) markDefinitions.get(i)).getTicketParameters());
        }
        map.put ( markDefinitionsKey, v );
        return map;
    }

}
