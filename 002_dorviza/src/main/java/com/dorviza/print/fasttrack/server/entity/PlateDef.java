package com.dorviza.print.fasttrack.server.entity;

/**
 * Interface for the "PlateDef" bean.
 */
public  interface PlateDef
   extends javax.ejb.EJBLocalObject
{
      public java.lang.String getId(
      );

    public void setId(
       java.lang.String id
    );

      public java.lang.String getJid(
      );

    public void setJid(
       java.lang.String jid
    );

      public java.lang.String getPid(
      );

    public void setPid(
       java.lang.String pid
    );

      public java.lang.String getUrl(
      );

    public void setUrl(
       java.lang.String url
    );

      public double getWidth(
      );

    public void setWidth(
       double width
    );

      public double getHeight(
      );

    public void setHeight(
       double height
    );

      /**
       * The sheet is the only bean reference. PlateDefValueObject keeps it as the sheet's id and
       * rejects setTheSheet.
       */
      public Sheet getTheSheet(
      );

    public void setTheSheet(
       Sheet theSheet
    );

     /**
      * The notify methods take nothing and return nothing, so any effect lies in the bean.
      */
     public void notifyCreate(
     );

     public void notifyUpdate(
     );

     public void notifyRemove(
     );

     public void notifyInfoCreate(
     );

     public void notifyInfoUpdate(
     );

     public void notifyInfoRemove(
     );

}
