package com.dorviza.server.pdffileinfo.panel;

import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TUInt16;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TUInt8;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Hashtable;

/**
 * Options model for the PDFFileInfo task. It fills in missing defaults on update and fires
 * property changes only for option names marked in iFireEvent.
 */
public class PDFFileInfo_TOptionsModel extends TGF_TDefaultOptionsModel
{
	private Hashtable<String, Object> iFireEvent = null;
	private boolean iFireEventEnabled = true;

	public PDFFileInfo_TOptionsModel()
	{
		super();

		setAllowPublicParameters(true);

		try
		{
			// Must exist before setOption runs, because setOption reads this table. setFireEvents
			// marks six names here.
			iFireEvent = new Hashtable<>(15);
			this.setFireEvents();
		} // try
		catch (Exception ex)
		{
			System.out.println("PDFFileInfo: an error occurred while initialising");
			ex.printStackTrace();
		} // catch
	} // PDFFileInfo_TOptionsModel

	/**
	 * Returns whether the options in this model can be used as public parameters for a command
	 * server ticket.
	 * @return boolean
	 */
	public boolean getAllowPublicParameters()
	{
		// Always true, whatever setAllowPublicParameters was given.
		return true;
	}

	/**
	 * Prints the options table for debugging.
	 */
	public void print()
	{
		try
		{
			Hashtable options = getOptions();
			System.out.println(options);
		} // try
		catch (Exception ex)
		{
			System.out.println("PDFFileInfo_TOptionsModel print() failed");
		} // catch
	} // print()

	public boolean OKToLaunch() throws Exception
	{
		return true;
	}

	public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] files, AT_TTicket aTicket, TGFS_ITaskLaunchOptionsModel model)
	{
		return GroupedLaunching(files, aTicket, model);
	} // TicketsToLaunch()

	/**
	 * Does nothing.
	 * @see com.barco.bg.core.server.ui.tgf.TGF_IOptionsModel#launch()
	 */
	public void launch()
	{
	} // launch()

	/**
	 * Loads ticket information in the options model.
	 * @see com.barco.bg.core.server.ui.tgf.TGF_IOptionsModel#update()
	 */
	public void update()
	{
		try
		{
			if (getOptions() == null)
			{
				System.out.println("PDFFileInfo_TOptionsModel: an error occurred while loading ticket");
			} // if
			else
			{
				// Defaults are written straight into the table, not through setOption, so they
				// never fire events. If a registration throws, the catch leaves the flag false.
				setFireEventsEnabled(false);

				// Each default is stored only when the key is missing. A value already present is
				// kept and converted to the default's class if needed. For example, a stored
				// Integer 300 under a String default becomes "300".
				registerOption(PDFFileInfo_IOptionNames.sXML, Boolean.TRUE);
				registerOption(PDFFileInfo_IOptionNames.sXMLXMP, Boolean.FALSE);

				registerOption(PDFFileInfo_IOptionNames.sPreview, Boolean.TRUE);
				registerOption(PDFFileInfo_IOptionNames.sPreviewFormat, new String("JPEG"));
				registerOption(PDFFileInfo_IOptionNames.sPreviewAntiAlias, new String("2"));
				registerOption(PDFFileInfo_IOptionNames.sPreviewResolution, new String("72"));
				registerOption(PDFFileInfo_IOptionNames.sPreviewResolutionFixed, Boolean.TRUE);
				registerOption(PDFFileInfo_IOptionNames.sPreviewNumberOfRows, new String("200"));
				registerOption(PDFFileInfo_IOptionNames.sPreviewNumberOfCols, new String("200"));
				registerOption(PDFFileInfo_IOptionNames.sJPEGCompression, new String("75"));
				registerOption(PDFFileInfo_IOptionNames.sPreviewPageRange, new String("*"));
				registerOption(PDFFileInfo_IOptionNames.sPreviewLimitHeight, Boolean.FALSE);
				registerOption(PDFFileInfo_IOptionNames.sPreviewLimitWidth, Boolean.FALSE);
				registerOption(PDFFileInfo_IOptionNames.sPreviewLimitNumberOfCols, new String("200"));
				registerOption(PDFFileInfo_IOptionNames.sPreviewLimitNumberOfRows, new String("200"));
				registerOption(PDFFileInfo_IOptionNames.sContent, new String("trimbox"));
				registerOption(PDFFileInfo_IOptionNames.sJobPreview, PDFFileInfo_IOptionNames.sJobPreview_Keep);

				setFireEventsEnabled(true);
			} // else
		} // try
		catch (Exception ex)
		{
			ex.printStackTrace();
		} // catch
	} // update()

	public Object setOption(String aName, Object aValue)
	{
		if (aName == null) return null;

		// The decision is made before storing. Only names marked TRUE in iFireEvent fire, and only
		// while events are enabled. Unmarked names never fire.
		Boolean lObject = (Boolean) iFireEvent.get(aName);
		boolean lFireEventForProperty = (lObject == null) ? false : (isFireEventsEnabled() && lObject.booleanValue());

		Object lOldValue = super.setOption(aName, aValue);

		if (lFireEventForProperty)
		{
			// The event carries the previous value returned by super and the new value exactly as
			// passed.
			firePropertyChange(aName, lOldValue, aValue);
		} // if

		return lOldValue;
	} // setOption()

	public void setFireEvents()
	{
		this.setFireEvent(PDFFileInfo_IOptionNames.sXML,Boolean.TRUE);
		this.setFireEvent(PDFFileInfo_IOptionNames.sPreviewResolutionFixed,Boolean.TRUE);
		this.setFireEvent(PDFFileInfo_IOptionNames.sPreview,Boolean.TRUE);
		this.setFireEvent(PDFFileInfo_IOptionNames.sPreviewFormat,Boolean.TRUE);
		this.setFireEvent(PDFFileInfo_IOptionNames.sPreviewLimitHeight,Boolean.TRUE);
		this.setFireEvent(PDFFileInfo_IOptionNames.sPreviewLimitWidth,Boolean.TRUE);
	} // setFireEvents

	public void setFireEventsEnabled(boolean aFireEventsEnabled)
	{
		iFireEventEnabled = aFireEventsEnabled;
	} // setFireEventsEnabled

	private boolean isFireEventsEnabled()
	{
		return iFireEventEnabled;
	} // isFireEventsEnabled

	public void setFireEvent(String aName, boolean fireEvent)
	{
		Boolean lState = fireEvent ? Boolean.TRUE : Boolean.FALSE;
		iFireEvent.put(aName, lState);
	} // setFireEvent

	private void registerOption(String aOptionName, Object aValue)
	{
		if (aOptionName == null) return;

		Hashtable lOptionsTable = getOptions();
		if (lOptionsTable == null) return;

		setDefaultOption(lOptionsTable, aOptionName, aValue);
	} // registerOption()

	/**
	 * Sets an option value only if the options table does not already contain this specified option.
	 * If the existing value is not an instance of the value class, a conversion is made to the needed type.
	 *
	 * @param aTable the options table
	 * @param aName the option name
	 * @param aValue the option value
	 *
	 * @return <code>Object</code> the replaced or existing value, or <code>null</code> if the value mapping was new
	 */
	private Object setDefaultOption(Hashtable<String, Object> aTable, String aName, Object aValue)
	{
		// Does nothing and returns null for a null name, value or table.
		if ((aName == null) || (aValue == null)) return null;

		if (aTable == null) return null;

		if (aTable.containsKey(aName))
		{
			Object lOldValue = aTable.get(aName);
			Class lValueClass = aValue.getClass();
			if (lValueClass.isInstance(lOldValue) == false)
			{
				// Returns the value that was there before the conversion.
				return aTable.put(aName, convertOptionType(lOldValue, lValueClass, aName));
			} // if
			else
			{
				// A value that already has the default's class is left untouched.
				return aTable.get(aName);
			} // else
		} // if
		else
		{
			return aTable.put(aName, aValue);
		} // else
	} // setDefaultOption()

	/**
	 * Converts an option value from one class to another class.
	 * Used by the setDefaultOption method.
	 *
	 * @param aValue the oldValue
	 * @param aWantedClass the class to convert to
	 * @param aName the name of the option value
	 *
	 * @return <code>Object</code> the converted Object
	 */
	private Object convertOptionType(Object aValue, Class<? extends Object> aWantedClass, String aName)
	{
		Object lOldValue = aValue;
		if (lOldValue instanceof Boolean)
		{
			// Maps a Boolean to 1 or 0 so it can feed the numeric targets below. For example, TRUE
			// requested as Integer gives 1.
			lOldValue = ((Boolean) lOldValue).booleanValue() ? 1 : 0;
		} // if
		else if (lOldValue.equals(BG_TAnyNull.sInstance))
		{
			// BG_TAnyNull is treated as 0, so for example it becomes Boolean FALSE or Integer 0.
			lOldValue = 0;
		} // else if

		if (aWantedClass == String.class)
		{
			// Uses the original value, not the mapped number, so Boolean TRUE becomes "true", not
			// "1".
			return new String(aValue.toString());
		} // if

		else if (lOldValue instanceof Number)
		{
			Number lNumber = (Number)lOldValue;
			
			if (aWantedClass == Integer.class) return lNumber.intValue();
			if (aWantedClass == Short.class) return lNumber.shortValue();
			// Narrowing wraps around: 300 as Byte gives 44.
			if (aWantedClass == Byte.class) return lNumber.byteValue();
			if (aWantedClass == Double.class) return lNumber.doubleValue();
			if (aWantedClass == Float.class) return lNumber.floatValue();

			if (aWantedClass == BG_TUInt32.class) return new BG_TUInt32(lNumber.longValue());
			if (aWantedClass == BG_TUInt16.class) return new BG_TUInt16(lNumber.intValue());
			if (aWantedClass == BG_TUInt8.class) return new BG_TUInt8(lNumber.intValue());

			// Any nonzero number becomes TRUE. For example, 2 gives TRUE.
			if (aWantedClass == Boolean.class) return (lNumber.intValue() != 0) ? Boolean.TRUE : Boolean.FALSE;
		} // else if
		// Combinations not handled above return the value unchanged, so the stored class can still
		// differ from the default's class. For example, a String stays a String when Boolean is
		// wanted.
		return aValue;
	} // convertOptionType()
} // PDFFileInfo_TOptionsModel
