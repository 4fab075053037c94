/*
 * Adds nothing, so ProofSetBean's notification behaviour applies unchanged.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class ProofSetBeanImpl extends ProofSetBean {
}
