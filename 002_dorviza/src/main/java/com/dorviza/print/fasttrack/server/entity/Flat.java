package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

/**
 * Local EJB view of a flat. It has many plates, one sheet side and one imposition layer.
 */
public interface Flat extends EJBLocalObject
{
	/* data access */

	public String getId();

	public void setId(String aVal);

	public String getJid();

	public void setJid(String aVal);

	public String getJdfPartVersion();

	public void setJdfPartVersion(String aVal);

	/* Relation 'ThePlate' multiplicity many */

	public java.util.Collection getThePlate();

	/**
	 * The value object implementation always throws on relation setters.
	 */
	public void setThePlate(java.util.Collection aVal);

	/* Relation 'TheSheetSide' multiplicity one */

	public SheetSide getTheSheetSide();

	public void setTheSheetSide(SheetSide aVal);

	/* Relation 'TheImpositionLayer' multiplicity one */

	public ImpositionLayer getTheImpositionLayer();

	public void setTheImpositionLayer(ImpositionLayer aVal);

	/* Callback methods for asynch change notification */

	public void notifyCreate();

	public void notifyUpdate();

	public void notifyRemove();

	public void notifyInfoCreate();

	public void notifyInfoUpdate();

	public void notifyInfoRemove();

}
