/*
 * Ink entity logic for EJB 2.x container-managed persistence; the container supplies the bodies of
 * the abstract accessors. The two ejbCreate/ejbPostCreate pairs fill the colour and screening
 * fields and assign a generated id, and the second pair also links a normalized file and an
 * imposition. The create, store and remove callbacks hand off to the notify methods. Those methods
 * report to UpdateInfo under the record's jid, together with its id and the fixed entity name
 * "Ink".
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

public abstract class InkBean
	implements Ink, EntityBean
{

	//
	//	Attributes
	//
	private EntityContext iEntityContext;
	
	//
	//	Getters and setters CMP
	//
	
	public abstract String getId();
	/**
	 * The container implements these; id is the key the create methods assign, and jid is the key
	 * every UpdateInfo call groups notifications under.
	 */
	public abstract void setId(String id);
	public abstract String getJid();
	public abstract void setJid(String jid);
	public abstract String getName();
	public abstract void setName(String name);
	public abstract String getType();
	public abstract void setType(String type);
	public abstract double getAngle();
	public abstract void setAngle(double angle);
	public abstract double getLineature();
	public abstract void setLineature(double lineature);
	public abstract String getDotshape();
	public abstract void setDotshape(String dotshape);
	public abstract String getAttribute();
	public abstract void setAttribute(String attribute);
	/**
	 * The r, g and b values are stored as doubles with no range check here, so whatever the caller
	 * passes is persisted.
	 */
	public abstract double getR();
	public abstract void setR(double r);
	public abstract double getG();
	public abstract void setG(double g);
	public abstract double getB();
	public abstract void setB(double b);

	//
	//	Getters and setters CMR
	//
	
	public abstract java.util.Collection getThePage();
	/**
	 * Relationship accessors, also implemented by the container; thePage is collection-valued,
	 * while theNormalizedFile and theImposition each hold a single bean.
	 */
	public abstract void setThePage(java.util.Collection thePage);
	public abstract NormalizedFile getTheNormalizedFile();
	public abstract void setTheNormalizedFile(NormalizedFile theNormalizedFile);
	public abstract Imposition getTheImposition();
	public abstract void setTheImposition(Imposition theImposition);
	


	//
	//	CMP ejbCreate
	//
	public String ejbCreate(String jid, String name, String type, double angle, double lineature, String dotshape, String attribute, double r, double g, double b)
		throws javax.ejb.CreateException 
		{
			
			// Fields are set in parameter order and nothing is validated here.
			setJid(jid);
			setName(name);
			setType(type);
			setAngle(angle);
			setLineature(lineature);
			setDotshape(dotshape);
			setAttribute(attribute);
			setR(r);
			setG(g);
			setB(b);
			// The id comes from a new java.rmi.server.UID, which is unique over time on the host
			// that makes it. The method returns null, as a CMP create must, and the container
			// takes the key from the id field.
			setId(new java.rmi.server.UID().toString());
			return null;
		}
    /**
     * Runs once the entity exists, so getId and getJid return the assigned values when
     * notifyCreate reports them.
     */
    public void ejbPostCreate(String jid, String name, String type, double angle, double lineature, String dotshape, String attribute, double r, double g, double b)
    	throws javax.ejb.CreateException {
    		notifyCreate();
    	}
			
	//
	//	CMR ejbCreate
	//
	public String ejbCreate(String jid, String name, String type, double angle, double lineature, String dotshape, String attribute, double r, double g, double b, NormalizedFile theNormalizedFile, Imposition theImposition)
		throws javax.ejb.CreateException 
		{
			
			// Same field setup as the plain create. theNormalizedFile and theImposition are not
			// touched here because relationship fields may only be set after the entity exists,
			// which is done in ejbPostCreate.
			setJid(jid);
			setName(name);
			setType(type);
			setAngle(angle);
			setLineature(lineature);
			setDotshape(dotshape);
			setAttribute(attribute);
			setR(r);
			setG(g);
			setB(b);
			setId(new java.rmi.server.UID().toString());
			return null;
		}
    public void ejbPostCreate(String jid, String name, String type, double angle, double lineature, String dotshape, String attribute, double r, double g, double b, NormalizedFile theNormalizedFile, Imposition theImposition)
    	throws javax.ejb.CreateException {
    		// Both links are set before notifyCreate, so its value object is built only after they
    		// exist.
    		setTheNormalizedFile(theNormalizedFile);
			setTheImposition(theImposition);
    		notifyCreate();
    	}
			

	//
	//	Bean management
	//
	public void setEntityContext(EntityContext entityContext) {
		this.iEntityContext = entityContext;
	}	

	public void unsetEntityContext() {
		this.iEntityContext = null;
	}
		
	/**
	 * Called before the container deletes the entity, while getJid and getId can still be read for
	 * the removal notice.
	 */
	public void ejbRemove() throws javax.ejb.RemoveException {
		notifyRemove();
	}
	public void ejbLoad() {}
	/**
	 * The container calls this whenever it writes state back, so each store adds an update
	 * notification even when no field changed.
	 */
	public void ejbStore() {
		notifyUpdate();
	}
	public void ejbPassivate() {}
	public void ejbActivate() {}
	
	//
	//	Notification methods
	//
	
   public void notifyCreate(){
   		// Order here: the full value object, then the new id, then the generic create record, all
   		// keyed by jid.
   		UpdateInfo.addUpdatedElement(getJid(),new InkValueObject(this));
   		UpdateInfo.addCreatedId(getJid(),getId());
		this.notifyInfoCreate();
   	}
   	
   public void notifyUpdate(){
   		UpdateInfo.addUpdatedElement(getJid(),new InkValueObject(this));
   		this.notifyInfoUpdate();
   	}
   	
   public void notifyRemove(){
   		// Removal reports only the id and the entity name, and builds no value object.
   		UpdateInfo.addRemovedId(getJid(),getId(),"Ink");
   		this.notifyInfoRemove();
   	}
   	
   	/**
   	 * Each of these three generic records carries the fixed name "Ink" alongside jid and id.
   	 */
   	public void notifyInfoCreate(){
		UpdateInfo.addCreate(getJid(),"Ink",getId());
	}
	
	public void notifyInfoUpdate(){
		UpdateInfo.addUpdate(getJid(),"Ink",getId());
	}
	
	public void notifyInfoRemove(){
		UpdateInfo.addRemove(getJid(),"Ink",getId());
	}

}
