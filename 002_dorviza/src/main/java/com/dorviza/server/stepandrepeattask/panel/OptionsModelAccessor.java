/*
 * Wraps an options source and a template-name resolver to read option values as Double, Integer,
 * Boolean or String. String values are first passed through the template names' Resolve and then
 * parsed; other values are converted directly. Each type has a variant that returns null for
 * missing or empty values and may throw on bad input. A second variant takes a Status, swallows
 * the failure, calls status.set(false) and returns a zero-like default. Option reads and writes go
 * straight to the wrapped model.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;

public class OptionsModelAccessor implements TGF_IOptions
{
	private TGF_IOptions iModel;
	private T_TName iTNames;

	/**
	 * Takes the template names from the model itself; the second constructor lets the caller
	 * supply them.
	 */
	public OptionsModelAccessor(TGF_TAbstractOptionsModel model)
	{
		iModel = model;
		iTNames = model.getTemplateNames();
	}

	public OptionsModelAccessor(TGF_IOptions model, T_TName tNames)
	{
		iModel = model;
		iTNames = tNames;
	}

	/**
	 * A string counts as a smart name when T_TName reports it as not fully resolved; a value of
	 * any other type never does.
	 */
	public static boolean isSmartName(Object value)
	{
		if (value instanceof String)
		{
			String s = (String) value;
			return !T_TName.IsFullyResolved(s);
		}
		return false;
	}

	public boolean isOptionSmartName(String option)
	{
		return isSmartName(getOption(option));
	}

	/**
	 * Returns null for null or for a string that resolves to empty. A non-numeric string throws
	 * NumberFormatException, and a value that is neither String nor Number throws
	 * ClassCastException.
	 */
	public Double getDouble(Object value)
	{
		if (value == null)
		{
			return null;
		}
		else if (value instanceof String)
		{
			String str = (String) value;
			str = getTemplateNames().Resolve(str);
			if (str.isEmpty())
			{
				return null;
			}
			else
			{
				return Double.valueOf(str);
			}
		}
		else
		{
			return ((Number) value).doubleValue();
		}
	}

	/**
	 * Any exception or null result sets status to false and yields 0.0, so one Status can collect
	 * failures across several reads.
	 */
	public double getDouble(Object value, Status status)
	{
		try
		{
			Double d = getDouble(value);
			if (d != null)
			{
				return d;
			}
		}
		catch (Exception e)
		{
			// Ignore
		}
		status.set(false);
		return 0.0;
	}

	public Double getOptionDouble(String option)
	{
		return getDouble(getOption(option));
	}

	public Integer getInteger(Object value)
	{
		if (value == null)
		{
			return null;
		}
		else if (value instanceof String)
		{
			String str = (String) value;
			str = getTemplateNames().Resolve(str);
			if (str.isEmpty())
			{
				return null;
			}
			else
			{
				return Integer.valueOf(str);
			}
		}
		else
		{
			return ((Number) value).intValue();
		}
	}

	public int getInteger(Object value, Status status)
	{
		try
		{
			Integer i = getInteger(value);
			if (i != null)
			{
				return i;
			}
		}
		catch (Exception e)
		{
			// Ignore
		}
		status.set(false);
		return 0;
	}

	public Integer getOptionInt(String option)
	{
		return getInteger(getOption(option));
	}

	public Boolean getBoolean(Object value)
	{
		if (value == null)
		{
			return null;
		}
		else if (value instanceof Number)
		{
			return (((Number) value).intValue() != 0);
		}
		else if (value instanceof String)
		{
			String str = (String) value;
			str = getTemplateNames().Resolve(str);
			str = str.trim().toLowerCase();
			if (str.isEmpty())
			{
				return null;
			}
			// Only the first letter counts after trimming and lowercasing: " Yes " gives true and
			// "no" gives false. Anything else must parse as an integer, e.g. "2" gives true and
			// "0" false.
			if (str.startsWith("t") || str.startsWith("y"))
			{
				return Boolean.TRUE;
			}
			else if (str.startsWith("f") || str.startsWith("n"))
			{
				return Boolean.FALSE;
			}
			else
			{
				return (Integer.valueOf(str) != 0);
			}
		}
		else
		{
			return (Boolean) value;
		}
	}

	public boolean getBoolean(Object value, Status status)
	{
		try
		{
			Boolean b = getBoolean(value);
			if (b != null)
			{
				return b;
			}
		}
		catch (Exception e)
		{
			// Ignore
		}
		status.set(false);
		return false;
	}

	public Boolean getOptionBoolean(String option)
	{
		return getBoolean(getOption(option));
	}

	public String getString(Object value)
	{
		if (value == null)
		{
			return null;
		}
		return getTemplateNames().Resolve(value.toString());
	}

	/**
	 * Unlike the numeric variants this catches no exceptions; only a null value sets status to
	 * false and returns an empty string.
	 */
	public String getString(Object value, Status status)
	{
		String str = getString(value);
		if (str != null)
		{
			return str;
		}
		status.set(false);
		return "";
	}

	public String getOptionString(String option)
	{
		return getString(getOption(option));
	}

	public T_TName getTemplateNames()
	{
		return iTNames;
	}

	public Object setOption(String optionName, Object value)
	{
		return iModel.setOption(optionName, value);
	}

	public Object getOption(String optionName)
	{
		return iModel.getOption(optionName);
	}

	public TGFS_TPublicParametersModel getPublicParametersModel()
	{
		return iModel.getPublicParametersModel();
	}
}
