package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface FileProxyLocalHome extends EJBLocalHome {
   public final static String COMP_NAME = "java:comp/env/ejb/FileProxyLocal";
   public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/FileProxy/LocalHome";

   /**
    * There is no id parameter, unlike the ExposedPlate create methods, so the caller does not
    * supply the primary key.
    */
   public FileProxy create( java.lang.String jid , java.lang.String url , Date timeStamp , java.lang.String smartId , boolean available , boolean timeStampValid , boolean smartIdValid , Date lastCheck , String fileType , Boolean upToDate )

      throws CreateException;

   /**
    * The second form also links the imposition, the incoming file and the normalized file at
    * creation.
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
    * Matches a jid against up to sixteen urls in one call. The fixed parameter list sets that
    * limit.
    */
   public Collection findByJidUrls( java.lang.String jid , java.lang.String s1 , java.lang.String s2 , java.lang.String s3 , java.lang.String s4 , java.lang.String s5 , java.lang.String s6 , java.lang.String s7 , java.lang.String s8 , java.lang.String s9 , java.lang.String s10 , java.lang.String s11 , java.lang.String s12 , java.lang.String s13 , java.lang.String s14 , java.lang.String s15 , java.lang.String s16 )

      throws FinderException;

   /**
    * pattern is matched as a LIKE pattern. escapeChar marks wildcard characters that are to be
    * taken literally.
    */
   public Collection findLikeUrl( String pattern , char escapeChar )

      throws FinderException;

   /**
    * condition is a query fragment whose parameters are given in parameterValues.
    */
   public Collection findGeneric( java.lang.String condition , java.lang.Object[] parameterValues )

      throws FinderException;

   public FileProxy findByPrimaryKey( String pk )

      throws FinderException;
}
