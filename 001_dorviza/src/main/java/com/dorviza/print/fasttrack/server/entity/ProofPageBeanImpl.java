/*
 * Overrides ProofPageBean's info notifications so a page records no create, update or remove entry
 * of its own; instead, its non-null ProofFileSet, Page and PageSlotLayer each receive
 * notifyInfoUpdate.
 */
package com.dorviza.print.fasttrack.server.entity;

/**
 * Forwards the info notifications of a ProofPage to its related entities.
 */
public abstract class ProofPageBeanImpl extends ProofPageBean
        implements javax.ejb.EntityBean {

    public void notifyInfoCreate() {

    }

    public void notifyInfoUpdate() {
        if (getTheProofFileSet() != null) {
            getTheProofFileSet().notifyInfoUpdate();
        }
        if (getThePage() != null) {
            getThePage().notifyInfoUpdate();
        }
        if (getThePageSlotLayer() != null) {
            getThePageSlotLayer().notifyInfoUpdate();
        }
    }

    /**
     * A removed page is reported to each relation as an update, not a remove.
     */
    public void notifyInfoRemove() {
        if (getTheProofFileSet() != null) {
            getTheProofFileSet().notifyInfoUpdate();
        }
        if (getThePage() != null) {
            getThePage().notifyInfoUpdate();
        }
        if (getThePageSlotLayer() != null) {
            getThePageSlotLayer().notifyInfoUpdate();
        }
    }

}
