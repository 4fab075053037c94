package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * Local home for RippedPlate, looked up by JNDI_NAME in RippedPlateUtil. The second create
 * overload also takes the related Plate and FileProxy.
 */
public interface RippedPlateLocalHome
	extends javax.ejb.EJBLocalHome {
	
   public static final String COMP_NAME="java:comp/env/ejb/RippedPlateLocal";
   public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/RippedPlate/LocalHome";


	public RippedPlate create(String arg0, 
		String arg1, 
		String arg2, 
		Date arg3, 
		int arg4, 
		int arg5)
		throws CreateException;

	public RippedPlate create(String arg0, 
		String arg1, 
		String arg2, 
		Date arg3, 
		int arg4, 
		int arg5, 
		Plate arg6,
		FileProxy arg7)
		throws CreateException;

	public java.util.Collection findByJid(String arg0)
		throws FinderException;
	public java.util.Collection findByJidPid(String arg0, String arg1)
		throws FinderException;
	public java.util.Collection findByJidPidTaskId(String arg0, String arg1, String arg2)
		throws FinderException;
	public java.util.Collection findGeneric(String argfield, Object[] argRValues)
		throws FinderException;

	/**
	 * Per the EJB contract, a missing key raises a FinderException rather than returning null.
	 */
	public RippedPlate findByPrimaryKey(String arg0)
		throws FinderException;

}
