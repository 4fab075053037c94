/*
 * Holds the settings of one printing mark as strings, keyed by the constants below, and converts
 * between those fields and a flat Hashtable. An instance is built in one of two ways: from a mark
 * type, where a default* method fills in a preset; or from an existing Hashtable, where each key
 * that is present overwrites its field. getTicketParameters writes the non-null fields back under
 * the same keys, so its output can be passed to the Hashtable constructor again. The getters hand
 * back raw strings, except those for part, type and collation, which go through the inherited
 * resolve. The isValid* checks accept keywords or values that T_TName does not report as fully
 * resolved.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

public class MarkTicketParameters extends BaseTicketParameters
{

	FastTrackContext context;
	/**
	 * Sentinel for the cached numeric values below, meaning no number has been stored yet;
	 * getWeightValue and getLengthValue compare against it.
	 */
	final double initVal = 99999999;
	/**
	 * Mark type values held in type: the String constructor picks a default* preset by comparing
	 * against them, and the is*Mark checks treat TRIM specially.
	 */
	public static final String trimType = "TRIM";
	public static final String jdfType = "JDF";
	public static final String impositionType = "IMPOSITION";
	public static final String rectangleType = "RECTANGLE";
	public static final String sluglineType = "SLUGLINE";
	public static final String barcodeType = "BARCODE";
	public static final String imageMarkType = "IMAGE";
	/**
	 * Color keywords used by the presets for foreGroundColor and backGroundColor.
	 */
	public static final String registration = "REGISTRATION";
	public static final String darkest = "DARKEST";
	public static final String darkestOrBlack = "DARKESTORBLACK";
	public static final String knockout = "KNOCKOUT";
	public static final String none = "NONE";
	public static final String colorMapped = "COLORMAPPED";
	/**
	 * PLATE, PAPER and MARK are the clipOn values isValidClip accepts; PLATE and PAPER also appear
	 * as reference values in the presets.
	 */
	public static final String plate = "PLATE";
	public static final String paper = "PAPER";
	public static final String mark = "MARK";

	public static final String trim = "TRIM";
	public static final String bleed = "BLEED";

	public static final String auto = "AUTO";
	public static final String fixed = "FIXED";

	public static final String left = "LEFT";
	public static final String center = "CENTER";
	public static final String right = "RIGHT";
	public static final String down = "DOWN";
	public static final String up = "UP";

	public static final String front = "FRONT";
	public static final String back = "BACK";
	public static final String both = "BOTH";

	public static final String inner = "INNER";
	public static final String outer = "OUTER";
	public static final String odd = "ODD";
	public static final String even = "EVEN";

	/**
	 * Values of part that decide which of isPageMark, isSheetMark and isSectionMark holds.
	 */
	public static final String sheetPart = "SHEET";
	public static final String pagePart = "PAGE";
	public static final String sectionPart = "SECTION";

	public static final String sawtooth = "SAWTOOTH";
	public static final String zigzag = "ZIGZAG";

	public static final String horizontal = "HORIZONTAL";
	public static final String vertical = "VERTICAL";

	/**
	 * Stays TRIM when the String constructor gets an unknown or null type, or when the Hashtable
	 * has no MARK_TYPE key; in that case no trim preset is applied, so bitMask and the other trim
	 * fields remain null.
	 */
	String type = trimType;
	int ord;
	/**
	 * Boxed so that absence can be told apart from zero: a null value is left out of
	 * getTicketParameters, and getBitMask reports it as 0.
	 */
	Integer bitMask;
	String offset;
	String offsetV;
	String weight;
	String length;
	String anchor;

	String content;
	String reference;
	String part;

	String orientation;
	String foreGroundColor;
	String foreGroundOpacity;
	String backGroundColor;
	String backGroundOpacity;

	String insetTop;
	String insetBottom;
	String insetLeft;
	String insetRight;

	String fontSize;
	String clipOn;

	String vSize;
	String hSize;
	String vSizeMode;
	String hSizeMode;
	String horizontalAlignment;

	String typeOfBarcode;
	String content2;
	String barWidthReduction;
	String ratio;

	String narrowBar;
	String lightMarginIndicator;
	String magnification;

	// Collation
	String useCollation;
	String collationPattern;
	String direction;
	String offsetTop;
	String offsetBottom;
	String step;
	String textOrientation;

	/**
	 * Cached numeric forms start at the sentinel; only weightValue and lengthValue are filled
	 * here, by their getters.
	 */
	double offsetValue = initVal;
	double offsetVValue = initVal;

	double weightValue = initVal;
	double lengthValue = initVal;

	double orientationValue = initVal;

	/**
	 * Hashtable keys shared by the Hashtable constructor, which reads them, and
	 * getTicketParameters, which writes them; renaming one changes the stored format.
	 */
	public static final String nameKey = "NAME";
	public static final String typeKey = "MARK_TYPE";
	public static final String bitMaskKey = "BIT_MASK";
	public static final String offsetKey = "OFFSET";
	public static final String offsetVKey = "OFFSETV";
	public static final String weightKey = "WEIGHT";
	public static final String lengthKey = "LENGTH";
	public static final String anchorKey = "ANCHOR";
	public static final String referenceKey = "REFERENCE";
	public static final String partKey = "PART";
	public static final String contentKey = "CONTENT";
	public static final String foreGroundColorKey = "FOREGROUNDCOLOR";
	public static final String foreGroundOpacityKey = "FOREGROUNDOPACITY";
	public static final String backGroundColorKey = "BACKGROUNDCOLOR";
	public static final String backGroundOpacityKey = "BACKGROUNDOPACITY";
	public static final String orientationKey = "ORIENTATION";
	public static final String vSizeKey = "VSIZE";
	public static final String hSizeKey = "HSIZE";
	public static final String vSizeModeKey = "VSIZEMODE";
	public static final String hSizeModeKey = "HSIZEMODE";
	public static final String insetTopKey = "INSETTOP";
	public static final String insetBottomKey = "INSETBOTTOM";
	public static final String insetLeftKey = "INSETLEFT";
	public static final String insetRightKey = "INSETRIGHT";
	public static final String fontSizeKey = "FONTSIZE";
	public static final String horizontalAlignmentKey = "HORIZONTALALIGNMENT";
	public static final String clipOnKey = "CLIPON";
	public static final String typeOfBarcodeKey = "TYPEOFBARCODE";
	public static final String content2Key = "CONTENT2";
	public static final String barWidthReductionKey = "BARWIDTHREDUCTION";
	public static final String ratioKey = "RATIO";
	public static final String narrowBarKey = "NARROWBAR";
	public static final String lightMarginIndicatorKey = "LIGHTMARGININDICATOR";
	public static final String magnificationKey = "MAGNIFICATION";
	public static final String offsetTopKey = "OFFSETTOP";
	public static final String offsetBottomKey = "OFFSETBOTTOM";
	public static final String stepKey = "STEP";
	public static final String directionKey = "DIRECTION";
	public static final String collationPatternKey = "COLLATIONPATTERN";
	public static final String useCollationKey = "USECOLLATION";
	public static final String textOrientationKey = "TEXTORIENTATION";

	/**
	 * A trim mark counts as a page mark whatever its part; otherwise the resolved part must be
	 * PAGE.
	 */
	public boolean isPageMark()
	{
		return pagePart.equals(getPart()) || type.equals(trimType);
	}

	/**
	 * Trim marks are never sheet marks. For other types, a null raw part field counts as SHEET, so
	 * a mark loaded without a PART key is treated as a sheet mark. A non-null part is compared
	 * after resolution.
	 */
	public boolean isSheetMark()
	{
		if (type.equals(trimType))
			return false;
		else if (part == null || sheetPart.equals(getPart()))
			return true;
		else
			return false;
	}

	/**
	 * Trim marks are excluded even when their part resolves to SECTION.
	 */
	public boolean isSectionMark()
	{
		if (type.equals(trimType))
			return false;
		else if (sectionPart.equals(getPart()))
			return true;
		else
			return false;
	}

	public String getPart()
	{
		return resolve(part);
	}

	/**
	 * Starts with an empty parameter table and then applies the preset matching markType; an
	 * unrecognised markType applies nothing, leaving the field initialisers in place.
	 */
	public MarkTicketParameters(String markType, FastTrackContext context)
	{
		super(new Hashtable(), context);
		if (trimType.equals(markType))
			defaultTrim();
		else if (rectangleType.equals(markType))
			defaultRectangle();
		else if (sluglineType.equals(markType))
			defaultSlugline();
		else if (imageMarkType.equals(markType))
			defaultImageMark();
		else if (impositionType.equals(markType))
			defaulImposition();
		else if (barcodeType.equals(markType))
			defaultBarcode();
	}

	/**
	 * Same as the two-argument form with a null context.
	 */
	public MarkTicketParameters(String markType)
	{
		this(markType, null);
	}

	/**
	 * Trim preset: the only preset that sets bitMask, weight and length, and the only one that
	 * uses PAGE as its part.
	 */
	public void defaultTrim()
	{
		type = trimType;
		bitMask = 30;
		offset = "2.0";
		length = "5.0";
		weight = "0.1";
		foreGroundColor = darkest;
		part = pagePart;
	}

	/**
	 * Rectangle preset: a fixed 10 by 10 size with no size mode set, anchored BRBR to the plate,
	 * with a full-opacity registration foreground and no background.
	 */
	public void defaultRectangle()
	{
		offset = "0.0";
		offsetV = "0.0";
		type = rectangleType;
		anchor = "BRBR";
		part = sheetPart;
		reference = plate;
		foreGroundColor = registration;
		foreGroundOpacity = "1.0";
		backGroundColor = none;
		backGroundOpacity = "1.0";
		orientation = "0";
		vSize = "10";
		hSize = "10";
		insetTop = "0";
		insetBottom = "0";
		insetLeft = "0";
		insetRight = "0";
		clipOn = plate;
		horizontalAlignment = center;
		// Each preset except trim and imposition ends with the shared collation defaults.
		defaultCollating();
	}

	/**
	 * Slugline preset: the content is a template of tname tags joined by underscores, and both
	 * size modes are AUTO, so the vSize and hSize of 0 are placeholders.
	 */
	public void defaultSlugline()
	{
		offset = "0.0";
		offsetV = "0.0";
		type = sluglineType;
		anchor = "BRBR";
		part = sheetPart;
		reference = plate;
		// The tags are left as text here; this class does not expand them.
		content = "<tname_plate_impositionname/>_<tname_plate_sheetname/>_<tname_plate_sheetside/>";
		foreGroundColor = registration;
		backGroundColor = none;
		orientation = "0";
		vSizeMode = auto;
		hSizeMode = auto;
		vSize = "0";
		hSize = "0";
		insetTop = "0";
		insetBottom = "0";
		insetLeft = "0";
		insetRight = "0";
		fontSize = "8";
		clipOn = plate;
		horizontalAlignment = center;
		textOrientation = "HORIZONTAL";
		defaultCollating();
	}

	/**
	 * Image preset: empty content, anchored TRTR to the paper rather than the plate, with a
	 * knockout background.
	 */
	public void defaultImageMark()
	{
		offset = "0.0";
		offsetV = "0.0";
		type = imageMarkType;
		anchor = "TRTR";
		part = sheetPart;
		reference = paper;
		content = "";
		foreGroundColor = registration;
		backGroundColor = knockout;
		orientation = "0";
		vSizeMode = auto;
		hSizeMode = auto;
		vSize = "0";
		hSize = "0";
		insetTop = "0";
		insetBottom = "0";
		insetLeft = "0";
		insetRight = "0";
		clipOn = plate;
		horizontalAlignment = center;
		defaultCollating();
	}

	/**
	 * Barcode preset: the same template content as the slugline, CODE128 symbology, magnification
	 * 1, no bar width reduction and an empty narrowBar.
	 */
	public void defaultBarcode()
	{
		offset = "0.0";
		offsetV = "0.0";
		type = barcodeType;
		anchor = "BRBR";
		part = sheetPart;
		reference = plate;
		content = "<tname_plate_impositionname/>_<tname_plate_sheetname/>_<tname_plate_sheetside/>";
		foreGroundColor = registration;
		backGroundColor = none;
		orientation = "0";
		vSizeMode = auto;
		hSizeMode = auto;
		vSize = "0";
		hSize = "0";
		insetTop = "0";
		insetBottom = "0";
		insetLeft = "0";
		insetRight = "0";
		fontSize = "1";
		clipOn = plate;
		horizontalAlignment = center;
		typeOfBarcode = "CODE128";
		barWidthReduction = "0";
		narrowBar = "";
		magnification = "1";
		fontSize = "1";
		defaultCollating();
	}

	/**
	 * Imposition preset sets only the type, so every other field stays null and is omitted from
	 * getTicketParameters.
	 */
	public void defaulImposition()
	{
		type = impositionType;
	}

	/**
	 * Collation is off by default (useCollation "0"). The step defaults to a template tag for the
	 * mark height, which getStep returns unresolved.
	 */
	private void defaultCollating()
	{
		useCollation = "0";
		collationPattern = sawtooth;
		direction = down;
		offsetTop = "0";
		offsetBottom = "0";
		step = "<tname_mark_markheight/>";
	}

	/**
	 * Copies each known key that is present into its field, leaving the rest at their initial
	 * values; no preset is applied. bitMask must be stored as an Integer and every other value as
	 * a String, otherwise the cast throws ClassCastException.
	 */
	public MarkTicketParameters(Hashtable parameters, FastTrackContext context)
	{
		super(parameters, context);

		// Without a MARK_TYPE key, type keeps its TRIM initialiser, so isPageMark returns true.
		if (parameters.containsKey(typeKey))
			type = (String) parameters.get(typeKey);
		if (parameters.containsKey(bitMaskKey))
			bitMask = (Integer) parameters.get(bitMaskKey);
		if (parameters.containsKey(offsetKey))
			offset = (String) parameters.get(offsetKey);
		if (parameters.containsKey(weightKey))
			weight = (String) parameters.get(weightKey);
		if (parameters.containsKey(lengthKey))
			length = (String) parameters.get(lengthKey);

		if (parameters.containsKey(anchorKey))
			anchor = (String) parameters.get(anchorKey);
		if (parameters.containsKey(partKey))
			part = (String) parameters.get(partKey);

		if (parameters.containsKey(referenceKey))
			reference = (String) parameters.get(referenceKey);
		if (parameters.containsKey(contentKey))
			content = (String) parameters.get(contentKey);
		if (parameters.containsKey(foreGroundColorKey))
			foreGroundColor = (String) parameters.get(foreGroundColorKey);
		if (parameters.containsKey(foreGroundOpacityKey))
			foreGroundOpacity = (String) parameters.get(foreGroundOpacityKey);

		if (parameters.containsKey(backGroundColorKey))
			backGroundColor = (String) parameters.get(backGroundColorKey);
		if (parameters.containsKey(backGroundOpacityKey))
			backGroundOpacity = (String) parameters.get(backGroundOpacityKey);
		if (parameters.containsKey(offsetVKey))
			offsetV = (String) parameters.get(offsetVKey);
		if (parameters.containsKey(orientationKey))
			orientation = (String) parameters.get(orientationKey);

		if (parameters.containsKey(insetTopKey))
			insetTop = (String) parameters.get(insetTopKey);
		if (parameters.containsKey(insetBottomKey))
			insetBottom = (String) parameters.get(insetBottomKey);
		if (parameters.containsKey(insetLeftKey))
			insetLeft = (String) parameters.get(insetLeftKey);
		if (parameters.containsKey(insetRightKey))
			insetRight = (String) parameters.get(insetRightKey);

		if (parameters.containsKey(fontSizeKey))
			fontSize = (String) parameters.get(fontSizeKey);
		if (parameters.containsKey(clipOnKey))
			clipOn = (String) parameters.get(clipOnKey);
		if (parameters.containsKey(vSizeKey))
			vSize = (String) parameters.get(vSizeKey);
		if (parameters.containsKey(hSizeKey))
			hSize = (String) parameters.get(hSizeKey);

		if (parameters.containsKey(vSizeModeKey))
			vSizeMode = (String) parameters.get(vSizeModeKey);
		if (parameters.containsKey(hSizeModeKey))
			hSizeMode = (String) parameters.get(hSizeModeKey);
		// Unlike the other keys, a missing alignment is filled with LEFT instead of left null.
		// Round trips therefore differ from the presets' CENTER only when the key was absent.
		if (parameters.containsKey(horizontalAlignmentKey))
		{
			horizontalAlignment = (String) parameters.get(horizontalAlignmentKey);
		} else
			horizontalAlignment = left;

		if (parameters.containsKey(typeOfBarcodeKey))
			typeOfBarcode = (String) parameters.get(typeOfBarcodeKey);
		if (parameters.containsKey(content2Key))
			content2 = (String) parameters.get(content2Key);
		if (parameters.containsKey(barWidthReductionKey))
			barWidthReduction = (String) parameters.get(barWidthReductionKey);
		if (parameters.containsKey(ratioKey))
			ratio = (String) parameters.get(ratioKey);
		if (parameters.containsKey(narrowBarKey))
			narrowBar = (String) parameters.get(narrowBarKey);
		if (parameters.containsKey(lightMarginIndicatorKey))
			lightMarginIndicator = (String) parameters.get(lightMarginIndicatorKey);
		if (parameters.containsKey(magnificationKey))
			magnification = (String) parameters.get(magnificationKey);

		// Collation
		if (parameters.containsKey(useCollationKey))
			useCollation = (String) parameters.get(useCollationKey);
		if (parameters.containsKey(collationPatternKey))
			collationPattern = (String) parameters.get(collationPatternKey);
		if (parameters.containsKey(directionKey))
			direction = (String) parameters.get(directionKey);
		if (parameters.containsKey(offsetTopKey))
			offsetTop = (String) parameters.get(offsetTopKey);
		if (parameters.containsKey(offsetBottomKey))
			offsetBottom = (String) parameters.get(offsetBottomKey);
		if (parameters.containsKey(stepKey))
			step = (String) parameters.get(stepKey);
		if (parameters.containsKey(textOrientationKey))
			textOrientation = (String) parameters.get(textOrientationKey);
	}

	/**
	 * Builds a fresh table containing only the non-null fields; the null checks matter because
	 * Hashtable.put throws NullPointerException on a null value. ord and the cached double values
	 * are not written, so they do not survive a round trip through the Hashtable constructor.
	 */
	@Override
	public Hashtable getTicketParameters()
	{
		// A new table on each call, so callers can modify it without affecting this object's
		// fields.
		Hashtable parameters = new Hashtable();

		if (type != null)
			parameters.put(typeKey, type);
		if (bitMask != null)
			parameters.put(bitMaskKey, bitMask);
		if (offset != null)
			parameters.put(offsetKey, offset);
		if (weight != null)
			parameters.put(weightKey, weight);
		if (length != null)
			parameters.put(lengthKey, length);
		if (content != null)
			parameters.put(contentKey, content);
		if (part != null)
			parameters.put(partKey, part);
		if (reference != null)
			parameters.put(referenceKey, reference);
		if (offsetV != null)
			parameters.put(offsetVKey, offsetV);
		if (foreGroundColor != null)
			parameters.put(foreGroundColorKey, foreGroundColor);
		if (foreGroundOpacity != null)
			parameters.put(foreGroundOpacityKey, foreGroundOpacity);
		if (backGroundColor != null)
			parameters.put(backGroundColorKey, backGroundColor);
		if (backGroundOpacity != null)
			parameters.put(backGroundOpacityKey, backGroundOpacity);
		if (anchor != null)
			parameters.put(anchorKey, anchor);
		if (orientation != null)
			parameters.put(orientationKey, orientation);
		if (vSize != null)
			parameters.put(vSizeKey, vSize);
		if (hSize != null)
			parameters.put(hSizeKey, hSize);
		if (vSizeMode != null)
			parameters.put(vSizeModeKey, vSizeMode);
		if (hSizeMode != null)
			parameters.put(hSizeModeKey, hSizeMode);
		if (horizontalAlignment != null)
			parameters.put(horizontalAlignmentKey, horizontalAlignment);
		if (insetTop != null)
			parameters.put(insetTopKey, insetTop);
		if (insetBottom != null)
			parameters.put(insetBottomKey, insetBottom);
		if (insetLeft != null)
			parameters.put(insetLeftKey, insetLeft);
		if (insetRight != null)
			parameters.put(insetRightKey, insetRight);
		if (fontSize != null)
			parameters.put(fontSizeKey, fontSize);
		if (clipOn != null)
			parameters.put(clipOnKey, clipOn);
		if (typeOfBarcode != null)
			parameters.put(typeOfBarcodeKey, typeOfBarcode);
		if (content2 != null)
			parameters.put(content2Key, content2);
		if (barWidthReduction != null)
			parameters.put(barWidthReductionKey, barWidthReduction);
		if (ratio != null)
			parameters.put(ratioKey, ratio);
		if (narrowBar != null)
			parameters.put(narrowBarKey, narrowBar);
		if (lightMarginIndicator != null)
			parameters.put(lightMarginIndicatorKey, lightMarginIndicator);
		if (magnification != null)
			parameters.put(magnificationKey, magnification);

		// Collation
		if (useCollation != null)
			parameters.put(useCollationKey, useCollation);
		if (collationPattern != null)
			parameters.put(collationPatternKey, collationPattern);
		if (direction != null)
			parameters.put(directionKey, direction);
		if (offsetTop != null)
			parameters.put(offsetTopKey, offsetTop);
		if (offsetBottom != null)
			parameters.put(offsetBottomKey, offsetBottom);
		if (step != null)
			parameters.put(stepKey, step);
		if (textOrientation != null)
			parameters.put(textOrientationKey, textOrientation);

		return parameters;
	}

	/**
	 * Position of the mark as set by a caller; the shown code only stores and returns it.
	 */
	public void setOrd(int ord)
	{
		this.ord = ord;
	}

	public int getOrd()
	{
		return ord;
	}

	/**
	 * Resolved through the inherited resolve, like getPart and getUseCollation; the other string
	 * getters return the stored text as it is.
	 */
	public String getType()
	{
		return resolve(type);
	}

	public String getForeGroundColor()
	{
		return foreGroundColor;
	}

	public String getForeGroundOpacity()
	{
		return foreGroundOpacity;
	}

	public String getBackGroundColor()
	{
		return backGroundColor;
	}

	public String getBackGroundOpacity()
	{
		return backGroundOpacity;
	}

	public String getOffsetV()
	{
		return offsetV;
	}

	/**
	 * The horizontal offset is stored in the field named offset, under the OFFSET key.
	 */
	public String getOffsetH()
	{
		return offset;
	}

	public String getAnchor()
	{
		return anchor;
	}

	public String getOrientation()
	{
		return orientation;
	}

	public String getContent()
	{
		return content;
	}

	public String getContent2()
	{
		return content2;
	}

	public String getRatio()
	{
		return ratio;
	}

	public String getNarrowBar()
	{
		return narrowBar;
	}

	public String getLightMarginIndicator()
	{
		return lightMarginIndicator;
	}

	public String getMagnification()
	{
		return magnification;
	}

	public String getVSizeMode()
	{
		return vSizeMode;
	}

	public String getHSizeMode()
	{
		return hSizeMode;
	}

	public String getHorizontalAlignment()
	{
		return horizontalAlignment;
	}

	public String getVSize()
	{
		return vSize;
	}

	public String getHSize()
	{
		return hSize;
	}

	public String getInsetTop()
	{
		return insetTop;
	}

	public String getInsetBottom()
	{
		return insetBottom;
	}

	public String getInsetLeft()
	{
		return insetLeft;
	}

	public String getInsetRight()
	{
		return insetRight;
	}

	public String getFontSize()
	{
		return fontSize;
	}

	public String getClipOn()
	{
		return clipOn;
	}

	public String getTextOrientation()
	{
		return textOrientation;
	}

	// Collation
	public String getCollationPattern()
	{
		return collationPattern;
	}

	public String getUseCollation()
	{
		return resolve(useCollation);
	}

	public String getDirection()
	{
		return direction;
	}

	public String getOffsetTop()
	{
		return offsetTop;
	}

	public String getOffsetBottom()
	{
		return offsetBottom;
	}

	public String getStep()
	{
		return step;
	}

	public String getReference()
	{
		return reference;
	}

	/**
	 * Returns 0 when no bit mask was set; for example, a mark built with the rectangle preset has
	 * a null bitMask and reports 0.
	 */
	public Integer getBitMask()
	{
		if (bitMask == null)
			return 0;
		else
			return bitMask;
	}

	/**
	 * Computes the weight through the inherited getValue, passing the cached number and the weight
	 * string, and stores the result back in weightValue so later calls start from it. When the
	 * result still equals the 99999999 sentinel, getValue is called once more with the same
	 * arguments before returning.
	 */
	public Double getWeightValue() throws TaskError
	{
		weightValue = getValue(weightValue, weight);
		if (weightValue == initVal)
			weightValue = getValue(weightValue, weight);
		return weightValue;
	}

	/**
	 * Works the same way as getWeightValue, using length and lengthValue.
	 */
	public Double getLengthValue() throws TaskError
	{
		lengthValue = getValue(lengthValue, length);
		if (lengthValue == initVal)
			lengthValue = getValue(lengthValue, length);
		return lengthValue;
	}

	public String getBarWidthReduction()
	{
		return barWidthReduction;
	}

	public String getTypeOfBarcode()
	{
		return typeOfBarcode;
	}
	
	/**
	 * Accepts null, AUTO or FIXED in any letter case, or any value that T_TName does not report as
	 * fully resolved. A value still holding an unexpanded template therefore passes here, and only
	 * fully resolved text is checked against the keywords.
	 */
	public boolean isValidHSizeMode(){
		return (hSizeMode == null || auto.equalsIgnoreCase(hSizeMode) || fixed.equalsIgnoreCase(hSizeMode) || !T_TName.IsFullyResolved(hSizeMode));
	}
	
	/**
	 * Same rule as isValidHSizeMode, applied to the vertical size mode.
	 */
	public boolean isValidVSizeMode(){
		return (vSizeMode == null || auto.equalsIgnoreCase(vSizeMode) || fixed.equalsIgnoreCase(vSizeMode) || !T_TName.IsFullyResolved(vSizeMode));
	}
	
	/**
	 * Accepts null, PLATE, PAPER or MARK in any case, or any value that T_TName does not report as
	 * fully resolved.
	 */
	public boolean isValidClip(){
		return (clipOn == null || plate.equalsIgnoreCase(clipOn) || paper.equalsIgnoreCase(clipOn) || mark.equalsIgnoreCase(clipOn) || !T_TName.IsFullyResolved(clipOn));
	}
	
	/**
	 * Accepts null, LEFT, CENTER or RIGHT in any case, or any value that T_TName does not report
	 * as fully resolved. A mark loaded without the key has LEFT, so it passes.
	 */
	public boolean isValidHorizontalAlignment(){
		return (horizontalAlignment == null || left.equalsIgnoreCase(horizontalAlignment) || center.equalsIgnoreCase(horizontalAlignment) || right.equalsIgnoreCase(horizontalAlignment) || !T_TName.IsFullyResolved(horizontalAlignment));
	}
}
