package com.dorviza.server.map.panel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Provides utility methods to encode variable names to Velocity syntax
 *
 */
public class M_TMappingParameterUtils {
	
	// Maps the Velocity variable names of the last requested parameter list to their parameter names
	private static HashMap<String, String> sParameterNamePerVariableName = new HashMap<String, String>();
	 
	/**
	 * Encodes given parameter name to a Velocity variable name by escaping underscores, spaces,
	 * colons and dashes.
	 * 
	 * @param aParameterName Parameter name that should be encoded to Velocity
	 * @return The encoded Parameter name
	 */
	public static String encode(String aParameterName) {
		// Underscores are escaped first so the underscores added by the later escapes stay as they
		// are. For example, "Ship-To Date" becomes "Ship_2DTo_20Date", and "a_b" becomes "a_25b".
		return aParameterName.replace("_", "_25").replace(" ", "_20").replace(":", "_3A").replace("-", "_2D");
	}

	/**
	 * Decodes given Velocity variable name into parameter name. This is the reverse operation 
	 * of the Velocity encoding.
	 * 
	 * @param aEncodedVariableName The encoded Velocity variable name
	 * @return The decoded parameter name
	 */
	public static String decode(String aEncodedVariableName) {
		// "_25" is decoded last. Decoding it first would turn "a_252D" (encoded "a_2D") into
		// "a_2D" and then wrongly into "a-".
		return aEncodedVariableName.replace("_2D", "-").replace("_3A", ":").replace("_20", " ").replace("_25", "_");
	}
	
	/**
	 * Checks if given parameter is allowed. To be allowed, the parameter name may only contain
	 * alphanumeric characters, dashes, underscores, spaces and colons. It must also start with
	 * a letter
	 * @param aParameterName Parameter to check
	 * @return True if the parameter name is allowed, false otherwise
	 */
	public static boolean isAllowed(String aParameterName) {
		// At least one character is required, so an empty name is not allowed. aParameterName must
		// not be null.
		return aParameterName.matches("[a-zA-Z][a-zA-Z0-9 _:-]*");
	}
	
	public static List<String> getVelocityVariableNames(M_TMapperTaskOptionsModel aMapperTaskOptionsModel, List<Hashtable<String, Object>> aParameterList) {
		return getVelocityVariableNames(aMapperTaskOptionsModel, aParameterList, null);
	}

	/**
	 * Clears and rebuilds the static name lookup used by getMappingParameterName, so that lookup
	 * only reflects the most recent call. A null list still clears the lookup and returns an empty
	 * list. A null aEscape lets each parameter's escaping follow the output format. If two
	 * parameters map to the same variable name, the later one wins in the lookup.
	 */
	public static List<String> getVelocityVariableNames(M_TMapperTaskOptionsModel aMapperTaskOptionsModel, List<Hashtable<String, Object>> aParameterList, Boolean aEscape) {

		sParameterNamePerVariableName.clear();

		if (aParameterList == null) {
			return Collections.emptyList();
		}

		List<String> variableNames = new ArrayList<String>(aParameterList.size());
		for (int i = 0; i < aParameterList.size(); i++) {
			Hashtable<String, Object> parameter = aParameterList.get(i);
			String parameterName = (String)parameter.get("Name");
			
			if (aEscape != null) {
				String variableName = getVelocityVariableName(aMapperTaskOptionsModel, parameter, aEscape);
				variableNames.add(variableName);
				sParameterNamePerVariableName.put(variableName, parameterName);
			} else {
				String variableName = getVelocityVariableName(aMapperTaskOptionsModel, parameter);
				variableNames.add(variableName);
				sParameterNamePerVariableName.put(variableName, parameterName);
			}
		}
		
		return variableNames;
	}
	
	/**
	 * Escaping is on only when the output format is "XML" and the parameter has a repeating
	 * content. It then follows the "EscapeReservedCharacters" option. In every other case it stays
	 * false.
	 */
	public static String getVelocityVariableName(M_TMapperTaskOptionsModel aMapperTaskOptionsModel, Hashtable<String, Object> aParameter) {
		Boolean escape = false;
		String outputFileType = (String) aMapperTaskOptionsModel.getOption("OutputFormat");
		if ("XML".equals(outputFileType)) {
			Hashtable<String, Object> selectedRepeatingContent = aMapperTaskOptionsModel.getRepeatingContent((Integer) aParameter.get("RepeatingContentNumber"));
			if (selectedRepeatingContent != null) {
				escape = (Boolean) aMapperTaskOptionsModel.getOption("EscapeReservedCharacters");
			}
		}
		return getVelocityVariableName(aMapperTaskOptionsModel, aParameter, escape);
	}
	
	/**
	 * Get the Velocity variable name of given parameter, based on the repeating content it belongs to
	 * 
	 * @param aParameter Parameter to process
	 * @return Velocity variable name
	 */
	public static String getVelocityVariableName(M_TMapperTaskOptionsModel aMapperTaskOptionsModel, Hashtable<String, Object> aParameter, Boolean aEscape) {
		Hashtable<String, Object> selectedRepeatingContent = aMapperTaskOptionsModel.getRepeatingContent((Integer) aParameter.get("RepeatingContentNumber"));
		return getVelocityVariableName(aMapperTaskOptionsModel, aParameter, selectedRepeatingContent, aEscape);
	}

	/**
	 * Without a repeating content, the stored "Name" is returned as is, and aEscape is ignored.
	 */
	public static String getVelocityVariableName(M_TMapperTaskOptionsModel aMapperTaskOptionsModel, Hashtable<String, Object> aParameter, Hashtable<String, Object> aSelectedRepeatingContent, Boolean aEscape) {
		// Extract information
		String variable = (String)aParameter.get("Name");

		if (aSelectedRepeatingContent != null) {

			Integer repeatingContentNumber = (Integer)aSelectedRepeatingContent.get("Number");
			String fileType = aMapperTaskOptionsModel.getInputFileType(aParameter);
			
			if ("XML".equals(fileType)) {
				// Look up the value relative to the repeating content item
				String path = (String)aParameter.get("XPathQuery");
				Boolean removeSpaces = (Boolean)aParameter.get("RemoveSpaces");
				
				String separator = (String)aParameter.get("Separator");
				if (separator != null && !separator.isEmpty()) {
					// When handling with a separator, escape all double quotes
					separator = separator.replace("\"", "\"\"");
					
					// In MessageFormat, '{' and '}' are quoted literal braces. With number 2, path
					// "name", separator ", " and RemoveSpaces true, this gives
					// ecf.list(${item2.find("./name")}, ", ").toString().trim().
					variable = MessageFormat.format("ecf.list($'{'item{0}.find(\"./{1}\")'}', \"{3}\"){2}", 
							repeatingContentNumber,
							path,
							Boolean.TRUE.equals(removeSpaces) ? ".toString().trim()" : "", 
							separator);
				} else {
					// With number 2, path "name" and RemoveSpaces false, this gives
					// item2.find("./name").
					variable = MessageFormat.format("item{0}.find(\"./{1}\"){2}", 
							repeatingContentNumber,
							path,
							Boolean.TRUE.equals(removeSpaces) ? ".toString().trim()" : "");
				}
				
			} else if ("CSV".equals(fileType)) {
				String mode = (String)aSelectedRepeatingContent.get("Mode");
				Integer fieldNumber = (Integer)aParameter.get("FieldNumber");
				Boolean removeSpaces = (Boolean)aParameter.get("RemoveSpaces");
				
				// An unrecognised mode, or a file type other than XML or CSV, leaves the variable
				// as the parameter name.
				if ("EVERY_LINE".equals(mode)) {
					// Every line mode
					variable = MessageFormat.format("line{0}.field{1}{2}", 
									String.valueOf(repeatingContentNumber),
									String.valueOf(fieldNumber),
									Boolean.TRUE.equals(removeSpaces) ? ".toString().trim()" : "");
				} else if ("EVERY_FIELD_OF_LINE".equals(mode)
						|| "EVERY_FIELD_OF_LINE_X".equals(mode)
						|| "EVERY_FIELD".equals(mode)) {
					// Every field of line, Every field of line X or Every field mode
					variable = MessageFormat.format("field{0}{1}", 
							String.valueOf(repeatingContentNumber),
							Boolean.TRUE.equals(removeSpaces) ? ".toString().trim()" : "");
				}
			}

			if (Boolean.TRUE.equals(aEscape)) {
				// Produces esc.xml(${line2.field3}). Callers wrap the result again, as in
				// ${esc.xml(${line2.field3})}.
				variable = "esc.xml(${" + variable + "})";
			}
		}

		return variable;
	}
	
	/**
	 * Returns null for a name not produced by the last getVelocityVariableNames call.
	 */
	public static String getMappingParameterName(String aVariableName) {
		return sParameterNamePerVariableName.get(aVariableName);
	}
}
