/*
 * Holds the index arrays of the thumbs removed, inserted and updated in one change; the
 * constructor stores the arrays and the getters return them, with no null checks.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

public class BV_ThumbsModelEvent
{
	private int[] 	iRemovedIdxs,
					iInsertedIdxs,
					iUpdatedIdxs;
	
	public BV_ThumbsModelEvent(int[] pRemmovedIdxs, int[] pInsertedIdx, int[] pUpdatedIdx)
	{
		iRemovedIdxs = pRemmovedIdxs;
		iInsertedIdxs = pInsertedIdx;
		iUpdatedIdxs = pUpdatedIdx;
	}	
	
	public int[] getRemovedIdx()
	{
		return iRemovedIdxs;
	}
	public int[] getInsertedIdx()
	{
		return iInsertedIdxs;
	}
	public int[] getUpdatedIdx()
	{
		return iUpdatedIdxs;
	}
}
