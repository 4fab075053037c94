/*
 * Defines the option keys under which the color space panel and its model store settings. It also
 * defines the string values those options may hold for source profile, rendering intent and object
 * selection, plus a V1 source profile key and its values.
 */
package com.dorviza.server.palprocessor.changecolorspace;

public interface IChangeColorSpaceParameters {

	static final String OPTION_SOURCEPROFILE = "CHCS_SourceProfile";
	static final String OPTION_CUSTOMSOURCEPROFILE = "CHCS_CustomSourceProfile";
	static final String OPTION_USEOUTPUTINTENT = "CHCS_UseOutputIntent";
	static final String OPTION_DESTINATIONPROFILE = "CHCS_DestinationProfile";
	static final String OPTION_RENDERINGINTENT = "CHCS_RenderingIntent";
	static final String OPTION_BLACKPOINTCOMPENSATION = "CHCS_BlackPointCompensation";
	static final String OPTION_KEEPCLEAN_CYAN = "CHCS_KeepColorsClean_Cyan";
	static final String OPTION_KEEPCLEAN_MAGENTA = "CHCS_KeepColorsClean_Magenta";
	static final String OPTION_KEEPCLEAN_YELLOW = "CHCS_KeepColorsClean_Yellow";
	static final String OPTION_KEEPCLEAN_RED = "CHCS_KeepColorsClean_Red";
	static final String OPTION_KEEPCLEAN_GREEN = "CHCS_KeepColorsClean_Green";
	static final String OPTION_KEEPCLEAN_BLUE = "CHCS_KeepColorsClean_Blue";
	static final String OPTION_OBJECTS = "CHCS_Objects";
	static final String OPTION_FLATTEN = "CHCS_Flatten";

	/**
	 * Values stored under OPTION_SOURCEPROFILE; the panel's combo offers exactly these two, in
	 * this order.
	 */
	static final String SOURCEPROFILE_DEFAULT = "default";
	static final String SOURCEPROFILE_CUSTOM = "custom";

	/**
	 * Stored rendering intent values. The panel offers all four only for ICC destination profiles,
	 * and otherwise only the two colorimetric ones.
	 */
	static final String RENDERINGINTENT_PERCEPTUAL = "Perceptual";
	static final String RENDERINGINTENT_SATURATION = "Saturation";
	static final String RENDERINGINTENT_RELATIVECOLORIMETRIC = "RelativeColorimetric";
	static final String RENDERINGINTENT_ABSOLUTECOLORIMETRIC = "AbsoluteColorimetric";

	/**
	 * Values stored under OPTION_OBJECTS; the panel lists them in the order all, linework, images.
	 */
	static final String OBJECTS_ALL = "all";
	static final String OBJECTS_LINEWORK = "linework";
	static final String OBJECTS_IMAGES = "images";

	/**
	 * V1 source profile key and its two values; the panel code does not refer to them directly.
	 */
	static final String OPTION_V1_USESOURCEPROFILE = "CHCS_UseSourceProfile";
	static final String USESOURCEPROFILE_OUTPUTINTENT = "outputintent";
	static final String USESOURCEPROFILE_DEFAULTPROFILE = "defaultprofile";
}
