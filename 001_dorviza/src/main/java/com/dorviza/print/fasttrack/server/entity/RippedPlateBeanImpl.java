package com.dorviza.print.fasttrack.server.entity;

public abstract class RippedPlateBeanImpl extends com.dorviza.print.fasttrack.server.entity.RippedPlateBean
                                  implements javax.ejb.EntityBean {

   /**
    * All three hooks are empty, so a ripped plate never produces addCreate, addUpdate or addRemove
    * entries.
    */
   public void notifyInfoCreate() {
      // intentionally empty: no extra update information on create
   }

   public void notifyInfoUpdate() {
   }

   public void notifyInfoRemove() {
      // intentionally empty: no extra update information on remove
   }

}
