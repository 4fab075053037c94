// Stand-in for the Pilot client's task filter (PL_TTasksFilter): filter templates over the task manager's task columns, an evaluator of predicates on tasks and a query builder on the task table.
package com.barco.bg.core.server.ui.pilot2.plugins.tasks;

import com.barco.bg.core.server.filter.sql.SQL_TQueryBuilder;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;

public class PL_TTasksFilter
{
	/** filterable columns (task manager column index) and their rule kind */
	private static final short[] sColumns = { 4, 5, 6, 7, 8, 9, 11, 12, 13, 15, 20 };
	private static final String PREDICATES = "com.dorviza.core.predicate.";

	private static short Index(String pColumn)
	{
		for (short i = 0; i < 21; i++)
			if (TM_TProxy.ColumnName(i).equals(pColumn))
				return i;
		return -1;
	}

	private static Class<?> RuleClass(short pColumn) throws ClassNotFoundException
	{
		return Class.forName(PREDICATES + (pColumn >= 9 && pColumn <= 12 ? "BG_TDateRule" : "BG_TStringRule"));
	}

	public static Collection<BG_TTemplate> getTemplates(PL_TProxyProvider pProxyProvider)
	{
		Collection<BG_TTemplate> lTemplates = new ArrayList<BG_TTemplate>();
		for (short lColumn : sColumns) {
			try {
				String lName = TM_TProxy.ColumnName(lColumn);
				lTemplates.add(new BG_TTemplate(lName, lName, "", RuleClass(lColumn)));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return lTemplates;
	}

	/**
	 * a BG_TPredicateEvaluator of tasks whose dictionary answers a column name with the task's
	 * data in that column (GetDataInColumn)
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getPredicateEvaluator(Object pContext)
	{
		try {
			Class<?> lEvaluatorClass = Class.forName(PREDICATES + "BG_TPredicateEvaluator");
			Class<?> lDictionaryClass = Class.forName(PREDICATES + "BG_IDictionary");
			Object lEvaluator = lEvaluatorClass.getDeclaredConstructor().newInstance();
			Object lDictionary = Proxy.newProxyInstance(lDictionaryClass.getClassLoader(), new Class<?>[] { lDictionaryClass }, (pProxy, pMethod, pArgs) -> {
				if (!pMethod.getName().equals("get"))
					return pMethod.getName().equals("hashCode") ? System.identityHashCode(pProxy) : pMethod.getName().equals("equals") ? pProxy == pArgs[0] : "tasks dictionary";
				short lIndex = Index((String) pArgs[1]);
				return lIndex < 0 ? null : pArgs[0].getClass().getMethod("GetDataInColumn", int.class).invoke(pArgs[0], (int) lIndex);
			});
			lEvaluatorClass.getMethod("setDictionary", lDictionaryClass).invoke(lEvaluator, lDictionary);
			return (T) lEvaluator;
		} catch (Exception e) {
			throw new IllegalStateException("No task predicate evaluator", e);
		}
	}

	/** a query builder on the task manager's task table; the date columns (Created..Finished) take date rules */
	public static SQL_TQueryBuilder getQueryBuilder(Object pContext)
	{
		SQL_TQueryBuilder lBuilder = new SQL_TQueryBuilder("WIPTasks");
		for (short lColumn = 9; lColumn <= 12; lColumn++)
			lBuilder.setConverter(TM_TProxy.ColumnName(lColumn), new com.barco.bg.core.server.filter.sql.SQL_TDateRuleConverter());
		return lBuilder;
	}
}
