package com.dorviza.print.fasttrack.server.entity;

import java.util.Iterator;

public abstract class ReaderSpreadBeanImpl extends com.dorviza.print.fasttrack.server.entity.ReaderSpreadBean
                                  implements javax.ejb.EntityBean {

   /**
    * Create and remove add no addCreate or addRemove entry for a ReaderSpread.
    */
   public void notifyInfoCreate() {
      // intentionally empty: no extra update information on create
   }

   /**
    * When a reader spread has been changed, its page slots have to be
    * notified as well.
    */
   public void notifyInfoUpdate() {
      // super is not called, so no update entry for the spread itself is added, only entries from
      // its page slots. An empty collection adds nothing.
      Iterator iter = getThePageSlot().iterator();
      while (iter.hasNext()) {
         PageSlot neighbour = (PageSlot)iter.next();
         neighbour.notifyInfoUpdate();
      }
   }

   public void notifyInfoRemove() {
      // intentionally empty: no extra update information on remove
   }
}
