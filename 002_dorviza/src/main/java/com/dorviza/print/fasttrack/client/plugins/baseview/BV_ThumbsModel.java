/*
 * Gives indexed read access to a set of thumbs, looks them up by thumb or by primary key, and
 * registers change listeners.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

public interface BV_ThumbsModel
{
	public int		getThumbCount();
	
	public BV_Thumb getThumbAt(int pIndex);
	
	public int		getIndexOfThumb(BV_Thumb pThumb);
	
    public int      getIndexByPrimaryKey(Object pKey);
	
	
	public void addListener(BV_ThumbsModelListener pListener);
	public void removeListener(BV_ThumbsModelListener pListener);
}
