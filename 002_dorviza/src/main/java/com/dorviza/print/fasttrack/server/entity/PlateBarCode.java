/*
 * Declares the local EJB view of a barcode record that ties a plate id and a task id, both held as
 * plain strings, to an integer barcode, plus parameterless notify methods.
 */
package com.dorviza.print.fasttrack.server.entity;

/**
 * Interface for the "PlateBarCode" bean.
 */
public  interface PlateBarCode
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

      public java.lang.String getPlateId(
      );

    public void setPlateId(
       java.lang.String plateId
    );

      public java.lang.String getTaskId(
      );

    public void setTaskId(
       java.lang.String taskId
    );

      /**
       * The barcode is a plain int, not a string like the ids.
       */
      public int getBarcode(
      );

    public void setBarcode(
       int barcode
    );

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
