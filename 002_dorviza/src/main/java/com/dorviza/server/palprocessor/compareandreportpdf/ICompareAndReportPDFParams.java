/*
 * Collects the option keys and allowed string values used by the compare-and-report code. The
 * top-level option keys carry the CARP_ prefix, and the values are the strings stored under them.
 * CompareAndReportPDFModel implements this interface so it can use the names unqualified. The
 * interface is package-private, so only types in this package can implement it.
 */
package com.dorviza.server.palprocessor.compareandreportpdf;

interface ICompareAndReportPDFParams
{
	//********************************************************************************************
	// Option names
	//********************************************************************************************
	static final String OPTION_REPORTFORMAT				= "CARP_ReportFormat";
	static final String OPTION_REFERENCE				= "CARP_Reference";

	static final String OPTION_COMPAREMODE				= "CARP_CompareMode";
	static final String OPTION_INCLUDEBLEEDANDMARKS		= "CARP_IncludeBleedAndMarks";

	static final String OPTION_COMPAREMETHOD			= "CARP_CompareMethod";
	static final String OPTION_COMPAREALIGNMENT			= "CARP_CompareAlignment";
	/**
	 * The V1 region key declared below holds this same string, so a V1 region and a current region
	 * share one map entry. The upgrade step tells them apart only by whether an alignment is also
	 * stored.
	 */
	static final String OPTION_COMPAREREGION			= "CARP_CompareRegion";
	static final String OPTION_RESOLUTION				= "CARP_Resolution";
	static final String OPTION_SEPARATIONS				= "CARP_Separations";
	static final String OPTION_UNMATCHEDREFERENCE		= "CARP_UnmatchedReference";
	static final String OPTION_SEPARATIONSTHRESHOLD		= "CARP_SeparationsThreshold";
	static final String OPTION_HSVTHRESHOLD				= "CARP_HSVThreshold";
	
	// only for V1 tickets
	static final String OPTION_V1_COMPAREREGION				= "CARP_CompareRegion";
    
	
	//********************************************************************************************
	// Option names of the vector elements in OPTION_SEPARATIONS
	//********************************************************************************************
	static final String OPTION_SEPARATIONS_SOURCE 			= "Source";
	/**
	 * This key and the Source key above are used inside each element of the vector stored under
	 * OPTION_SEPARATIONS, not at the top level of the options.
	 */
	static final String OPTION_SEPARATIONS_REFERENCE		= "Reference";


	//********************************************************************************************
	// Option values
	//********************************************************************************************

	static final String REPORTFORMAT_PDF = "pdf";
	/**
	 * xml is the report format the model fills in when none is set.
	 */
	static final String REPORTFORMAT_XML = "xml";
	static final String REPORTFORMAT_BOTH = "both";
	
	/**
	 * documents is the compare mode the model fills in when none is set.
	 */
	static final String COMPAREMODE_DOCUMENTS = "documents";
	static final String COMPAREMODE_STEPANDREPEAT = "stepandrepeat";

	//--------------------------------------------------------------------------------------------
	// compare method, alignment & region
	//--------------------------------------------------------------------------------------------
	static final String COMPAREMETHOD_SEPARATIONS = "separations";
	static final String COMPAREMETHOD_HSV = "hsv";

	/**
	 * The alignment accepts alignall in addition to the box names. Its box values are the same
	 * strings as the region values below; for example, both MEDIA constants are "mediabox".
	 */
	static final String COMPAREALIGNMENT_ALIGNALL = "alignall";
	static final String COMPAREALIGNMENT_MEDIA = "mediabox";
	static final String COMPAREALIGNMENT_CROP = "cropbox";
	static final String COMPAREALIGNMENT_BLEED = "bleedbox";
	static final String COMPAREALIGNMENT_TRIM = "trimbox";
	static final String COMPAREALIGNMENT_ART = "artbox";
	
	static final String COMPAREREGION_MEDIA = "mediabox";
	static final String COMPAREREGION_CROP = "cropbox";
	static final String COMPAREREGION_BLEED = "bleedbox";
	static final String COMPAREREGION_TRIM = "trimbox";
	static final String COMPAREREGION_ART = "artbox";
	
	//--------------------------------------------------------------------------------------------
	// unmatched separations
	//--------------------------------------------------------------------------------------------
	static final String UNMATCHEDREFERENCE_WARN = "warn";
	/**
	 * Together with warn above, these are the two accepted values. The model fills in warn when
	 * the option is missing.
	 */
	static final String UNMATCHEDREFERENCE_IGNORE = "ignore";
}
