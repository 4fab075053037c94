package com.dorviza.server.palprocessor.exportzip;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public final class ExportZipArchiveModel extends TGF_TDefaultOptionsModel
{
	static final String OPTION_INCLUDEFONTS		= "EXPZIP_IncludeFonts";
	
	
	
	/*
	 * Allow this file to use public options
	 */
	@Override
	public boolean getAllowPublicParameters()
		{return true;}
	
	
	/**
	 * Initializes the options with their default values.
	 */
	@Override
	public void update() 
	{
		// Seeds the defaults without replacing options that are already set.
		addDefaults();
	}
	
	
	/**
	 * Sets the default options.
	 */
	private void addDefaults()
	{
		// The default is stored as the string "false", not as a Boolean.
		setDefaultOption(OPTION_INCLUDEFONTS, "false");
	}
	
	

	/**
	 * Helper function to set a new option to the model. Also provides
	 * the possibility to define the default value for the option.
	 * 
	 * @param name		Name of the option.
	 * @param value		Value of the option.
	 * 
	 * @return The (default) value of the option.
	 */
	private Object setDefaultOption(String name, Object value)
	{
		// An existing value wins, so repeated updates never reset a saved choice to its default.
		if (getOptions().containsKey(name))
			return getOption(name);
		else
			return setOption(name, value);
	}
}
