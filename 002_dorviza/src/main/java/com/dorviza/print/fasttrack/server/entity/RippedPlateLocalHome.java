/*
 * Declares the local EJB home for ripped plates. It creates them from the scalar fields alone or
 * together with the plate and file proxy links. It finds them by jid, by jid plus pid, by jid plus
 * pid plus task id, through a generic field finder, or by primary key. RippedPlateUtil looks this
 * home up by JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface RippedPlateLocalHome
	extends javax.ejb.EJBLocalHome {
	
   /**
    * Name in the component's environment; RippedPlateUtil looks up the global JNDI_NAME instead.
    */
   public static final String COMP_NAME="java:comp/env/ejb/RippedPlateLocal";
   public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/RippedPlate/LocalHome";


	public RippedPlate create(String aJid, 
		String aPid, 
		String aTaskId, 
		Date aCreated, 
		int aChanged, 
		int aPageIndex)
		throws CreateException;

	public RippedPlate create(String aJid, 
		String aPid, 
		String aTaskId, 
		Date aCreated, 
		int aChanged, 
		int aPageIndex, 
		Plate aThePlate,
		FileProxy aTheFileProxy)
		throws CreateException;

	public java.util.Collection findByJid(String jid)
		throws FinderException;
	public java.util.Collection findByJidPid(String jid, String pid)
		throws FinderException;
	public java.util.Collection findByJidPidTaskId(String jid, String pid, String taskId)
		throws FinderException;
	public java.util.Collection findGeneric(String argfield, Object[] argRValues)
		throws FinderException;

	public RippedPlate findByPrimaryKey(String primaryKey)
		throws FinderException;

}
