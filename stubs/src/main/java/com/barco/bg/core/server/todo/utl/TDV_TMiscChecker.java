// Stand-in for the to-do checker (TDV_TMiscChecker): a user's to-dos are the user's tasks held in the task manager, waiting to be released; every few seconds each listener is told its user's count when it changed.
package com.barco.bg.core.server.todo.utl;

import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Timer;

public class TDV_TMiscChecker
{
	private static TDV_TMiscChecker sInstance;

	private static final class Entry
	{
		String iUser;
		TDV_ITodoUpdateListener iListener;
		int iLast = -1;
	}

	private final List<Entry> iEntries = new ArrayList<Entry>();
	private final Timer iTimer = new Timer(5000, e -> check());

	public static synchronized TDV_TMiscChecker getInstance()
	{
		if (sInstance == null)
			sInstance = new TDV_TMiscChecker();
		return sInstance;
	}

	/** the filter of the user's held tasks */
	public static DB_TFilterSet TodoFilter(String pUser)
	{
		DB_TFilterSet lSet = new DB_TFilterSet();
		lSet.Add(new DB_TFilter(TM_TProxy.ColumnName((short) 6), " = ", pUser));
		lSet.Add(new DB_TFilter(TM_TProxy.ColumnName((short) 17), " = ", Boolean.TRUE));
		lSet.AddAnd();
		return lSet;
	}

	public static int CountTodos(String pUser) throws Exception
	{
		TM_TProxy lProxy = new TM_TProxy(Finder.getHost());
		int lCount = lProxy.QueryTasksOpen(TodoFilter(pUser), null);
		lProxy.QueryTasksClose();
		return lCount;
	}

	/** pFolder and pFilter narrow nothing here: every held task of the user counts */
	public synchronized void addTodoUpdateListener(String pUser, Object pFolder, Object pFilter, TDV_ITodoUpdateListener pListener)
	{
		Entry lEntry = new Entry();
		lEntry.iUser = pUser;
		lEntry.iListener = pListener;
		iEntries.add(lEntry);
		if (!iTimer.isRunning())
			iTimer.start();
		check();
	}

	public synchronized void removeTodoUpdateListener(String pUser, Object pFolder, Object pFilter, TDV_ITodoUpdateListener pListener)
	{
		iEntries.removeIf(e -> e.iListener == pListener && e.iUser.equals(pUser));
		if (iEntries.isEmpty())
			iTimer.stop();
	}

	private synchronized void check()
	{
		for (Entry lEntry : new ArrayList<Entry>(iEntries)) {
			try {
				int lCount = CountTodos(lEntry.iUser);
				if (lCount != lEntry.iLast) {
					lEntry.iLast = lCount;
					lEntry.iListener.SetTodoCount(lCount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
