/*
 * Local home for sheet entities, reached by the global JNDI_NAME or the component-environment
 * COMP_NAME. The first create takes the six required scalar values; the second adds the optional
 * print group, paper definition and plate definition, while sheet sides are not set at creation.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface SheetLocalHome extends javax.ejb.EJBLocalHome{
    public static final String COMP_NAME="java:comp/env/ejb/SheetLocal";
    public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/Sheet/LocalHome";
    
    public Sheet create(
        
		  String unconditionalJid,
        int unconditionalSheetIndex,
        String unconditionalSheetName,
        String unconditionalJdfSheetName,
        String unconditionalJdfSignatureName,
        int unconditionalWeb
    ) throws CreateException;
    
    public Sheet create(
        
     String unconditionalJid,
        int unconditionalSheetIndex,
        String unconditionalSheetName,
        String unconditionalJdfSheetName,
        String unconditionalJdfSignatureName,
        int unconditionalWeb,
        
        PrintGroup conditionalThePrintGroup,
        PaperDef conditionalThePaperDef,
        PlateDef conditionalThePlateDef
    ) throws CreateException;
    
    public Sheet findByPrimaryKey(String id) throws FinderException;
    /**
     * Finds sheets by job id together with both JDF names and returns a collection, so more than
     * one sheet may match.
     */
    public Collection findByJidJdfSheetNameJdfSignatureName(String jid, String jdfSheetName, String jdfSignatureName) throws FinderException;
    public Collection findByJid(String jid) throws FinderException;
    public Collection findGeneric(String sql, Object[] parameters) throws FinderException;
}
