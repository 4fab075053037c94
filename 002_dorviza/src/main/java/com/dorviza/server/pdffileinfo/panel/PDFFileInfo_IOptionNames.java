package com.dorviza.server.pdffileinfo.panel;

/**
 * Interface containing constants of which the values are used in the internal PDFFileInfo options table.
 *
 * All XML specific options have the 'XML' prefix before the name of the parameter (ex. XMLParamName).
 */

public interface PDFFileInfo_IOptionNames
{
	/**
	 * Used for the XML file generation information.
	 */
	public static final String sXML = "XML";
	/**
	 * Specifies whether the XML report uses the XMP structure.
	 */
	public static final String sXMLXMP = "XMP";

	/**
	 * The string values, not the constant names, are the keys in the options table. Changing a
	 * value changes which stored option is read, and several preview keys, such as NumberOfRows,
	 * carry no Preview prefix.
	 */
	public static final String sPreview = "Preview";

	public static final String sPreviewFormat = "PreviewFormat";

	public static final String sPreviewNumberOfRows = "NumberOfRows";

	public static final String sPreviewNumberOfCols = "NumberOfCols";

	public static final String sPreviewLimitNumberOfRows = "LimitNumberOfRows";

	public static final String sPreviewLimitNumberOfCols = "LimitNumberOfCols";

	public static final String sPreviewLimitHeight = "LimitHeight";

	public static final String sPreviewLimitWidth = "LimitWidth";

	public static final String sPreviewResolution = "Resolution";

	public static final String sPreviewResolutionFixed = "ResolutionFixed";

	public static final String sJPEGCompression = "JPEGCompression";

	public static final String sPreviewAntiAlias = "AntiAliasing";

	public static final String sPreviewPageRange = "PreviewPageRange";

	public static final String sContent = "Content";

	public static final String sJobPreview = "JobPreview";

    /**
     * Allowed values for sJobPreview. The model registers keep as its default.
     */
    public static final String sJobPreview_Keep = "keep";
    public static final String sJobPreview_Create = "create";
    public static final String sJobPreview_Replace = "replace";
}
