package com.dorviza.server.map.panel;

/**
 * String keys for the task options and for the fields inside each list entry Hashtable. The model
 * reads and writes entries by these exact values, so changing a value changes which stored data is
 * found. Several field keys share a value across entry kinds: "InputFileNumber",
 * "RepeatingContentNumber", "XPathQuery" and "LineNumber" each appear for both parameters and
 * repeating contents. The type noted for a field must match the cast the model applies, e.g.
 * Integer for file numbers and String for file types.
 */
public class M_TMapperTaskParameters
{
	/**
	 * Top-level option key; the fields of the three lists below are stored inside their own
	 * Hashtables, not under this key.
	 */
	public static final String	MAPPING									= "Mapping";

	/** MAPPING - MAPPING PARAMETERS **/
	/**
	 * MAPPING_PARAMETERS
	 * <p>
	 * Contains the mapping parameters Format:
	 * <p>
	 * List<Hashtable<String, Object>>
	 * 		MAPPING_PARAMETER_NAME
	 * 		MAPPING_PARAMETER_DISPLAY_NAME
	 * 		MAPPING_PARAMETER_INPUT_FILE_NUMBER
	 * 		MAPPING_PARAMETER_REPEATING_CONTENT_NUMBER
	 * 		MAPPING_PARAMETER_XPATH_QUERY
	 * 		MAPPING_PARAMETER_EVALUATE_AS_XML
	 * 		MAPPING_PARAMETER_SEPARATOR
	 * 		MAPPING_PARAMETER_LINE_NUMBER
	 * 		MAPPING_PARAMETER_FIELD_NUMBER
	 * 		MAPPING_PARAMETER_REMOVE_SPACES
	 * </p>
	 */
	public static final String	MAPPING_PARAMETERS						= "MappingParameters";

	/** MAPPING PARAMETERS: MAPPING_PARAMETER_NAME - String **/
	public static final String	MAPPING_PARAMETER_NAME					= "Name";

	/** MAPPING PARAMETERS: MAPPING_PARAMETER_DISPLAY_NAME - String **/
	public static final String	MAPPING_PARAMETER_DISPLAY_NAME			= "DisplayName";

	/** MAPPING PARAMETERS: MAPPING_PARAMETER_INPUT_FILE_NUMBER - Integer **/
	public static final String	MAPPING_PARAMETER_INPUT_FILE_NUMBER		= "InputFileNumber";

	/** MAPPING PARAMETERS: MAPPING_PARAMETER_REPEATING_CONTENT_NUMBER - Integer **/
	public static final String  MAPPING_PARAMETER_REPEATING_CONTENT_NUMBER = "RepeatingContentNumber";

	/** MAPPING PARAMETERS: MAPPING_PARAMETER_XPATH_QUERY **/
	public static final String	MAPPING_PARAMETER_XPATH_QUERY			= "XPathQuery";

	/** MAPPING PARAMETERS: MAPPING_PARAMETER_EVALUATE_AS_XML **/
	public static final String	MAPPING_PARAMETER_EVALUATE_AS_XML		= "EvaluateAsXML";

	/** MAPPING PARAMETERS: MAPPING_PARAMETER_SEPARATOR **/
	public static final String	MAPPING_PARAMETER_SEPARATOR				= "Separator";

	/** MAPPING PARAMETERS: MAPPING_PARAMETER_LINE_NUMBER **/
	public static final String	MAPPING_PARAMETER_LINE_NUMBER			= "LineNumber";

	/** MAPPING PARAMETERS: MAPPING_PARAMETER_FIELD_NUMBER **/
	public static final String	MAPPING_PARAMETER_FIELD_NUMBER			= "FieldNumber";

	/** MAPPING PARAMETERS: MAPPING_PARAMETER_REMOVE_SPACES **/
	public static final String	MAPPING_PARAMETER_REMOVE_SPACES			= "RemoveSpaces";

	/** MAPPING - REPEATING CONTENT **/
	/**
	 * MAPPING_REPEATING_CONTENT
	 * <p>
	 * Format:
	 * <p>
	 * List<Hashtable<String, Object>>
	 * 		MAPPING_REPEATING_CONTENT_NUMBER
	 * 		MAPPING_REPEATING_CONTENT_INPUT_FILE_NUMBER
	 * 		MAPPING_REPEATING_CONTENT_REPEATING_CONTENT_NUMBER
	 * 		MAPPING_REPEATING_CONTENT_XPATH_QUERY
	 * 		MAPPING_REPEATING_CONTENT_MODE
	 * 		MAPPING_REPEATING_CONTENT_LINE_NUMBER
	 * 		MAPPING_REPEATING_CONTENT_CREATE_FIELD_PARAMETERS
	 * </p>
	 */
	public static final String	MAPPING_REPEATING_CONTENT				= "MappingRepeatingContent";

	/** MAPPING REPEATING CONTENT: MAPPING_REPEATING_CONTENT_NUMBER - Integer **/
	public static final String	MAPPING_REPEATING_CONTENT_NUMBER			= "Number";

	/** MAPPING REPEATING CONTENT: MAPPING_REPEATING_CONTENT_INPUT_FILE_NUMBER - Integer **/
	public static final String	MAPPING_REPEATING_CONTENT_INPUT_FILE_NUMBER	= "InputFileNumber";

	/** MAPPING REPEATING CONTENT: MAPPING_REPEATING_CONTENT_REPEATING_CONTENT_NUMBER - Integer **/
	public static final String	MAPPING_REPEATING_CONTENT_REPEATING_CONTENT_NUMBER = "RepeatingContentNumber";

	/** MAPPING REPEATING CONTENT: MAPPING_REPEATING_CONTENT_XPATH_QUERY - String **/
	public static final String	MAPPING_REPEATING_CONTENT_XPATH_QUERY		= "XPathQuery";

	/** MAPPING REPEATING CONTENT: MAPPING_REPEATING_CONTENT_MODE **/
	public static final String	MAPPING_REPEATING_CONTENT_MODE				= "Mode";

	/** MAPPING REPEATING CONTENT: MAPPING_REPEATING_CONTENT_LINE_NUMBER **/
	public static final String	MAPPING_REPEATING_CONTENT_LINE_NUMBER		= "LineNumber";

	/** MAPPING REPEATING CONTENT: MAPPING_REPEATING_CONTENT_CREATE_FIELD_PARAMETERS **/
	public static final String	MAPPING_REPEATING_CONTENT_CREATE_FIELD_PARAMETERS	= "CreateFieldParameters";

	/** MAPPING - MAPPING INPUT FILES **/
	/**
	 * MAPPING_INPUT_FILES
	 * <p>
	 * Contains the mapping input files Format:
	 * <p>
	 * List<Hashtable<String, Object>>
	 * 		MAPPING_INPUT_FILE_NUMBER
	 * 		MAPPING_INPUT_FILE_TYPE
	 * 		MAPPING_INPUT_FILE_TEXT_ENCODING
	 * 		MAPPING_INPUT_FILE_FIELD_SEPARATOR
	 * 		MAPPING_INPUT_FILE_QUOTE_CHARACTER
	 * 		MAPPING_INPUT_FILE_IGNORE_LINE_BREAKS
	 * 		MAPPING_INPUT_FILE_IGNORE_FIRST_LINE
	 * </p>
	 */
	public static final String	MAPPING_INPUT_FILES						= "MappingInputFiles";

	/** MAPPING INPUT FILE: MAPPING_INPUT_FILE_NUMBER - Integer **/
	public static final String	MAPPING_INPUT_FILE_NUMBER				= "FileNumber";

	/** MAPPING INPUT FILE: MAPPING_INPUT_FILE_TYPE - String **/
	public static final String	MAPPING_INPUT_FILE_TYPE					= "FileType";

	/** MAPPING INPUT FILE: MAPPING_INPUT_FILE_TEXT_ENCODING **/
	public static final String	MAPPING_INPUT_FILE_TEXT_ENCODING		= "TextEncoding";

	/** MAPPING INPUT FILE: MAPPING_INPUT_FILE_FIELD_SEPARATOR **/
	public static final String	MAPPING_INPUT_FILE_FIELD_SEPARATOR		= "FieldSeparator";

	/** MAPPING INPUT FILE: MAPPING_INPUT_FILE_QUOTE_CHARACTER **/
	public static final String	MAPPING_INPUT_FILE_QUOTE_CHARACTER		= "QuoteCharacter";

	/** MAPPING INPUT FILE: MAPPING_INPUT_FILE_IGNORE_LINE_BREAKS **/
	public static final String	MAPPING_INPUT_FILE_IGNORE_LINE_BREAKS	= "IgnoreLineBreaks";

	/** MAPPING INPUT FILE: MAPPING_INPUT_FILE_IGNORE_FIRST_LINE **/
	public static final String	MAPPING_INPUT_FILE_IGNORE_FIRST_LINE	= "IgnoreFirstLine";

	/** MAPPING - MAPPING OUTPUT FORMAT **/
	public static final String	OUTPUT_FORMAT							= "OutputFormat";

	/**
	 * Task option key read by value; changing the string changes which stored option is found.
	 */
	public static final String	OUTPUT_ENCODING							= "OutputEncoding";

	public static final String	ESCAPE_RESERVED_CHARACTERS				= "EscapeReservedCharacters";

	public static final String	VALIDATE_OUTPUT_XML						= "ValidateOutputXML";

	/** IS_DEFAULT Flag **/
	public static final String	IS_DEFAULT								= "IsDefault";

	/** IS_READY_FOR_MAPPING Flag **/
	public static final String	IS_READY_FOR_MAPPING					= "IsReadyForMapping";
}
