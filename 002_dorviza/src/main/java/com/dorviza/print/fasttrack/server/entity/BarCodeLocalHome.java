/*
 * Local home for bar code entities. create takes every property except the id. The finders look up
 * an entity by primary key, by jid, or by a condition the caller supplies together with its
 * parameters.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface BarCodeLocalHome extends EJBLocalHome
{
  String COMP_NAME="java:comp/env/ejb/BarCodeLocal";
  String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/BarCode/LocalHome";
  
  BarCode create(String jid, String typeOfBarcode, String content2, String barWidthReduction, String ratio, String narrowBar, String lightMarginIndicator, String magnification)
    throws CreateException;

  Collection findByJid(String jid)
    throws FinderException;

  Collection findGeneric(String condition, Object[] params)
    throws FinderException;

  BarCode findByPrimaryKey(String key)
    throws FinderException;

}
