package com.dorviza.print.fasttrack.server.entity;

import java.util.Iterator;

public abstract class SeparationBeanImpl extends com.dorviza.print.fasttrack.server.entity.SeparationBean
                                  implements javax.ejb.EntityBean {

   /**
    * When a separation has been changed, its plates have to be notified
    * as well.
    */
   public void notifyInfoUpdate() {
      // The separation's own update entry is recorded first, then its plates follow. With no
      // plates, only that entry is added.
      super.notifyInfoUpdate();
      Iterator iter = getThePlate().iterator();
      while (iter.hasNext()) {
         Plate neighbour = (Plate) iter.next();
         neighbour.notifyInfoUpdate();
      }
   }
}
