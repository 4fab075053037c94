/*
 * Local EJB home for sheet slots: finds them by jid, by primary key or by a generic expression
 * with parameters, and creates them either from scalar values alone or together with their five
 * related objects.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SheetSlotLocalHome extends EJBLocalHome {
    /**
     * The JNDI name that SheetSlotUtil.getLocalHome looks up.
     */
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/SheetSlot/LocalHome";
    public static final String COMP_NAME = "java:comp/env/ejb/SheetSlotLocal";
    @SuppressWarnings("rawtypes")
	public java.util.Collection findByJid(String jid) throws FinderException;
	com.dorviza.print.fasttrack.server.entity.SheetSlot findByPrimaryKey(String value) throws FinderException;
	@SuppressWarnings("rawtypes")
	public java.util.Collection findGeneric(String expression, Object[] parameters) throws FinderException;

	
	com.dorviza.print.fasttrack.server.entity.SheetSlot create(String Jid, int ObjectIndex, double Creep)
	        throws javax.ejb.CreateException; 
	/**
	 * Like the three-argument create, but also links the new slot to its sheet side, transform
	 * matrix, imposition layer, section and page slot.
	 */
	com.dorviza.print.fasttrack.server.entity.SheetSlot create(String Jid, int ObjectIndex, double Creep, com.dorviza.print.fasttrack.server.entity.SheetSide TheSheetSide, com.dorviza.print.fasttrack.server.entity.TransformMatrix TheTransformMatrix, com.dorviza.print.fasttrack.server.entity.ImpositionLayer TheImpositionLayer, com.dorviza.print.fasttrack.server.entity.Section TheSection, com.dorviza.print.fasttrack.server.entity.PageSlot ThePageSlot)
    throws javax.ejb.CreateException;

}
