/*
 * Declares the local EJB home for sections. It creates them from the scalar fields alone or with a
 * print group link as well. It finds them by jid, through a generic field finder, or by primary
 * key. SectionUtil resolves this home by JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface SectionLocalHome
	extends javax.ejb.EJBLocalHome {
	
   /**
    * Name in the component's environment; SectionUtil looks up the global JNDI_NAME instead.
    */
   public static final String COMP_NAME="java:comp/env/ejb/SectionLocal";
   public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/Section/LocalHome";


	public Section create(String aJid, 
		String aPid, 
		int aSectionNumber, 
		String aSectionId, 
		int aFirstPage, 
		int aLastPage)
		throws CreateException;

	public Section create(String aJid, 
		String aPid, 
		int aSectionNumber, 
		String aSectionId, 
		int aFirstPage, 
		int aLastPage, 
		PrintGroup aThePrintGroup)
		throws CreateException;

	public java.util.Collection findByJid(String jid)
		throws FinderException;
	public java.util.Collection findGeneric(String argfield, Object[] argRValues)
		throws FinderException;

	public Section findByPrimaryKey(String primaryKey)
		throws FinderException;

}
