package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

/**
 * Local entity interface for a collate definition. CollateDefinitionValueObject implements it too,
 * so callers can read a locked snapshot through the same getters. On the snapshot, the setters
 * throw once it is locked.
 */
public interface CollateDefinition extends EJBLocalObject {

    /**
     * Getter for id.
     * @return the id
     */
    public String getId();

    /**
     * Setter for id.
     * 
     * @param id id to set
     */
    public void setId(String id);

    /**
     * Getter for jid.
     * @return the jid
     */
    public String getJid();

    /**
     * Setter for jid.
     * 
     * @param jid jid to set
     */
    public void setJid(String jid);

    /**
     * Getter for step.
     * @return the step
     */
    public String getStep();

    /**
     * Setter for step.
     * 
     * @param step step to set
     */
    public void setStep(String step);

    /**
     * Getter for direction.
     * @return the direction
     */
    public String getDirection();

    /**
     * Setter for direction.
     * 
     * @param direction direction to set
     */
    public void setDirection(String direction);

    /**
     * Getter for startMargin.
     * @return the startMargin
     */
    public String getStartMargin();

    /**
     * Setter for startMargin.
     * 
     * @param startMargin startMargin to set
     */
    public void setStartMargin(String startMargin);

    /**
     * Getter for stopMargin.
     * @return the stopMargin
     */
    public String getStopMargin();

    /**
     * Setter for stopMargin.
     * 
     * @param stopMargin stopMargin to set
     */
    public void setStopMargin(String stopMargin);

    /**
     * Getter for pattern.
     * @return the pattern
     */
    public String getPattern();

    /**
     * Setter for pattern.
     * 
     * @param pattern pattern to set
     */
    public void setPattern(String pattern);

    /**
     * CollateDefinitionValueObject does not declare these notify methods, so it inherits them from
     * ValueObject.
     */
    public void notifyCreate();

    public void notifyUpdate();

    public void notifyRemove();

    public void notifyInfoCreate();

    public void notifyInfoUpdate();

    public void notifyInfoRemove();
}
