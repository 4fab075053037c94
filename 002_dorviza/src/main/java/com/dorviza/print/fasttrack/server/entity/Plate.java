/*
 * Declares the local EJB view of a plate entity, which also extends StatusEntity. Each property
 * and relation comes as a getter and setter pair. Relations to many objects are typed as plain
 * Collection, while single relations use the related interface directly. The notify methods at the
 * end take no parameters.
 */
package com.dorviza.print.fasttrack.server.entity;

/**
 * Interface for the "Plate" bean.
 */
public  interface Plate
   extends javax.ejb.EJBLocalObject, StatusEntity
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

      public java.lang.String getJdfSeparationName(
      );

    public void setJdfSeparationName(
       java.lang.String jdfSeparationName
    );

      public int getNrPlannedCopies(
      );

    public void setNrPlannedCopies(
       int nrPlannedCopies
    );

      public java.util.Collection getTheSeparation(
      );

    public void setTheSeparation(
       java.util.Collection theSeparation
    );

      public Ink getTheInk(
      );

    public void setTheInk(
       Ink theInk
    );

      public java.util.Collection getTheFlat(
      );

    public void setTheFlat(
       java.util.Collection theFlat
    );

      public SheetSide getTheSheetSide(
      );

    public void setTheSheetSide(
       SheetSide theSheetSide
    );

     /**
      * Approval and task state are two distinct CachedStatus values, each with its own getter and
      * setter pair.
      */
     public CachedStatus getApprovalStatus(
     );

     public void setApprovalStatus(
         CachedStatus approvalStatus
    );

     public CachedStatus getTaskStatus(
     );

     public void setTaskStatus(
         CachedStatus taskStatus
    );

      public java.util.Collection getTheRippedPlate(
      );

    public void setTheRippedPlate(
       java.util.Collection theRippedPlate
    );

      /**
       * realizedBy and plannedBy each point to another Plate, so plates can reference one another
       * through these two links.
       */
      public Plate getRealizedBy(
      );

    public void setRealizedBy(
       Plate realizedBy
    );

      public Plate getPlannedBy(
      );

    public void setPlannedBy(
       Plate plannedBy
    );

      /**
       * The preview is a single RippedPlate, unlike the theRippedPlate collection above.
       */
      public RippedPlate getPreview(
      );

    public void setPreview(
       RippedPlate preview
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
