/*
 * Declares an entity with a string id that carries two CachedStatus values, approval and task,
 * each with a getter and a setter.
 */
package com.dorviza.print.fasttrack.server.entity;

public interface StatusEntity {

    String getId();

    CachedStatus getApprovalStatus();

    void setApprovalStatus(CachedStatus approvalStatus);

    CachedStatus getTaskStatus();

    void setTaskStatus(CachedStatus taskStatus);
}
