/*
 * The container-facing layer of the layer entity. Each container callback goes straight up through
 * LayerBeanImpl to LayerBean, so every store and removal still queues its UpdateInfo
 * notifications. The abstract accessors for the five persistent fields (id, jid, pid, name and
 * type) are declared again for the container to implement, while the relationship accessors stay
 * as LayerBean declares them.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class LayerBeanCMP extends LayerBeanImpl implements EntityBean {

	public void ejbLoad() {
		super.ejbLoad();
	}

	public void ejbStore() {
		super.ejbStore();
	}

	public void ejbActivate() {
		super.ejbActivate();
	}

	public void ejbPassivate() {
		super.ejbPassivate();
	}

	public void setEntityContext( EntityContext ctx ) {
		super.setEntityContext( ctx );
	}

	public void unsetEntityContext() {
		super.unsetEntityContext();
	}

	public void ejbRemove() throws RemoveException {
		super.ejbRemove();
	}

	// All CMP fields
	
	public abstract String getId(); 
	public abstract void setId(String value); 
	 
	public abstract String getJid(); 
	public abstract void setJid(String value); 
	 
	public abstract String getPid(); 
	public abstract void setPid(String value); 
	 
	public abstract String getName(); 
	public abstract void setName(String value); 
	 
	public abstract int getType(); 
	public abstract void setType(int value); 
	
}
