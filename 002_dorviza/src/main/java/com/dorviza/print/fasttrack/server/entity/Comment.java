package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

/**
 * Local entity interface for a comment. CommentValueObject implements it, but its setThePrintGroup
 * always throws, and it returns the print group only by looking up a stored key.
 */
public interface Comment extends EJBLocalObject {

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
     * Getter for idx.
     * @return the idx
     */
    public int getIdx();

    /**
     * Setter for idx.
     * 
     * @param idx idx to set
     */
    public void setIdx(int idx);

    /**
     * Getter for text.
     * @return the text
     */
    public String getText();

    /**
     * Setter for text.
     * 
     * @param text text to set
     */
    public void setText(String text);

    /**
     * Getter for thePrintGroup.
     * @return the thePrintGroup
     */
    public PrintGroup getThePrintGroup();

    /**
     * Setter for thePrintGroup.
     * 
     * @param thePrintGroup thePrintGroup to set
     */
    public void setThePrintGroup(PrintGroup thePrintGroup);

    /**
     * CommentValueObject declares none of these notify methods, so it inherits them from
     * ValueObject.
     */
    public void notifyCreate();

    public void notifyUpdate();

    public void notifyRemove();

    public void notifyInfoCreate();

    public void notifyInfoUpdate();

    public void notifyInfoRemove();
}
