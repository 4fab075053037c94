package com.dorviza.server.approcessor.panel;

import com.barco.bg.core.server.bgtypes.BG_TDataBlock;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.log.Log_TProxy;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ticket.AT_TPublicParameter;
import com.barco.bg.core.server.ticket.AT_TPublicParameterGroup;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ticket.AT_TURLType;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ArtProProcessor_TOptionsModel extends TGF_TDefaultOptionsModel
{
  public static final String FIXEDSELECTION = "FixedSelection";
	public static final String ACTIONLIST = "ActionList";
	public static final String SMARTACTIONLIST = "SmartActionList";
	private static final String PARAMETERS = "Parameters";
	private static final String VALUES = "Values";

	/**
	 * Holds one group per activity that declared at least one usable parameter; null until update
	 * or a load sets it.
	 */
	private List<AT_TPublicParameterGroup> mParameters; // list of public parameters
	/**
	 * The inner tables hold the same objects the parser produced, so edits through applyValue
	 * change what launch stores.
	 */
	private Hashtable<String, Hashtable<String,Object>> mValues; // list of values (activityID -> paramName -> param value) 
	
	public ArtProProcessor_TOptionsModel() {
		setAllowPublicParameters(true);
	}	

	public boolean IsOutputSectionDisabled() { return true; }
	
	public List<AT_TPublicParameterGroup> getActionListParameters() {
		return mParameters;
	}
	
	/**
	 * Flattens the two-level table into path keys, e.g. {A1:{Width:5}} becomes
	 * {"Values/A1/Width":5}, which is the form applyValue parses back.
	 */
	public Map<String, Object> getActionListValues() {
		Map<String, Object> res = new HashMap<String, Object>();
		
		for( Entry<String, Hashtable<String,Object>> e : mValues.entrySet() ) {
			String lProc = VALUES + "/" + e.getKey() + "/";
			for( Entry<String,Object> ee : e.getValue().entrySet() ) {
				res.put(lProc + ee.getKey(), ee.getValue());
			}
		}
		
		return res;
	}
	
  @Override
	public Object setOption(String pKey, Object pValue)
	{
		// The change event fires on reference inequality, so an equal but distinct value still
		// notifies listeners.
		Object oldValue = super.setOption(pKey, pValue);
		
		if ( oldValue != pValue )
		{
			firePropertyChange(pKey, oldValue, pValue);
			}
		return oldValue;
	}

	public void update()
	{
		// A missing option falls back to an empty container, so the fields are non-null after this
		// call.
		Vector<AT_TPublicParameterGroup> lParameters = (Vector<AT_TPublicParameterGroup>) getOption(PARAMETERS);
		if ( lParameters == null )
		{
			lParameters = new Vector<AT_TPublicParameterGroup>();
		}
		mParameters = lParameters;
		
		Hashtable<String, Hashtable<String,Object>> lValues = (Hashtable<String, Hashtable<String,Object>>) getOption(VALUES);
		if ( lValues == null )
		{
			lValues = new Hashtable<String, Hashtable<String,Object>>();
		}
		mValues = lValues;
	}
	/**
	 * Stores the very field objects, not copies, so later edits through applyValue reach the
	 * stored options.
	 */
	public void launch()
	{
		setOption(PARAMETERS, mParameters);
		setOption(VALUES, mValues);
	}
	public Object applyValue(String pOptionName,
			Object pSelectedValue)
	{
		// Hack the fixed selection option name
		String lFixedName = pOptionName.substring("Values".length() + 1);
		
		int sep = lFixedName.indexOf('/');
		// A sep of 0 (empty activity ID) or -1 (no second slash) is rejected the same way.
		if ( sep > 0 )
		{
			String lProc = lFixedName.substring(0, sep);
			Hashtable<String, Object> lParams = mValues.get(lProc);
			// Only activities already in mValues accept values; an unknown activity is reported
			// and null returned, with nothing stored.
			if ( lParams != null )
			{
				lParams.put(lFixedName.substring(sep + 1), pSelectedValue);
				return pSelectedValue;
			}
			System.err.println("Invalid parameter ID: " + pOptionName);
		}
		else
		{
			System.err.println("Invalid option name: " + pOptionName);
		}
		return null;
	}
	public void applyValues(Map<String, Object> pValues)
	{
		for( Entry<String,Object> e : pValues.entrySet() ) {
			if ( e != null )
				applyValue(e.getKey(), e.getValue());
		}
	}
	
	// replaceExisting = true discards the current values instead of merging them
	public boolean loadActionList(BG_TURL pURL, boolean replaceExisting) throws Exception
	{
		// A null URL empties the model and counts as success.
		if ( pURL == null )
		{
			clear();
			return true;
		}

		Log_TProxy log_proxy = GetLogServerProxy(GetProxyProvider());
		if ( null == log_proxy )
			throw new Exception("Could not connect to the Log Server");

		// Reads the remote content into a local file first because the parser is given a File.
		File f = createTempFile(log_proxy, pURL);
		
		if ( f == null )
			throw new Exception("Could not create a temporary file");
		
		// A SAXException or any other parse failure is logged, clears the model and returns false.
		Handler h = new Handler();
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Do not resolve external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser sp = spf.newSAXParser();
			// The handler builds its own groups and values, so the fields stay untouched until
			// parsing succeeds.
			sp.parse(f, h);
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			clear();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			clear();
			return false;
		}
		finally
		{
			// Runs on success and failure alike, so the temporary copy never outlives the parse.
			f.delete();
		}

		// Gather the list of options that can potentially be deleted from the public parameters model
		List<String> removedOptions = getRemovedOptionNames(getPublicParameters(mParameters), getPublicParameters(h.getParameters()));

		TGFS_TPublicParametersModel model = getPublicParametersModel();
		// Remove specific options from the public parameters model
		if ((removedOptions != null) && (removedOptions.size() > 0)) {
			removePublicParameters(model, removedOptions);
		}
		// Available parameters
		mParameters = h.getParameters(); 
		// Preserve values of existing action ids and merge them to the new values
		mValues = mergeValues(replaceExisting ? null : mValues, h.getValues());
		
		return true;
	}
	protected String TaskName()
	{
		return "ARTPROPROCESSORTASK";
	}
	/**
	 * Picks a string subtype from the Content attribute; any other content, including null, yields
	 * the plain String type.
	 */
	private static AT_TSimpleType.Type GetStringType(String pType)
	{
		if ( "SeparationName".equals(pType) )
		{
			return AT_TSimpleType.Type.SeparationName;
		}
		if ( "LayerName".equals(pType) )
		{
			return AT_TSimpleType.Type.LayerName;
		}
		return AT_TSimpleType.Type.String;
	}
	
	/**
	 * Maps a Preference's Type and Content attributes to type info; an unrecognised type returns
	 * null, which makes the handler skip that preference.
	 */
	private AT_ITypeInfo GetTypeInfo(String pType, String pContent)
	{
		if ( "Boolean".equals(pType) )
		{
			return new AT_TSimpleType(AT_TSimpleType.Type.Boolean, false);
		}
		if ( "Enumeration".equals(pType) )
		{
			// Starts with empty value and caption vectors that ValueDescription elements fill in
			// later.
			AT_TPopupType lPopupType = new AT_TPopupType(new Vector<String>(), new Vector<String>());
			lPopupType.setSmart(true);
			return lPopupType;
		}
		if ( "List".equals(pType) )
		{
			return new AT_TListType();
		}
		if ( "URL".equals(pType) )
		{
			// The third argument is true for every content except "Location", and null content
			// also gives true.
			return new AT_TURLType(true, null, ! "Location".equals(pContent));
		}
		if ( "Unit".equals(pType) )
		{
			AT_TUnitType lUnitType = new AT_TUnitType(null);
			lUnitType.setSmart(true);
			return lUnitType;
		}
		
		if ( "String".equals(pType) )
		{
			return new AT_TSimpleType(GetStringType(pContent), true);
		}
		if ( "Double".equals(pType) )
		{
			// Radian content yields a unit type preset to RAD, so a bare number like "1.57" keeps
			// that unit in convert.
			if ( "Radian".equals(pContent) )
			{
				return new AT_TUnitType(AT_TUnitType.Unit.RAD, true);
			}

			return new AT_TSimpleType(AT_TSimpleType.Type.Double, true);
		}
		if ( "Long".equals(pType) )
		{
			// Should actually test the content type
			return new AT_TSimpleType(AT_TSimpleType.Type.Int32, true);
		}
		if ( "Float".equals(pType) )
		{
			return new AT_TSimpleType(AT_TSimpleType.Type.Float, true);
		}

		if ( "Record".equals(pType) )
		{
			return new AT_TRecordType();
		}
		return null;
	}
	/*
	 * The value is treated as a string and converted to the
	 * internal variant. This is ugly and could fail in some
	 * rare cases. A constructor on the variants that takes in a
	 * string or a stringbuffer would be good.
	 */
	private static Object convert(AT_ITypeInfo pInfo, String pValue)
	{
		// A missing text becomes the empty string rather than null.
		if ( pValue == null )
		{
			return "";
		}
		if ( pInfo instanceof AT_TSimpleType )
		{
			AT_TSimpleType lSimpleType = (AT_TSimpleType) pInfo;
			// A smart simple type keeps the raw text; otherwise the type converts the text itself.
			return lSimpleType.isSmart()
				? pValue
				: lSimpleType.convert(pValue);
		}
		if ( pInfo instanceof AT_TPopupType )
		{
			return pValue;
		}
		if ( pInfo instanceof AT_TURLType )
		{
			AT_TURLType lUrlType = (AT_TURLType)pInfo;
			// The smart variant stores the UTF-8 decoded text; the other builds a URL object and
			// yields null if that fails.
			if ( lUrlType.isSmart() )
			{
				try
				{
					return URLDecoder.decode(pValue, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				return pValue;
			}
			try
			{
			  return new BG_TURL(pValue);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		if ( pInfo instanceof AT_TUnitType )
		{
			AT_TUnitType lUnit = (AT_TUnitType) pInfo;
			// Group 1 takes a signed number with optional dot or comma decimals and group 2 the
			// rest; e.g. "12.5 mm" gives "12.5" and "mm".
			String lPattern = "([+\\-]?\\d+(?:[.,]\\d*)?)\\s*(.+)?";
			Pattern lRegExp = Pattern.compile(lPattern);
			Matcher lMatcher = lRegExp.matcher(pValue);
			// find is used rather than matches, so text before the number is skipped; text with no
			// digits falls through to the final null.
			if ( lMatcher.find() )
			{
				String value = lMatcher.group(2);
				if ( value != null )
				{
					if ( "inch".equalsIgnoreCase(value) )
						value = "in";
					// Sets the unit on the shared type info object, so the parsed unit stays
					// attached to that parameter's type.
					lUnit.setUnit(AT_TUnitType.Unit.findByShortName(value));
				}
				// A value without a unit suffix is accepted only when the type already carries a
				// unit, as with the Radian case.
				if ( lUnit.getUnit() == null )
				{
					System.err.println("Illegal value for unit type:");
					System.err.println("Value = " + pValue);
					System.err.println("Unit = " + lUnit);
					return null;
				}
				value = lMatcher.group(1);
				if ( value == null || value.length() == 0 )
					return 0.0;
				if ( lUnit.isSmart() )
					return value;
				// A non-smart unit type yields a Double, e.g. "12.5 mm" gives 12.5 with the unit
				// mm recorded on the type.
				return Double.parseDouble(value);
			}
		}
		// List and record types also reach this point, so their text converts to null.
		return null;
	}
	
	
	
	/**
	 * Turns the parsed document into parameter groups and values while tracking nesting of
	 * Preference elements on a stack; getParameters and getValues give the results after parsing
	 * ends.
	 */
	private class Handler extends DefaultHandler
	{
		// list of parameter groups
		private Vector<AT_TPublicParameterGroup> mParameterGroups = new Vector<AT_TPublicParameterGroup>();
		// list of param values: actionId, param Key, param value
		private Hashtable<String, Hashtable<String, Object>> mValues = new Hashtable<String, Hashtable<String, Object>>();
		// group for action ID
		private AT_TPublicParameterGroup mGroup;
		// current action ID
		private String mActivityID = null;

		/**
		 * Collects element text; it is cleared at every start and end tag, so it only ever holds
		 * text since the last tag.
		 */
		private StringBuilder mStringBuilder = new StringBuilder();
		/**
		 * Each processed Preference is pushed at its start tag and popped at its end tag, so the
		 * top is always the innermost open one.
		 */
		private Stack<Parameter> mParameterStack = new Stack<Parameter>();
		public Vector<AT_TPublicParameterGroup> getParameters()
		{
			return mParameterGroups;
		}
		public Hashtable<String, Hashtable<String, Object>> getValues()
		{
			return mValues;
		}
		public void startElement(
			String pUri,
			String pLocalName,
			String pQName,
			Attributes pAttributes
			) throws SAXException
		{
			mStringBuilder.setLength(0);
			// Each activity opens a new group and value table; later Preference elements attach to
			// these until the next activity starts.
			if ( "aws.activity".equals(pQName) )
			{
				mActivityID = pAttributes.getValue("UniqueID");
				if ( mActivityID == null )
				{
					throw new SAXException("<aws.activity> missing unique ID attribute");
				}
				String lName = pAttributes.getValue("Name");
				String lLabel = pAttributes.getValue("Label");
				// Appends the label in parentheses, e.g. Name "Trap" with Label "Pass 2" gives the
				// group name "Trap (Pass 2)".
				if ( null != lLabel )
					lName += " (" + lLabel + ")";
				// Create a new parameter group for this action list item, add it to the groups list
				mGroup = new AT_TPublicParameterGroup(lName);
				mParameterGroups.add(mGroup);
				// Create a hashtable for parameter values (key -> value)
				mValues.put(mActivityID, new Hashtable<String,Object>());
			} 
			else if ( "Preference".equals(pQName) )
			{
				// Top-level preferences count only when marked public; anything nested inside a
				// processed preference is taken regardless of its flag.
				if ( "True".equals(pAttributes.getValue("Public"))
				|| !mParameterStack.empty() )
				{
					AT_ITypeInfo lInfo = GetTypeInfo(
						pAttributes.getValue("Type"),
						pAttributes.getValue("Content")
						);
					
					if ( lInfo != null )
					{
						Parameter lParameter = new Parameter();
						
						lParameter.key = pAttributes.getValue("Key");

						// Don't use the same path than the dialog, so that
						// we do not change/overwrite the last values set in the dialog
						AT_TPublicParameter lTPublicParameter = new AT_TPublicParameter(
							VALUES + "/" + mActivityID + "/" + lParameter.key,	// actual key  (activity/param key)
							pAttributes.getValue("Name"));	// decorative name
						lTPublicParameter.setUserDisplayName(
							pAttributes.getValue("LocalizedName")
						);
						Vector<AT_ITypeInfo> lTypeInfos = new Vector<AT_ITypeInfo>();
						lTypeInfos.add(lInfo);
						lTPublicParameter.setTypeInfos(lTypeInfos);

						lParameter.attributes = lTPublicParameter;
						lParameter.type = lInfo;
						
						mParameterStack.push(lParameter);
					}
					else
					{
						// A nested placeholder keeps the enclosing parameter's end tag paired
						if ( !mParameterStack.empty() )
						{
							mParameterStack.push(new Parameter());
						}
						System.out.println(
							"Unsupported parameter type = "
							+ pAttributes.getValue("Type")
							);						
					}
				}
			} 
			else if ( "ValueDescription".equals(pQName) )
			{
				if ( !mParameterStack.empty() )
				{
					Parameter lParameter = mParameterStack.peek();
					if ( lParameter.type instanceof AT_TPopupType )
					{
						AT_TPopupType lPopupType = (AT_TPopupType)lParameter.type;
						// Popup keys come from the start tag and captions from the end tag, so
						// both vectors grow in step.
						lPopupType.getValues().add(pAttributes.getValue("Key"));
					}
				}
			}
		}

		public void endElement(
			String pUri,
			String pLocalName, String pQName
			) throws SAXException
		{
			if ( "aws.activity".equals(pQName) )
			{
				// An activity that collected no values is dropped with its group, so groups
				// without editable parameters never appear.
				if ( null != mActivityID && mValues.get(mActivityID).isEmpty() ) {
					// No params declared
					mValues.remove(mActivityID);
					mParameterGroups.remove(mGroup);
				}
				mGroup = null;
			}
			else if ( "Preference".equals(pQName) )
			{
				// A placeholder has a null type, so it skips this branch and is popped in the else
				// below.
				if ( !mParameterStack.empty() && mParameterStack.peek().type != null )
				{
					Parameter lParameter = mParameterStack.pop();

					// Preferences without a Value child convert the text that followed their last
					// child tag.
					if ( lParameter.value == null )
					{
						lParameter.value = convert(
							lParameter.type, 
							mStringBuilder.toString()
							);
					}
					
					if ( mParameterStack.empty() )
					{
						// A top-level record is flattened: each of its entries becomes its own
						// value and editor in the current group.
						if ( lParameter.type instanceof AT_TRecordType )
						{
							AT_TRecordType lRecord = (AT_TRecordType)lParameter.type;
							for( Parameter lEntry : lRecord.GetParameters() )
							{
								mValues.get(mActivityID).put(lEntry.key, lEntry.value);
								mGroup.getChildren().add(lEntry.attributes);
							}						
						}
						else if ( lParameter.value != null )
						{
							// Add parameter value to the current activity ID values
							mValues.get(mActivityID).put(lParameter.key, lParameter.value);
							// Add parameter attributes (editor) to the current activity ID params (without key!)
							mGroup.getChildren().add(lParameter.attributes);
						}
					}
					else
					{
						Parameter lTopParameter = mParameterStack.peek();
						// A nested parameter is added to its parent list or record; under any
						// other parent type it is dropped.
						if ( lTopParameter.type instanceof AT_TListType )
						{
							AT_TListType lList = (AT_TListType)lTopParameter.type;
							Vector<Object> lValues = (Vector)lTopParameter.value;
							if ( lValues == null )
							{
								// The list's Vector is created on its first item, so an empty list
								// keeps a null value.
								lTopParameter.value = lValues = new Vector<Object>();
							}
							if ( lParameter.type instanceof AT_TRecordType )
							{
								List<Parameter> lEntries = ((AT_TRecordType)lParameter.type).GetParameters();
								// Each record item becomes a Hashtable keyed by entry key, and the
								// item info is built from the entries' keys, display names and
								// types.
								Vector<String> lKeys = new Vector<String>(lEntries.size());
								Vector<String> lNames = new Vector<String>(lEntries.size());
								Vector<AT_ITypeInfo> lInfos = new Vector<AT_ITypeInfo>(lEntries.size());
								
								Hashtable<String, Object> lValue = new Hashtable<String,Object>(lEntries.size());
								
								for( Parameter lEntry : lEntries )
								{
									lInfos.add(lEntry.type);
									lKeys.add(lEntry.key);
									String name = lEntry.attributes.getUserDisplayName();
									// Falls back to the display name when no user display name is
									// set, and to the empty string when both are missing.
									if ( name == null || name.length() == 0 )
										name = lEntry.attributes.getDisplayName();
									lNames.add(name != null
										? name
										: ""
										);
									lValue.put(lEntry.key, lEntry.value);
								}
								// Item info is reset for every item, so the last item's layout is
								// what the list keeps.
								lList.setItemInfo(lKeys, lNames, lInfos);
								lValues.addElement(lValue);
							}
							else
							{	
								lList.setItemInfo(lParameter.type);
								Object lInfo = lParameter.value;

								if ( lInfo != null )
									lValues.addElement(lInfo);
							}
						}
						else if ( lTopParameter.type instanceof AT_TRecordType )
						{
							AT_TRecordType lRecord = (AT_TRecordType)lTopParameter.type;
							lRecord.AddParameter(lParameter);
						}
					}
				}
				else if ( !mParameterStack.empty() )
				{
					// Placeholder of an unsupported nested type
					mParameterStack.pop();
				}
			}
			else if ( "ValueDescription".equals(pQName) )
			{
				if ( !mParameterStack.empty() )
				{
					Parameter lParameter = mParameterStack.peek();
					if ( lParameter.type instanceof AT_TPopupType )
					{
						AT_TPopupType lPopupType = (AT_TPopupType)lParameter.type;
						lPopupType.getCaptions().add(
								mStringBuilder != null
								? mStringBuilder.toString().trim()
								: ""
								);
					}
				}
			}
			else if ( "Value".equals(pQName) )
			{
				if ( !mParameterStack.empty() )
				{
					Parameter lParameter = mParameterStack.peek();
					// Sets the value of the innermost open preference, which its end tag then
					// keeps instead of converting again.
					lParameter.value = convert(
						lParameter.type,
						mStringBuilder.toString()
						);
				}
			}
			mStringBuilder.setLength(0);
		}

		public void characters(
			char[] pCharacters,
			int pStart, int pLength
			) throws SAXException
		{
			// SAX may deliver one text node in several pieces, so chunks are appended until the
			// next tag.
			mStringBuilder.append(pCharacters, pStart, pLength);
		}
	}
	/**
	 * Yields null instead of throwing, so loadActionList can report the missing connection itself.
	 */
	private static Log_TProxy GetLogServerProxy(PL_TProxyProvider pProvider)
	{
		try
		{
			return (Log_TProxy)pProvider.getResource(Log_TProxy.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Copies the URL content into a temporary file and returns it; errors are printed, and null is
	 * returned only when the file could not be created.
	 */
	private File createTempFile(Log_TProxy log_proxy, BG_TURL pURL)
	{
		int total_size = 0;
		File f = null;
		FileOutputStream fs = null;
		try
		{
			f = File.createTempFile("plt", ".aal");
			f.deleteOnExit();
			
			fs = new FileOutputStream(f);
			int offset = 0;
			
			total_size = log_proxy.SizeUrl(pURL);
			while (total_size > 0)
			{
				// Reads at most 8192 bytes per block with an inclusive end offset; e.g. 20000
				// bytes give blocks 0 to 8191, 8192 to 16383 and 16384 to 19999.
				int length = Math.min(total_size, 8192);
				
				BG_TDataBlock buf = log_proxy.ReadBlockUrl(pURL, offset, offset + length - 1);
				
				// Writes the byte count the block reports, not the requested length.
				fs.write(buf.GetData(), 0, buf.GetSize());
				total_size -= length;
				offset += length;
			}

			fs.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		    if (null != fs)
		    {
		    	try
				{
					fs.close();
				}
		    	catch (IOException e)
				{
		    		e.printStackTrace();
				}
		    }
		    // The URL is closed only when a file exists, since the size and block reads run only
		    // after it is created.
		    if (null != f)
		    {
		    	try
				{
					log_proxy.CloseUrl(pURL);
				}
		    	catch (Exception e)
				{
		    		e.printStackTrace();
				}
		    }
		}		
		
		return f;
	}	

	/**
	 * Removes the entry at one index from four parallel lists, keeping names, display names, type
	 * infos and restricted values aligned; an absent name changes nothing.
	 */
	private static void removeOptionName (AT_TPublicParameter parameter, String optionName) {
		int index = parameter.getOptionNames().indexOf(optionName);
		if (index < 0) {
			return;
		}
		List<String> optionNames = parameter.getOptionNames();
		optionNames.remove(index);
		parameter.getDisplayNames().remove(index);
		parameter.getTypeInfos().remove(index);
		parameter.getRestrictedValues().remove(index);
	}

	private static void removePublicParameters( TGFS_TPublicParametersModel publicParamsModel, 
			List<String> optionNames) {
		// Either remove parameter or value selection for the Artpro processor, based on whether multiple instances of the processor are used in a single action list 
		for (String optionName : optionNames) {
			// Option names the model no longer knows are skipped.
			AT_TPublicParameter param = publicParamsModel.getPublicParameter(optionName);
			if (param == null) {
				continue;
			}
			String actionListName = param.getUserDisplayName();
			if (actionListName == null || actionListName.length() == 0)
				actionListName = param.getDisplayName();
			// There are multiple instances of processor for the preset
			// Remove value for a specific call from the parameter options
			if (param.getOptionNames().size() > 1) {
				removeOptionName(param, optionName);
				// If no preset value is left - remove the parameter
				if (param.getOptionNames().isEmpty()) {
					publicParamsModel.setPublicParameter(optionName, null);
					System.out.println("Refresh ArtPro Action List: removed public parameter preset = " + actionListName);
				}
				else {
					System.out.println("Refresh ArtPro Action List: removed public parameter \""+optionName+"\" from preset = " + actionListName);
				}
			}
			else {
				// Only one instance of this parameter is left - remove the parameter entirely 
				publicParamsModel.setPublicParameter(optionName, null);
				System.out.println("Refresh ArtPro Action List: removed public parameter = " + actionListName);
			}
		}
	}

	/**
	 * Returns the new table with earlier non-null values copied over for activities and keys
	 * present in both; e.g. old {A:{w:5}} and new {A:{w:1,h:2}} give {A:{w:5,h:2}}.
	 */
	private static Hashtable<String,Hashtable<String,Object>> mergeValues(Hashtable<String,Hashtable<String, Object>> oldActionValues, Hashtable<String, Hashtable<String, Object>> newActionValues) {
		if ((oldActionValues != null) && (newActionValues != null)) {
			Set<Entry<String,Hashtable<String,Object>>> actions = newActionValues.entrySet();
			for (Entry<String,Hashtable<String,Object>> newActionEntry : actions) {
				Hashtable<String,Object> newParams = newActionEntry.getValue();
				Hashtable<String,Object> oldParams = oldActionValues.get(newActionEntry.getKey());
				if (oldParams == null) {
					System.out.println("Refresh ArtPro Action List: new action, unique ID = " + newActionEntry.getKey());
					continue;
				}
				for (Entry<String,Object> newParamEntry : newParams.entrySet()) {
					Object oldParamValue = oldParams.get(newParamEntry.getKey());
					if (oldParamValue != null) {
						// Preserve old value
						newParams.put(newParamEntry.getKey(), oldParamValue);
					}
				}
			}
			// Activities present only in the old table are logged; they are already absent from
			// the returned table.
			Set<String> oldActions = new HashSet<String>(oldActionValues.keySet());
			oldActions.removeAll(newActionValues.keySet());
			for (String oldActionId : oldActions) {
				System.out.println("Refresh ArtPro Action List: removed action, unique ID = " + oldActionId);
				// Here we should also clean up references to other artifacts across the model
				// However, currently there are no objects in this Options model that reference ArtPro values 
			}
		}
		return newActionValues;
	}

	/**
	 * Flattens the children of every group into one list, skipping null groups.
	 */
	private static List<AT_TPublicParameter> getPublicParameters(List<AT_TPublicParameterGroup> groups) {
		List<AT_TPublicParameter> params = new ArrayList<AT_TPublicParameter>(); 
		for (AT_TPublicParameterGroup group : groups) {
			if (group == null) {
				continue;
			}
			params.addAll(group.getChildren());
		}
		return params;
	}

	/**
	 * Lists option names of the current parameters that no new parameter has; e.g. current
	 * [Values/A/w, Values/B/h] and new [Values/A/w] give [Values/B/h].
	 */
	private List<String> getRemovedOptionNames(List<AT_TPublicParameter> currentParams, List<AT_TPublicParameter> newParams) {
		List<String> currentOptionNames = new ArrayList<String>();
		List<String> newOptionNames = new ArrayList<String>();
		
		for (AT_TPublicParameter p : currentParams) {
			currentOptionNames.addAll(p.getOptionNames());
		}
		for (AT_TPublicParameter p : newParams) {
			newOptionNames.addAll(p.getOptionNames());
		}
		currentOptionNames.removeAll(newOptionNames);
		return currentOptionNames;
	}

  /**
   * Mutable parse state for one Preference: key, converted value, editor description and type; a
   * placeholder leaves every field null.
   */
  private class Parameter
	{
		public String key = null;
		public Object value = null;
		public AT_TPublicParameter attributes = null;
		public AT_ITypeInfo type = null;	
	}

  /**
   * Type info used only during parsing to collect the parameters nested inside a Record
   * preference, in document order.
   */
  private class AT_TRecordType implements AT_ITypeInfo
	{
		private ArrayList<Parameter> mParameters = new ArrayList<Parameter>();
		
		AT_TRecordType()
		{
		}
		ArrayList<Parameter> GetParameters()
		{
			return mParameters;
		}
		void AddParameter(Parameter pValue)
		{
			mParameters.add(pValue);
		}
		public String getName()
		{
			return null;
		}
	}
}
