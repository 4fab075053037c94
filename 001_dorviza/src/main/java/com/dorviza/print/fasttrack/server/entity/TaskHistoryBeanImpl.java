/*
 * Empties the three notifyInfo hooks, so task histories add only element and id records to
 * UpdateInfo.
 */
package com.dorviza.print.fasttrack.server.entity;

/**
 * Implementation class for TaskHistory entity-bean
 */
public abstract class TaskHistoryBeanImpl extends TaskHistoryBean
    implements javax.ejb.EntityBean {

public void notifyInfoCreate() {
}

public void notifyInfoUpdate() {
  
}

public void notifyInfoRemove() {
  
}

}
