/*
 * Local home for separation entities: creates them and runs the finders. COMP_NAME is the name in
 * the component environment, and JNDI_NAME is the global name that SeparationUtil.getLocalHome
 * looks up.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface SeparationLocalHome extends javax.ejb.EJBLocalHome{
    public static final String COMP_NAME="java:comp/env/ejb/SeparationLocal";
    public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/Separation/LocalHome";
    
    public Separation create(
        
		  String unconditionalJid,
        int unconditionalStatus,
        boolean unconditionalVisible
    ) throws CreateException;
    
    /**
     * Takes the same three required values as the short create, plus four optional links; the
     * plate collection is not among them.
     */
    public Separation create(
        
     String unconditionalJid,
        int unconditionalStatus,
        boolean unconditionalVisible,
        
        SheetSide conditionalTheSheetSide,
        ImpositionLayer conditionalTheImpositionLayer,
        Separation conditionalReplacedBy,
        Ink conditionalTheInk
    ) throws CreateException;
    
    public Separation findByPrimaryKey(String id) throws FinderException;
    public Collection findByJid(String jid) throws FinderException;
    public Collection findByJidImpositionId(String jidImpositionId, String selectedImpositionId) throws FinderException;
    public Collection findBySheetSideIdImpositionLayerId(String selectedSheetSideId, String selectedImpositionLayerId) throws FinderException;
		public Collection findByPageSlotLayerId(String pageSlotLayerId) throws FinderException;

    /**
     * Runs a query given as text with the supplied parameter values and returns the matching
     * separations as a collection.
     */
    public Collection findGeneric(String sql, Object[] parameters) throws FinderException;
}
