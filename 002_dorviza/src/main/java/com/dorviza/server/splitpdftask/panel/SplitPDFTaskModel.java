/*
 * Holds the split task's options and, each time update runs, fills in a default for any option
 * whose stored value is missing or of the wrong type. Values the user has already set are left
 * untouched.
 */
package com.dorviza.server.splitpdftask.panel;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

class SplitPDFTaskModel extends TGF_TDefaultOptionsModel 
{
	/**
	 * These strings are the keys the options are stored under; note that page file names use
	 * "NewName" and remaining-page names use "NewRemainingName".
	 */
	static final String OPTION_SPLITMODE 					= "SplitMode";
  	static final String OPTION_GROUPSIZE 					= "GroupSize";
  	static final String OPTION_PAGERANGES 					= "PageRanges";
  	static final String OPTION_MARKSPROCESSING				= "MarksProcessing";
  	static final String OPTION_PAGEFILENAMES				= "NewName";
  	static final String OPTION_REMAININGPAGEFILENAMES		= "NewRemainingName";
	static final String OPTION_OUTPUTREMAININGPAGES			= "OutputRemainingPages";
	static final String OPTION_OUTPUTMULTIPAGEFILE			= "OutputMultipageFile";
	static final String SPLITMODE_PAGES 					= "Pages";
	static final String SPLITMODE_GROUPS 					= "Groups";
	static final String SPLITMODE_EXTRACT 					= "Extract";
	static final String MARKSPROCESSING_EXPAND 				= "Expand";
	static final String MARKSPROCESSING_UPDATE 				= "Update";
	
	public boolean getAllowPublicParameters()
	{
		return true;
	}
	
	public void update()
	{
		addDefaults();
	}
	
	/**
	 * Writes only when the current value is not a Boolean, null included, so a stored TRUE or
	 * FALSE survives while a null becomes the default.
	 */
	private void addDefault(String name, Boolean val)
	{
		Object current = getOption( name );
		if( !( current instanceof Boolean) )
			setOption( name, val );
	}
	
	/**
	 * Same rule for text: null or any non-String value is replaced, but an empty string already
	 * stored is kept.
	 */
	private void addDefault(String name, String val)
	{
		Object current = getOption( name );
		if( !( current instanceof String) )
			setOption( name, val );
	}
	
	private void addDefaults()
	{
		addDefault( OPTION_SPLITMODE , SPLITMODE_PAGES );
		// Group size is kept as text, so a stored "5" stays, while a missing value becomes "1".
		addDefault( OPTION_GROUPSIZE , "1" );
		addDefault( OPTION_PAGERANGES, "" );
		addDefault( OPTION_OUTPUTMULTIPAGEFILE, Boolean.FALSE );
		addDefault( OPTION_OUTPUTREMAININGPAGES, Boolean.FALSE );
		addDefault( OPTION_REMAININGPAGEFILENAMES, "" );
		addDefault( OPTION_PAGEFILENAMES, "" );
		addDefault( OPTION_MARKSPROCESSING, MARKSPROCESSING_EXPAND );
	}
}
