package com.dorviza.print.fasttrack.server.entity;

/**
 * Implementation class for Signature entity-bean
 */
public abstract class SignatureBeanImpl extends SignatureBean {
}
