/*
 * Declares the local EJB home for file proxies, fetched by FileProxyUtil under its JNDI_NAME. It
 * offers two create forms and finders over job id, url, a url pattern, a free condition and the
 * primary key.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface FileProxyLocalHome extends EJBLocalHome {
   public final static String COMP_NAME = "java:comp/env/ejb/FileProxyLocal";
   public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/FileProxy/LocalHome";

   public FileProxy create( java.lang.String jid , java.lang.String url , Date timeStamp , java.lang.String smartId , boolean available , boolean timeStampValid , boolean smartIdValid , Date lastCheck , String fileType , Boolean upToDate )

      throws CreateException;

   /**
    * Takes the same values as the first form plus the imposition, incoming file and normalized
    * file to link when the proxy is created.
    */
   public FileProxy create( java.lang.String jid , java.lang.String url , Date timeStamp , java.lang.String smartId , boolean available , boolean timeStampValid , boolean smartIdValid , Date lastCheck , String fileType , Boolean upToDate , Imposition imposition , IncomingFile theIncomingFile , NormalizedFile theNormalizedFile )

      throws CreateException;

   public Collection findAll()

      throws FinderException;

   public Collection findByJid( java.lang.String jid )

      throws FinderException;

   public Collection findByUrl( java.lang.String url )

      throws FinderException;

   public Collection findByJidUrl( java.lang.String jid , java.lang.String url )

      throws FinderException;

   public Collection findByJidIncomingOnly( java.lang.String jid )

      throws FinderException;

   /**
    * Takes one job id and exactly sixteen urls, each as its own parameter, in a single finder
    * call.
    */
   public Collection findByJidUrls( java.lang.String jid , java.lang.String url1 , java.lang.String url2 , java.lang.String url3 , java.lang.String url4 , java.lang.String url5 , java.lang.String url6 , java.lang.String url7 , java.lang.String url8 , java.lang.String url9 , java.lang.String url10 , java.lang.String url11 , java.lang.String url12 , java.lang.String url13 , java.lang.String url14 , java.lang.String url15 , java.lang.String url16 )

      throws FinderException;

   /**
    * Takes a pattern string and the escape character used inside that pattern.
    */
   public Collection findLikeUrl( String pattern , char escapeChar )

      throws FinderException;

   /**
    * Takes a condition string and an array holding the values for its parameters.
    */
   public Collection findGeneric( java.lang.String condition , java.lang.Object[] parameterValues )

      throws FinderException;

   /**
    * A single-object finder. Under EJB rules, a key with no matching proxy is reported as a
    * FinderException rather than as a null return.
    */
   public FileProxy findByPrimaryKey( String pk )

      throws FinderException;
}
