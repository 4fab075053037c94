package com.dorviza.print.fasttrack.server.lib.task;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.HistoryElement;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.TaskComment;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Static helpers that query through the FastTrackContext they are given.
 */
public class TaskLib
{
	/**
	 * Returns the newer of the last task comment and the last element comment, or null if there is none.
	 **/
	public static TaskComment getLastComment(FastTrackContext context, TaskHistory history, HistoryElement he)
	{
		TaskComment ret = (TaskComment)null;
		if (history != null)
		{
			// Only the first result of each finder is used.
			Iterator it = context.findLastCommentTaskEx(history.getId()).iterator();
			if (it.hasNext())
			{
				ret = (TaskComment)it.next();
			}
		}
		if (he != null)
		{
			Iterator it = context.findLastCommentElementEx(he.getId()).iterator();
			if (it.hasNext())
			{
				TaskComment tc = (TaskComment)it.next();
				// The comparison is strict, so on equal timestamps the task comment is kept.
				if ((ret == null) || ret.getTimeStamp().getTime() < tc.getTimeStamp().getTime())
				{
					ret = tc;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns a HashSet of page IDs of files, referred by given URLs.<br>
	 * The FileProxy records are searched by the job id of the context and the URL.
	 **/
	public static HashSet getPageIds(FastTrackContext context, Collection turls)
	{
		// A set, so a page reached through several URLs or proxies is listed once. Empty turls
		// gives an empty set.
		HashSet theIds = new HashSet();
		for (Iterator itUrls = turls.iterator(); itUrls.hasNext();)
		{
			BG_TURL turl = (BG_TURL)itUrls.next();
			for (Iterator itFps = context.findFileProxyByJidUrlEx(context.getJobId(), turl.toString()).iterator(); itFps
					.hasNext();)
			{
				FileProxy fp = (FileProxy)itFps.next();
				NormalizedFile nf = fp.getTheNormalizedFile();
				// A proxy without a normalized file has no pages and adds nothing.
				if (null == nf)
					continue;
				for (Iterator itPage = nf.getThePage().iterator(); itPage.hasNext();)
				{
					Page pg = (Page)itPage.next();
					theIds.add(pg.getId());
				}
			}
		}
		return theIds;
	}
}
