package com.dorviza.server.map.panel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Keeps mapping parameters, repeating contents and input files as list options. Each change builds
 * a new Vector and stores it with setOption, because the getters hand out unmodifiable views.
 */
@SuppressWarnings( {"serial", "unchecked"} )
public class M_TMapperTaskOptionsModel
extends TGF_TDefaultOptionsModel
{
	public M_TMapperTaskOptionsModel()
	{
		setAllowPublicParameters(true);
	}

	/**
	 * Adds a parameter to the model.
	 * If the name already exists, a unique name is generated.
	 *
	 * @param inParameter The Hashtable describing the parameter.
	 * @param inReplaceIfExists Replace the parameter if it already exists.
	 *
	 * @post A parameter is inserted into the list.
	 */
	public void addParameter(Hashtable<String, Object> inParameter, boolean inReplaceIfExists)
	{
		// The stored list is unmodifiable, so it is copied before changing.
		List<Hashtable<String, Object>> xOldParameterList = getMappingParameters();
		List<Hashtable<String, Object>> xParameterList = new Vector<Hashtable<String, Object>>(xOldParameterList);
		// A duplicate is detected by internal name, not by display name.
		Hashtable<String, Object> xExistingParameter = getMappingParameter((String) inParameter.get(M_TMapperTaskParameters.MAPPING_PARAMETER_NAME));

		if ( xExistingParameter != null )
		{
			if ( inReplaceIfExists )
			{
				xParameterList.remove(xExistingParameter);
			}
			else
			{
				// Generate a new unique name for the parameter
				String xDisplayName = (String) xExistingParameter.get(M_TMapperTaskParameters.MAPPING_PARAMETER_DISPLAY_NAME);
				// The new display name starts from the existing parameter's display name, e.g.
				// with "Price" and "Price 2" present the result is "Price 3".
				xDisplayName = getUniqueMappingParameterDisplayName(getMappingParameters(), xDisplayName);

				// The internal name is always rebuilt as the encoded display name, so the two stay
				// consistent.
				inParameter.put(M_TMapperTaskParameters.MAPPING_PARAMETER_NAME, M_TMappingParameterUtils.encode(xDisplayName));
				inParameter.put(M_TMapperTaskParameters.MAPPING_PARAMETER_DISPLAY_NAME, xDisplayName);
			}
		}

		xParameterList.add(inParameter);
		// Replaces the whole list option in one step.
		setOption(M_TMapperTaskParameters.MAPPING_PARAMETERS, xParameterList);
	}

	/**
	 * Limits the parameters to be added to the ones that correspond to an existent input file.
	 * If the name already exists, an incremental is added to the name.
	 *
	 * @param inParameterList Hashtables array of parameters
	 * @param inReplaceIfExists Replace the parameter if it already exists.
	 *
	 * @post All parameters from the list are inserted.
	 */
	public void addParameters(List<Hashtable<String, Object>> inParameterList, boolean inReplaceIfExists)
	{
		List<Hashtable<String, Object>> xOldParameterList = getMappingParameters();
		List<Hashtable<String, Object>> xParameterList = new Vector<Hashtable<String, Object>>(xOldParameterList);

		for ( Hashtable<String, Object> xCurParameter: inParameterList )
		{
			Integer xInputFileNumber =
				(Integer) xCurParameter.get(M_TMapperTaskParameters.MAPPING_PARAMETER_INPUT_FILE_NUMBER);

			// Check if input file exists.
			if ( getInputFile(xInputFileNumber) == null )
				continue;

			Hashtable<String, Object> xExistingParameter =
				getMappingParameter((String) xCurParameter.get(M_TMapperTaskParameters.MAPPING_PARAMETER_NAME));

			if ( xExistingParameter != null )
			{
				if ( inReplaceIfExists )
				{
					// List.remove uses Hashtable equality, so the first entry with equal contents
					// is removed.
					xParameterList.remove(xExistingParameter);
				}
				else
				{
					// Generate a new unique name for the parameter
					String xDisplayName = (String) xExistingParameter.get(M_TMapperTaskParameters.MAPPING_PARAMETER_DISPLAY_NAME);
					// Uniqueness is checked against the list stored in the model, which does not
					// yet hold parameters added earlier in this loop.
					xDisplayName = getUniqueMappingParameterDisplayName(getMappingParameters(), xDisplayName);

					xCurParameter.put(M_TMapperTaskParameters.MAPPING_PARAMETER_NAME, M_TMappingParameterUtils.encode(xDisplayName));
					xCurParameter.put(M_TMapperTaskParameters.MAPPING_PARAMETER_DISPLAY_NAME, xDisplayName);
				}
			}

			xParameterList.add(xCurParameter);

		}
		setOption(M_TMapperTaskParameters.MAPPING_PARAMETERS, xParameterList);
	}

	/**
	 * Replace the parameter being modified.
	 *
	 * @param inOldParameter Orginal parameter
	 * @param inNewParameter Edited parameter
	 *
	 * @post The inOldParameter is replaced with inNewParameter.
	 */
	public void replaceParameter(Hashtable<String, Object> inOldParameter, Hashtable<String, Object> inNewParameter)
	{
		List<Hashtable<String, Object>> xOldParameterList = getMappingParameters();
		List<Hashtable<String, Object>> xParameterList = new Vector<Hashtable<String, Object>>(xOldParameterList);

		// inOldParameter must be in the list; an index of -1 makes set throw
		// IndexOutOfBoundsException.
		xParameterList.set(getIndexOfMappingParameter(inOldParameter), inNewParameter);

		setOption(M_TMapperTaskParameters.MAPPING_PARAMETERS, xParameterList);
	}

	/**
	 * Removes the parameters.
	 *
	 * @param inParameterList Hashtables array of parameters
	 *
	 * @post All parameters from the list are removed.
	 */
	public void removeParameters(List<Hashtable<String, Object>> inParameterList)
	{
		List<Hashtable<String, Object>> xOldParameterList = getMappingParameters();
		List<Hashtable<String, Object>> xParameterList = new Vector<Hashtable<String, Object>>(xOldParameterList);

		for ( Hashtable<String, Object> xParameter: inParameterList)
		{
			// Removes only the first entry equal to each given Hashtable; entries not present are
			// ignored.
			xParameterList.remove(xParameter);

		}
		setOption(M_TMapperTaskParameters.MAPPING_PARAMETERS, xParameterList);
	}

	/**
	 * Adds the repeating content to the model.
	 *
	 * @param inRepeatingContent Hashtable of the data set to be added
	 *
	 * @post A repeating content is inserted into the list.
	 */
	public void addRepeatingContent(Hashtable<String, Object> inRepeatingContent)
	{
		List<Hashtable<String, Object>> xOldRepeatingContentList = getRepeatingContentList();
		List<Hashtable<String, Object>> xRepeatingContentList = new Vector<Hashtable<String, Object>>(xOldRepeatingContentList);

		xRepeatingContentList.add(inRepeatingContent);

		setOption(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT, xRepeatingContentList);
	}

	/**
	 * Replace the repeating content being modified.
	 *
	 * @param inOldRepeatingContent Orginal repeating content
	 * @param inNewRepeatingContent Edited repeating content
	 *
	 * @post The inOldRepeatingContent is replaced with inNewRepeatingContent.
	 */
	public void replaceRepeatingContent(Hashtable<String, Object> inOldRepeatingContent, Hashtable<String, Object> inNewRepeatingContent)
	{
		List<Hashtable<String, Object>> xOldRepeatingContentList = getRepeatingContentList();
		List<Hashtable<String, Object>> xRepeatingContentList = new Vector<Hashtable<String, Object>>(xOldRepeatingContentList);

		int xIndex = getIndexOfRepeatingContent(inOldRepeatingContent);
		// Unlike replaceParameter, an unknown old entry leaves the model unchanged.
		if ( xIndex < 0 )
			return;

		xRepeatingContentList.set(xIndex, inNewRepeatingContent);

		setOption(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT, xRepeatingContentList);
	}

	/**
	 * Removes the repeating content.
	 *
	 * @param inRepeatingContent Hashtable of the data set to be removed
	 *
	 * @post The repeating content is removed from the list.
	 */
	public void removeRepeatingContent(Hashtable<String, Object> inRepeatingContent)
	{
		List<Hashtable<String, Object>> xOldRepeatingContentList = getRepeatingContentList();
		List<Hashtable<String, Object>> xRepeatingContentList = new Vector<Hashtable<String, Object>>(xOldRepeatingContentList);

		xRepeatingContentList.remove(inRepeatingContent);

		setOption(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT, xRepeatingContentList);
	}

	/**
	 * Removes the repeating contents.
	 *
	 * @param inRepeatingContentList Hashtables list of repeating contents
	 *
	 * @post The repeating contents are removed.
	 */
	public void removeRepeatingContents(List<Hashtable<String, Object>> inRepeatingContentList)
	{
		List<Hashtable<String, Object>> xOldRepeatingContentList = getRepeatingContentList();
		List<Hashtable<String, Object>> xRepeatingContentList = new Vector<Hashtable<String, Object>>(xOldRepeatingContentList);

		for ( Hashtable<String, Object> xRepeatingContent: inRepeatingContentList)
		{
			xRepeatingContentList.remove(xRepeatingContent);

		}
		setOption(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT, xRepeatingContentList);
	}

	/**
	 * Gets the mapping parameters.
	 *
	 * @return The mapping parameters stored in the model.
	 */
	public List<Hashtable<String, Object>> getMappingParameters()
	{
		// An absent option is replaced by an empty Vector, so this getter never returns null. As a
		// side effect, reading stores the option.
		if ( getOption(M_TMapperTaskParameters.MAPPING_PARAMETERS) == null )
		{
			setOption(M_TMapperTaskParameters.MAPPING_PARAMETERS, new Vector<Hashtable<String,Object>>());
		}
		// Read-only view; changes must go through the add, replace and remove methods.
		return Collections.unmodifiableList
			((Vector<Hashtable<String, Object>>) getOption(M_TMapperTaskParameters.MAPPING_PARAMETERS));
	}

	/**
	 * Gets the mapping parameters belonging to a single input file.
	 *
	 * @param inFileNumber Input file number
	 *
	 * @return The mapping parameters stored in the model.
	 */
	public List<Hashtable<String, Object>> getMappingParametersForInputFile(Integer inFileNumber)
	{
		List<Hashtable<String, Object>> xMappingParameterListForInputFile = new Vector<Hashtable<String, Object>>();

		for ( Hashtable<String, Object> xCurParameter: getMappingParameters())
		{
			// inFileNumber must be non-null. Parameters without a file number never match.
			if ( inFileNumber.equals((Integer)xCurParameter.get(M_TMapperTaskParameters.MAPPING_PARAMETER_INPUT_FILE_NUMBER)) )
			{
				xMappingParameterListForInputFile.add(xCurParameter);
			}
		}

		return Collections.unmodifiableList(xMappingParameterListForInputFile);
	}

	/**
	 * Gets the mapping parameters belonging to a single repeating content.
	 *
	 * @param inRepeatingContentNumber Repeating content number
	 *
	 * @return The mapping parameters associated with the given repeating content.
	 */
	public List<Hashtable<String, Object>> getMappingParametersForRepeatingContent(Integer inRepeatingContentNumber)
	{
		List<Hashtable<String, Object>> xMappingParameterListForContent = new Vector<Hashtable<String, Object>>();

		for ( Hashtable<String, Object> xCurParameter: getMappingParameters())
		{
			// inRepeatingContentNumber must be non-null. Parameters without a repeating content
			// number never match.
			if ( inRepeatingContentNumber.equals((Integer)xCurParameter.get(M_TMapperTaskParameters.MAPPING_PARAMETER_REPEATING_CONTENT_NUMBER)) )
			{
				xMappingParameterListForContent.add(xCurParameter);
			}
		}

		return Collections.unmodifiableList(xMappingParameterListForContent);
	}

	/**
	 * Gets the mapping parameter with the given name from a list of parameters.
	 *
	 * @param inParameterList Hashtables list of parameters
	 * @param inName Name of the parameter
	 *
	 * @return The mapping parameter associated with the given name.
	 */
	public Hashtable<String, Object> getMappingParameter(List<Hashtable<String, Object>> inParameterList, String inName)
	{
		Hashtable<String, Object> xExistingParameter = null;

		for ( Hashtable<String, Object> xCurParameter: inParameterList )
		{
			// inName is compared with the stored, encoded internal name. Every parameter must have
			// a name or this throws NullPointerException.
			if ( xCurParameter.get(M_TMapperTaskParameters.MAPPING_PARAMETER_NAME).equals(inName) )
			{
				xExistingParameter = xCurParameter;
				break;
			}
		}

		return xExistingParameter;
	}

	/**
	 * Gets the mapping parameter with the given name.
	 *
	 * @param inName Name of the parameter
	 *
	 * @return The mapping parameter associated with the given name.
	 */
	public Hashtable<String, Object> getMappingParameter(final String inName)
	{
		return getMappingParameter(getMappingParameters(), inName);
	}

	/**
	 * Gets the index for the specified parameter.
	 *
	 * @param inParameter The Hashtable describing the Parameter
	 *
	 * @return Index of the Parameter in the list.
	 */
	public int getIndexOfMappingParameter(Hashtable<String, Object> inParameter)
	{
		int xIndex = -1;
		List<Hashtable<String, Object>> xParameterList = getMappingParameters();
		if ( !xParameterList.isEmpty() )
		{
			xIndex = xParameterList.indexOf(inParameter);
		}
		return xIndex;
	}

	/**
	 * Gets the repeating contents list.
	 *
	 * @return The repeating contents stored in the model.
	 */
	public List<Hashtable<String, Object>> getRepeatingContentList()
	{
		if ( getOption(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT) == null )
		{
			setOption(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT, new Vector<Hashtable<String,Object>>());
		}
		return Collections.unmodifiableList
			((Vector<Hashtable<String, Object>>) getOption(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT));
	}

	/**
	 * Gets the repeating contents list for an input file.
	 *
	 * @param inFileNumber Input file number
	 *
	 * @return The repeating contents associated with the given file number.
	 */
	public List<Hashtable<String, Object>> getRepeatingContentListForInputFile(Integer inFileNumber)
	{
		List<Hashtable<String, Object>> xRepeatingContentListForInputFile = new Vector<Hashtable<String, Object>>();

		for ( Hashtable<String, Object> xCurRepeatingContent: getRepeatingContentList())
		{
			if ( inFileNumber.equals((Integer) xCurRepeatingContent.get(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT_INPUT_FILE_NUMBER)) )
			{
				xRepeatingContentListForInputFile.add(xCurRepeatingContent);
			}
		}

		return Collections.unmodifiableList(xRepeatingContentListForInputFile);
	}

	/**
	 * Gets the repeating content from the list identified by inNumber.
	 *
	 * @param inNumber Identifier of the repeating content
	 *
	 * @return The repeating content associated with the given inNumber.
	 */
	public Hashtable<String, Object> getRepeatingContent(Integer inNumber)
	{
		Hashtable<String, Object> xRepeatingContent = null;

		for ( Hashtable<String, Object> xCurRepeatingContent: getRepeatingContentList())
		{
			// Every repeating content must have a number. The first match wins.
			if ( ((Integer) xCurRepeatingContent.get(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT_NUMBER)).equals(inNumber) )
			{
				xRepeatingContent = xCurRepeatingContent;
				break;
			}
		}

		return xRepeatingContent;
	}

	/**
	 * Get the repeating content input file. Wrapper for getInputFile(Integer)
	 *
	 * @param inRepeatingContent Hashtable of the repeating content
	 *
	 * @return The input file associated with the given repeating content.
	 */
	public Hashtable<String, Object> getRepeatingContentInputFile(Hashtable<String, Object> inRepeatingContent)
	{
		Integer xInputFileNumber = (Integer) inRepeatingContent.get(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT_INPUT_FILE_NUMBER);
		return getInputFile(xInputFileNumber);
	}

	/**
	 * Get the repeating content input file type.
	 *
	 * @param inRepeatingContent Hashtable of the repeating content
	 *
	 * @return The type of the input file from the repeating content.
	 */
	public String getRepeatingContentInputFileType(Hashtable<String, Object> inRepeatingContent)
	{
		Integer xInputFileNumber = (Integer) inRepeatingContent.get(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT_INPUT_FILE_NUMBER);
		return getInputFileType(xInputFileNumber);
	}

	/**
	 * Get the XPath query of the repeating content.
	 *
	 * @param inRepeatingContent Hashtable of the repeating content
	 *
	 * @return The XPath query associated with the given repeating content.
	 */
	public String getRepeatingContentXPathQuery(Hashtable<String, Object> inRepeatingContent)
	{
		String xQuery = (String) inRepeatingContent.get(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT_XPATH_QUERY);
		Integer xParentNumber =
			(Integer) inRepeatingContent.get(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT_REPEATING_CONTENT_NUMBER);

		// A content without a parent number is a top-level content, and its query is used as is.
		if (xParentNumber == null)
		{
			return xQuery;
		}

		Hashtable<String, Object> xParentContent = getRepeatingContent(xParentNumber);
		// If the parent number points to no existing content, the parent is ignored.
		if (xParentContent == null)
		{
			return xQuery;
		}

		// The parent chain is prefixed recursively, e.g. parent "/root/item" and own query "name"
		// give "/root/item/name". The chain must not loop back on itself, or the recursion never
		// ends.
		return getRepeatingContentXPathQuery(xParentContent) + "/" + xQuery;
	}

	/**
	 * Gets index of specified repeating content.
	 *
	 * @param inRepeatingContent Hashtable of the repeating content
	 *
	 * @return Index int.
	 */
	public int getIndexOfRepeatingContent(Hashtable<String, Object> inRepeatingContent)
	{
		int xIndex = -1;
		List<Hashtable<String, Object>> xRepeatingContentList = getRepeatingContentList();
		if ( !xRepeatingContentList.isEmpty() )
		{
			xIndex = xRepeatingContentList.indexOf(inRepeatingContent);
		}
		return xIndex;
	}

	/**
	 * Gets the next repeating content number available.
	 *
	 * @return Next repeating content number.
	 */
	public Integer getNextRepeatingContentNumber()
	{
		List<Hashtable<String, Object>> xOldRepeatingContentList = getRepeatingContentList();
		// The empty case is handled here because getNextAvailableNumber needs at least one
		// element.
		if ( xOldRepeatingContentList.isEmpty() )
		{
			return (Integer) 1;
		}
		Integer[] xRepeatingContentNumbers = new Integer[xOldRepeatingContentList.size()];
		for ( int i = 0; i < xOldRepeatingContentList.size(); i++ )
		{
			xRepeatingContentNumbers[i] = (Integer) xOldRepeatingContentList.get(i).get(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT_NUMBER);
		}
		return getNextAvailableNumber(xRepeatingContentNumbers);
	}

	/**
	 * Gets the input files list.
	 *
	 * @return The input files stored in the model.
	 */
	public List<Hashtable<String, Object>> getInputFiles()
	{
		if ( getOption(M_TMapperTaskParameters.MAPPING_INPUT_FILES) == null )
		{
			setOption(M_TMapperTaskParameters.MAPPING_INPUT_FILES, new Vector<Hashtable<String,Object>>());
		}
		return Collections.unmodifiableList
			((Vector<Hashtable<String, Object>>) getOption(M_TMapperTaskParameters.MAPPING_INPUT_FILES));
	}

	/**
	 * Gets the input file identified by inFileNumber.
	 *
	 * @param inFileNumber Identifier of the input file
	 *
	 * @return The input file associated with the inFileNumber.
	 */
	public Hashtable<String, Object> getInputFile(Integer inFileNumber)
	{
		Hashtable<String, Object> xInputFile = null;

		for ( Hashtable<String, Object> xCurInputFile: getInputFiles())
		{
			// Every input file must have a number, else NullPointerException. inFileNumber may be
			// null and then matches nothing.
			if ( ((Integer) xCurInputFile.get(M_TMapperTaskParameters.MAPPING_INPUT_FILE_NUMBER)).equals(inFileNumber) )
			{
				xInputFile = xCurInputFile;
				break;
			}
		}

		return xInputFile;
	}

	/**
	 * Gets the input file for the specified parameter.
	 *
	 * @param inParameter Mapping parameter
	 *
	 * @return The input file associated with the parameter.
	 */
	public Hashtable<String, Object> getInputFile(Hashtable<String, Object> inParameter)
	{
		Integer xInputFileNumber = (Integer) inParameter.get(M_TMapperTaskParameters.MAPPING_PARAMETER_INPUT_FILE_NUMBER);
		return getInputFile(xInputFileNumber);
	}

	/**
	 * Gets the input file type for the given input file number.
	 *
	 * @param inInputFile Number of the input file
	 *
	 * @return The input file type, or null if there is no such input file.
	 */
	public String getInputFileType(final Integer inInputFile)
	{
		Hashtable<String, Object> xInputFile = getInputFile(inInputFile);
		if ( xInputFile == null )
			return null;

		return (String) xInputFile.get(M_TMapperTaskParameters.MAPPING_INPUT_FILE_TYPE);
	}

	/**
	 * Gets the input file type for the specified parameter.
	 *
	 * @param inParameter Mapping parameter
	 *
	 * @return The input file type of the parameter.
	 */
	public String getInputFileType(Hashtable<String, Object> inParameter)
	{
		Integer xInputFileNumber = (Integer) inParameter.get(M_TMapperTaskParameters.MAPPING_PARAMETER_INPUT_FILE_NUMBER);
		return getInputFileType(xInputFileNumber);
	}


	/**
	 * Gets the input file at the specified index of the list
	 *
	 * @param inIndex Integer index of the list
	 *
	 * @return Input file for the specified index.
	 */
	public Hashtable<String, Object> getInputFileAt(int inIndex)
	{
		Hashtable<String, Object> xInputFileHashtable = null;
		List<Hashtable<String, Object>> xInputFileList = getInputFiles();
		// An empty list yields null. A non-empty list still throws for an index out of range.
		if ( !xInputFileList.isEmpty() )
		{
			xInputFileHashtable = xInputFileList.get(inIndex);
		}
		return xInputFileHashtable;
	}

	/**
	 * Gets the index of for the specified input file.
	 *
	 * @param inInputFileHashtable Hashtable of the input file
	 *
	 * @return Index int.
	 */
	public int getIndexOfInputFile(Hashtable<String, Object> inInputFileHashtable)
	{
		int xIndex = -1;
		List<Hashtable<String, Object>> xInputFileList = getInputFiles();
		if ( !xInputFileList.isEmpty() )
		{
			xIndex = xInputFileList.indexOf(inInputFileHashtable);
		}
		return xIndex;
	}

	/**
	 * Gets the next input file number available.
	 *
	 * @return Next input file number.
	 */
	public Integer getNextInputFileNumber()
	{
		List<Hashtable<String, Object>> xInputFileList = getInputFiles();
		// The empty case is handled here because getNextAvailableNumber needs at least one
		// element.
		if ( xInputFileList.isEmpty() )
		{
			return (Integer) 1;
		}
		Integer[] xInputFileNumbers = new Integer[xInputFileList.size()];
		for ( int i = 0; i < xInputFileList.size(); i++ )
		{
			xInputFileNumbers[i] = (Integer) xInputFileList.get(i).get(M_TMapperTaskParameters.MAPPING_INPUT_FILE_NUMBER);
		}
		return getNextAvailableNumber(xInputFileNumbers);
	}

	/**
	 * Verifies if the file is in use by any mapping parameter or repeating content.
	 *
	 * @param inInputFile FileNumber value from the edited input file
	 *
	 * @return "true" if the file is in use.
	 */
	public boolean isInputFileInUse(Integer inInputFile)
	{
		boolean xResult = false;

		for ( Hashtable<String, Object> xCurMappingParameter: getMappingParameters())
		{
			// Every parameter must carry an input file number, or this throws
			// NullPointerException.
			if ( ((Integer) xCurMappingParameter.get(M_TMapperTaskParameters.MAPPING_PARAMETER_INPUT_FILE_NUMBER)).equals(inInputFile) )
			{
				xResult = true;
				break;
			}
		}

		// The repeating contents are only scanned when no parameter refers to the file.
		if ( xResult )
			return xResult;

		for ( Hashtable<String, Object> xCurRepeatingContent: getRepeatingContentList())
		{
			// Every repeating content must carry an input file number, or this throws
			// NullPointerException.
			if ( ((Integer) xCurRepeatingContent.get(M_TMapperTaskParameters.MAPPING_REPEATING_CONTENT_INPUT_FILE_NUMBER)).equals(inInputFile) )
			{
				xResult = true;
				break;
			}
		}

		return xResult;
	}


	protected String TaskName()
	{
		return "ecmappertask";
	}

	public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] inFileInfo, AT_TTicket inTicketPrototype, TGFS_ITaskLaunchOptionsModel inOptionsModel)
	{
		return GroupedLaunching(inFileInfo, inTicketPrototype, inOptionsModel);
	}

	/**
	 * Gets the next available number considering an array with the allocated numbers.
	 *
	 * @param inNumbers Array with allocated numbers
	 *
	 * @return The next available number.
	 */
	private Integer getNextAvailableNumber(Integer[] inNumbers)
	{
		// Sorts the caller's array in place. The array must be non-empty and hold no nulls.
		Arrays.sort(inNumbers);

		// The default when there is no gap is one above the highest number.
		Integer xNextAvailableNumber = inNumbers[inNumbers.length-1] + 1;

		for ( int i = 0; i < inNumbers.length; i++ )
		{
			// Returns the lowest gap, e.g. {1,2,4} gives 3, {2,3} gives 1, and {1,2,3} gives 4.
			// Duplicates do no harm: {1,1,2} gives 3.
			if ( inNumbers[i] > i + 1 )
			{
				if ( i > 0 )
				{
					xNextAvailableNumber = inNumbers[i-1] + 1;
				}
				else
				{
					xNextAvailableNumber = 1;
				}
				break;
			}
		}
		return xNextAvailableNumber;
	}

	/**
	 * Gets a new DisplayName for a mapping parameter such that it is unique.
	 *
	 * @param inParameterList Hashtables array of parameters
	 * @param inOldDisplayName The current DisplayName for which the new name has to be generated.
	 *
	 * @return A String with a unique parameter display name
	 */
	private String getUniqueMappingParameterDisplayName(List<Hashtable<String, Object>> inParameterList, final String inOldDisplayName)
	{
		int xAppendNumber = 2;
		String xNewDisplayName = inOldDisplayName;

		// The first pass tests the old name itself, so it is kept if free; otherwise " 2", " 3",
		// and so on are appended until the encoded name is unused.
		while (getMappingParameter(inParameterList, M_TMappingParameterUtils.encode(xNewDisplayName)) != null)
		{
			xNewDisplayName = inOldDisplayName + " " + xAppendNumber;
			xAppendNumber++;
		}

		return xNewDisplayName;
	}
}
