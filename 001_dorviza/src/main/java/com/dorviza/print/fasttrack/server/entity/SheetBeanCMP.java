/*
 * Binds the sheet entity to container-managed persistence: each lifecycle callback passes straight
 * to the inherited sheet code, so creation, store and removal are still reported to UpdateInfo,
 * and the plain fields are redeclared abstract for the container to implement.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class SheetBeanCMP extends SheetBeanImpl implements
		EntityBean {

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

	public void setEntityContext(EntityContext context) {
		super.setEntityContext(context);
	}

	public void unsetEntityContext() {
		super.unsetEntityContext();
	}

	public void ejbRemove() throws RemoveException {
		super.ejbRemove();
	}

	/**
	 * Only the plain fields are redeclared; the relation accessors stay abstract from SheetBean.
	 */
	public abstract String getId();
	public abstract void setId(String id);

	public abstract String getJid();
	public abstract void setJid(String jid);

	public abstract int getSheetIndex();
	public abstract void setSheetIndex(int sheetIndex);

	public abstract String getSheetName();
	public abstract void setSheetName(String sheetName);

	public abstract String getJdfSheetName();
	public abstract void setJdfSheetName(String jdfSheetName);

	public abstract String getJdfSignatureName();
	public abstract void setJdfSignatureName(String jdfSignatureName);

	public abstract int getWeb();
	public abstract void setWeb(int web);

}
