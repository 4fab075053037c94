package com.dorviza.print.fasttrack.client.plugins.baseview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.templatenames.monitor.T_TSmartNameMonitor;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TColor;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.preferences.PL_IPreferenceListener;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class BV_Convert
{
	// cache of icons:
	private static Hashtable<String, Icon> sHashIcons = new Hashtable<String, Icon>(1000);
	private static Icon sFileIcon = UIManager.getIcon("FileView.fileIcon");
	
	// default smartname entries:
	public static final String sJobIdTitle = "JID";
	public static final String sHasParam = "Has";
	public static final String sIsParam = "Is";
	
	static
	{
		// Add the templates database for smartnames:
		Loc.addDatabase("templates");
	}
	
	// Smartname templates:
	public static T_TName sTemplateNames;
	public static SN_TModel sTemplateModel;
	
	private static DecimalFormat sSizeFormat = new DecimalFormat("###,###,###,##0.00");
	private static int sDistUnit = BV_Convert.IOB_cMM;
	
	static
	{
		// Create smartname templates:
		sTemplateNames = getTName();
		sTemplateModel = new SN_TModel(sTemplateNames);
		
		// Add preference listener:
		(PL_TPreferenceModel.getInstance()).addPreferenceListener(new PreferenceListener());
		checkPreferences();
	}
	
	public BV_Convert()
	{
	}
	
	public static Icon getTypeIcon(String inType)
	{
		return getIcon(inType, "-file");
	}
	
	public static Icon getIcon(String inIcon)
	{
		return getIcon(inIcon, "");
	}
	
	public static Icon getIcon(String inIcon, String inExtension)
	{
		Icon icon = getHashIcon(inIcon.toLowerCase() + inExtension);
		if (icon == null)
		{
			sHashIcons.put(inIcon.toLowerCase() + inExtension, sFileIcon);
			icon = getHashIcon(inIcon.toLowerCase() + inExtension);
		}
		return icon;
	}
	
	private static BG_TImageIcon createIcon(String inIcon)
	{
		BG_TImageIcon resultIcon = new BG_TImageIcon(inIcon);
		
		// Only 5 tries:
		for (int Index = 0; Index < 5; Index++)
		{
			if (resultIcon.getImageLoadStatus() == MediaTracker.COMPLETE)
			{
				break;
			}
			resultIcon = new BG_TImageIcon(inIcon);
		}
		
		if (resultIcon.getImageLoadStatus() != MediaTracker.COMPLETE)
		{
			JM_Log.error("Unable to load icon for " + inIcon);
		}
		return resultIcon;
	}
	
	private static Icon getHashIcon(String inIcon)
	{
		try
		{
			if (inIcon == null || inIcon.equals(""))
			{
				return null;
			}
			if ((sHashIcons.containsKey(inIcon) == false) || (sHashIcons.get(inIcon) == null))
			{
				sHashIcons.put(inIcon, createIcon(inIcon));
			}
			return sHashIcons.get(inIcon);
		} catch (Throwable E)
		{
		}
		return null;
	}
	
	/*******************************************************************************************************************************************
	 * Scales a page image differently in width and height according to the page proportions
	 * 
	 * @param inImage
	 *            Icon to be scaled
	 * @param inImageWidth
	 *            Width multiplier; values below 1 are treated as 1
	 * @param inPageWidth
	 *            Real page width
	 * @param inPageHeight
	 *            Real page height
	 * @return The Scaled image
	 ******************************************************************************************************************************************/
	public static Image scalePageImage(Image inImage, int inImageWidth, float inPageWidth, float inPageHeight)
	{
		if (inImage == null || inPageWidth == 0 || inPageHeight == 0 || inPageWidth == inPageHeight)
		{
			return inImage;
		}
		
		// calculate scale factor for height:
		float scaleFactor = inPageWidth / inPageHeight;
		
		// Get real image height:
		int imageHeight = inImage.getHeight(null);
		if (imageHeight < 0)
		{
			return inImage;
		}
		
		int newHeight = (int) (imageHeight * scaleFactor);
		if (inImageWidth <= 0)
		{
			inImageWidth = 1;
		}
		return scalePageImage(inImage, imageHeight, newHeight * inImageWidth);
	}
	
	public static Image scalePageImage(Image inImage, int inHeight, int inNewWidth)
	{
		if (inImage == null || inNewWidth == 0 || inHeight == 0 || inNewWidth == inHeight)
		{
			return inImage;
		}
		
		// scale image:
		return inImage.getScaledInstance(inNewWidth, inHeight, Image.SCALE_DEFAULT);
	}
	
	/****************************************************************************************************************************************************************
	 * Builds a brighter color from a given color (add fixed bright factor)
	 ***************************************************************************************************************************************************************/
	public static Color getBrighterColor(Color inColor)
	{
		return getBrighterColor(inColor, 50);
	}
	
	/****************************************************************************************************************************************************************
	 * Builds a brighter color from a given color (by using the given bright step)
	 ***************************************************************************************************************************************************************/
	public static Color getBrighterColor(Color inColor, int inStepBrighter)
	{
		if (inColor == null)
		{
			return null;
		}
		
		// Now do some brightness:
		int minValue, currentR, currentG, currentB;
		
		// Get color components:
		currentR = inColor.getRed();
		currentG = inColor.getGreen();
		currentB = inColor.getBlue();
		
		// Now apply new factor
		currentR += inStepBrighter;
		currentG += inStepBrighter;
		currentB += inStepBrighter;
		
		// Cut:
		currentR = currentR > 255 ? 255 : currentR;
		currentG = currentG > 255 ? 255 : currentG;
		currentB = currentB > 255 ? 255 : currentB;
		
		// Get minimum value:
		minValue = Math.min(Math.min(currentR, currentG), currentB);
		minValue = minValue + (Math.max(Math.max(currentR, currentG), currentB) - minValue) / 2;
		
		if (minValue > 180)
		{
			minValue = 180;
		}
		inColor = new Color(minValue, minValue, minValue);
		return inColor;
	}
	
	public static ImageIcon getHStatusIcon(int inStatus)
	{
		return getStatusIcon(inStatus, "h_");
	}
	
	public static ImageIcon getBarStatusIcon(int inStatus)
	{
		return getStatusIcon(inStatus, "bar_");
	}
	
	public static Dimension getHStatusIconSize()
	{
		return new Dimension(33, 15);
	}
	
	public static ImageIcon getHStatusIcon(int inStatus1, int inStatus2)
	{
		String key = getIconName(inStatus1, "h_") + "#" + getIconName(inStatus2, "h_");
		boolean createStatus1 = false;
		
		ImageIcon icon1 = getStatusIcon(inStatus1, "h_");
		ImageIcon icon2 = getStatusIcon(inStatus2, "h_");
		
		if (icon2 == null)
		{
			// Only return first icon:
			return icon1;
		}
		else if (icon1 == null)
		{
			// Use the done icon as a size placeholder for the missing first icon:
			createStatus1 = true;
			icon1 = getStatusIcon(FastTrackConstants.STATUS_TASK_OK, "h_");
		}
		
		int hgt = Math.max(icon1.getIconHeight(), icon2.getIconHeight());
		int wid = icon1.getIconWidth() + icon2.getIconWidth();
		
		BufferedImage image = new BufferedImage(wid, hgt, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, wid, hgt);
		
		// Draw the first image only if it is not a placeholder:
		if (createStatus1 == false)
		{
			g.drawImage(icon1.getImage(), 0, 0, null);
		}
		g.drawImage(icon2.getImage(), wid - icon2.getIconWidth(), 0, null);
		
		ImageIcon iIcon = new ImageIcon(image);
		sHashIcons.put(key, iIcon);
		return iIcon;
	}
	
	public static ImageIcon getHStatusIcon(int inStatus, String inSuffix)
	{
		String key = getIconName(inStatus, "h_") + inSuffix;
		if (sHashIcons.containsKey(key) && sHashIcons.get(key) == null)
		{
			return (ImageIcon) sHashIcons.get(key);
		}
		
		ImageIcon icon1 = getStatusIcon(inStatus, "h_");
		ImageIcon icon2 = (ImageIcon) getIcon(inSuffix);
		
		if (icon1 == null)
		{
			return icon2;
		}
		
		int hgt = Math.max(icon1.getIconHeight(), icon2.getIconHeight());
		int wid = icon1.getIconWidth() + icon2.getIconWidth();
		
		BufferedImage image = new BufferedImage(wid, hgt, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) image.getGraphics();
		
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, wid, hgt);
		g.drawImage(icon1.getImage(), 0, 0, null);
		g.drawImage(icon2.getImage(), wid - icon2.getIconWidth(), 0, null);
		
		ImageIcon iIcon = new ImageIcon(image);
		sHashIcons.put(key, iIcon);
		return iIcon;
	}
	
	public static ImageIcon getPageStatusIcon(int inStatus)
	{
		return getStatusIcon(inStatus, "v_");
	}
	
	public static ImageIcon getPlateStatusIcon(int inStatus)
	{
		return getStatusIcon(inStatus, "t_");
	}
	
	private static ImageIcon getStatusIcon(int inStatus, String inPrefix)
	{
		return (ImageIcon) getHashIcon(getIconName(inStatus, inPrefix));
	}
	
	/**********************************************************************************************************************
	 * Returns the icon name from a given status for page/plate/summary
	 * 
	 * @param inStatus
	 *            Status to get the icon name for
	 * @param inPrefix
	 *            Prefix for the icon (h_, bar_, v_ or t_)
	 * @return The icon name corresponding to inStatus (without path and extension!)
	 *********************************************************************************************************************/
	private static String getIconName(int inStatus, String inPrefix)
	{
		String Name = inPrefix;
		switch (inStatus)
		{
		case FastTrackConstants.STATUS_TASK_OK:
		{
			Name += "task_done_successfully";
			break;
		}
		case FastTrackConstants.STATUS_PREFLIGHT_OK:
		{
			Name += "preflight_done_successfully";
			break;
		}
		case FastTrackConstants.STATUS_NORMALIZE_OK:
		{
			Name += "normalize_done_successfully";
			break;
		}
		case FastTrackConstants.STATUS_PROOF_OK:
		{
			Name += "contentproof_done_successfully";
			break;
		}
		case FastTrackConstants.STATUS_APPROVAL_OK:
		{
			Name += "contentapprove_done_successfully";
			break;
		}
		case FastTrackConstants.STATUS_IMPOSEPROOF_APPROVAL_OK:
		{
			Name += "imposeproofapprove_done_successfully";
			break;
		}
		case FastTrackConstants.STATUS_TASK_WARNING:
		{
			Name += "task_done_warning";
			break;
		}
		case FastTrackConstants.STATUS_PREFLIGHT_WARNING:
		{
			Name += "preflight_done_warning";
			break;
		}
		case FastTrackConstants.STATUS_NORMALIZE_WARNING:
		{
			Name += "normalize_done_warning";
			break;
		}
		case FastTrackConstants.STATUS_PROOF_WARNING:
		{
			Name += "contentproof_done_warning";
			break;
		}
		case FastTrackConstants.STATUS_APPROVAL_WARNING:
		{
			Name += "contentapprove_done_warning";
			break;
		}
		case FastTrackConstants.STATUS_TASK_ERROR:
		{
			Name += "task_error";
			break;
		}
		case FastTrackConstants.STATUS_PREFLIGHT_ERROR:
		{
			Name += "preflight_error";
			break;
		}
		case FastTrackConstants.STATUS_NORMALIZE_ERROR:
		{
			Name += "normalize_error";
			break;
		}
		case FastTrackConstants.STATUS_PROOF_ERROR:
		{
			Name += "contentproof_error";
			break;
		}
		case FastTrackConstants.STATUS_APPROVAL_ERROR:
		{
			Name += "contentapprove_error";
			break;
		}
		case FastTrackConstants.STATUS_TASK_RUNNING:
		{
			Name += "task_waiting";
			break;
		}
		case FastTrackConstants.STATUS_PREFLIGHT_RUNNING:
		{
			Name += "preflight_waiting";
			break;
		}
		case FastTrackConstants.STATUS_NORMALIZE_RUNNING:
		{
			Name += "normalize_waiting";
			break;
		}
		case FastTrackConstants.STATUS_PROOF_RUNNING:
		{
			Name += "contentproof_waiting";
			break;
		}
		case FastTrackConstants.STATUS_APPROVAL_RUNNING:
		{
			Name += "contentapprove_waiting";
			break;
		}
		case FastTrackConstants.STATUS_IMPOSE_APPROVAL_RUNNING:
		{
			Name += "imposeproofapprove_waiting";
			break;
		}
		case FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL:
		{
			Name += "rotating_arrow";
			break;
		}
		case FastTrackConstants.STATUS_NO_STATUS:
		{
			Name = "";
			break;
		}
		case FastTrackConstants.STATUS_PAGE_BLANK:
		{
			Name = "";
			break;
		}
		case FastTrackConstants.STATUS_PAGESLOT_EMPTY:
		{
			Name += "no_content";
			break;
		}
		case FastTrackConstants.STATUS_FILE_MISSING:
		{
			Name += "missing_content";
			break;
		}
		default:
			Name = "";
		}
		
		return Name;
	}
	
	/**********************************************************************************************************************
	 * Returns the worst (= highest weight) status from a collection of Status objects
	 * 
	 * @param inStatuses
	 *            Statuses to process.
	 * @return The worst status from inStatuses
	 *********************************************************************************************************************/
	public static Status getWorstStatus(Status[] inStatuses)
	{
		if (inStatuses == null || inStatuses.length == 0)
		{
			return Status.NO_STATUS;
		}
		
		Status resultStatus = inStatuses[0];
		
		for (int Index = 1; Index < inStatuses.length; Index++)
		{
			resultStatus = getWorstStatus(resultStatus, inStatuses[Index]);
		}
		return resultStatus;
	}
	
	/**********************************************************************************************************************
	 * Returns the worst (= highest weight) status from a given array of integers
	 * 
	 * @param inStatuses
	 *            Statuses to process.
	 * @return The worst status from the array
	 *********************************************************************************************************************/
	public static int getWorstStatus(int[] inStatuses)
	{
		if (inStatuses == null || inStatuses.length == 0)
		{
			return FastTrackConstants.STATUS_NO_STATUS;
		}
		
		int statusResult = inStatuses[0];
		
		for (int Index = 1; Index < inStatuses.length; Index++)
		{
			statusResult = getWorstStatus(statusResult, inStatuses[Index]);
		}
		return statusResult;
	}
	
	private static int getWorstStatus(int inStatus1, int inStatus2)
	{
		return FastTrackConstants.STATUS_SUMMARY_WEIGHT[inStatus2] > FastTrackConstants.STATUS_SUMMARY_WEIGHT[inStatus1] ? inStatus2 : inStatus1;
	}
	
	public static Status getWorstStatus(Status inStatus1, Status inStatus2)
	{
		if (inStatus1 == null && inStatus2 == null)
		{
			return null;
		}
		else if (inStatus1 == null)
		{
			return inStatus2;
		}
		else if (inStatus2 == null)
		{
			return inStatus1;
		}
		return inStatus1.combine(inStatus2);
	}
	
	// Unit indices used by the conversion helpers:
	public static final int IOB_cDPT = 0;
	public static final int IOB_cMM = 1;
	public static final int IOB_cInch = 2;
	public static final int IOB_cInchOriginal = 3;
	
	/**************************************************************************************************************************
	 * Converts a value from one unit to another using the original resolution factors
	 * 
	 * @param inDistance
	 *            Value to convert
	 * @param inDistanceUnit
	 *            Unit of the value
	 * @param inResolutionOutputUnit
	 *            Desired unit for output
	 * @return The value in inResolutionOutputUnit
	 *************************************************************************************************************************/
	public static double IOB_Res2ResOriginal(double inDistance, int inDistanceUnit, int inResolutionOutputUnit)
	{
		// Conversion factors per unit index:
		double Factors[] =
		{ 1.0, 25.4, 2.54, 1.0, 1000.0 };
		
		if (inDistanceUnit == inResolutionOutputUnit)
		{
			return inDistance;
		}
		else
		{
			return inDistance * (Factors[inDistanceUnit] / Factors[inResolutionOutputUnit]);
		}
	}
	
	/**************************************************************************************************************************
	 * Transforms a length from one unit (DPT, MM or Inch) to another.
	 * 
	 * @param inSizeA
	 *            Size to transform.
	 * @param inUnitA
	 *            Unit of inSizeA.
	 * @param inUnitB
	 *            Unit to transform in.
	 * @return Size in inUnitB units
	 *************************************************************************************************************************/
	public static double IOB_Size2Size(Double inSizeA, int inUnitA, int inUnitB)
	{
		return IOB_Size2Size(inSizeA.doubleValue(), inUnitA, inUnitB);
	}
	
	/**************************************************************************************************************************
	 * Transforms a length from one unit (DPT, MM or Inch) to another.
	 * 
	 * @param inSizeA
	 *            Size to transform.
	 * @param inUnitA
	 *            Unit of inSizeA.
	 * @param inUnitB
	 *            Unit to transform in.
	 * @return Size in inUnitB units
	 *************************************************************************************************************************/
	public static double IOB_Size2Size(double inSizeA, int inUnitA, int inUnitB)
	{
		// -- Units per inch:
		// IOB_cDPT 72
		// IOB_cMM 25.4
		// IOB_cInch 1
		double Factors[] =
		{ 72.0, 25.4, 1.0 };
		
		if (inUnitA == inUnitB)
		{
			return inSizeA;
		}
		else
		{
			return inSizeA * (Factors[inUnitB] / Factors[inUnitA]);
		}
	}
	
	/**************************************************************************************************************************
	 * Converts a resolution given in a certain unit to another unit
	 * 
	 * @param inResolution
	 *            Resolution to use
	 * @param inResolutionInputUnit
	 *            Resolution unit to use
	 * @param inResolutionOutputUnit
	 *            Desired unit for output
	 * @return Resolution in inResolutionOutputUnit
	 *************************************************************************************************************************/
	public static double IOB_Res2Res(double inResolution, int inResolutionInputUnit, int inResolutionOutputUnit)
	{
		return IOB_Size2Size(inResolution, inResolutionOutputUnit, inResolutionInputUnit);
	}
	
	/**************************************************************************************************************************
	 * Creates an icon for an ink with a given RGB value
	 * 
	 * @param inRed
	 *            Red part (0..1) (use any value smaller than 0 if you dont want to have color)
	 * @param inGreen
	 *            Green part (0..1)
	 * @param inBlue
	 *            Blue part (0..1)
	 *************************************************************************************************************************/
	public static Icon getPreviewIcon(float inRed, float inGreen, float inBlue)
	{
		Icon result;
		String key = ("InkPreview" + inRed + inGreen + inBlue);
		result = sHashIcons.get(key);
		if (result == null)
		{
			result = new InkPreviewIcon(inRed, inGreen, inBlue);
			sHashIcons.put(key, result);
		}
		return result;
	}
	
	/**************************************************************************************************************************
	 * Creates an icon containing all the inks from a list. Inks without preview are shown as white.
	 * 
	 * @param inInks
	 *            Collection of UnifiedInk objects
	 *************************************************************************************************************************/
	public static Icon getPreviewIcon(Collection<UnifiedInk> inInks)
	{
		Icon result;
		String key = ("InksPreview" + inInks.toString());
		if (sHashIcons.containsKey(key) && sHashIcons.get(key) != null)
		{
			result = sHashIcons.get(key);
		}
		else
		{
			result = new InksPreviewIcon(inInks);
			sHashIcons.put(key, result);
		}
		return result;
	}
	
	/**************************************************************************************************************************
	 * Creates an icon for an ink plate separation with a given RGB value
	 * 
	 * @param inRed
	 *            Red part (0..1) (use any value smaller than 0 if you dont want to have color)
	 * @param inGreen
	 *            Green part (0..1)
	 * @param inBlue
	 *            Blue part (0..1)
	 *************************************************************************************************************************/
	public static Icon getPlateSeparationIcon(double inRed, double inGreen, double inBlue)
	{
		return getPlateSeparationIcon((float) inRed, (float) inGreen, (float) inBlue);
	}
	
	/**************************************************************************************************************************
	 * Creates an icon for an ink plate separation with a given RGB value
	 * 
	 * @param inRed
	 *            Red part (0..1) (use any value smaller than 0 if you dont want to have color)
	 * @param inGreen
	 *            Green part (0..1)
	 * @param inBlue
	 *            Blue part (0..1)
	 *************************************************************************************************************************/
	public static Icon getPlateSeparationIcon(float inRed, float inGreen, float inBlue)
	{
		Icon result;
		String key = ("PlateSep" + inRed + inGreen + inBlue);
		if (sHashIcons.containsKey(key) && sHashIcons.get(key) != null)
		{
			result = sHashIcons.get(key);
		}
		else
		{
			result = new InkPlateSeparationIcon(inRed, inGreen, inBlue);
			sHashIcons.put(key, result);
		}
		return result;
	}
	
	/**************************************************************************************************************************
	 * Creates an icon for an ink plate separation with a given RGB value
	 * 
	 * @param inRed
	 *            Red part (0..1) (use any value smaller than 0 if you dont want to have color)
	 * @param inGreen
	 *            Green part (0..1)
	 * @param inBlue
	 *            Blue part (0..1)
	 *************************************************************************************************************************/
	public static Icon getPlateSeparationSelectIcon(double inRed, double inGreen, double inBlue)
	{
		return getPlateSeparationSelectIcon((float) inRed, (float) inGreen, (float) inBlue);
	}
	
	/**************************************************************************************************************************
	 * Creates an icon for an ink plate separation with a given RGB value
	 * 
	 * @param inRed
	 *            Red part (0..1) (use any value smaller than 0 if you dont want to have color)
	 * @param inGreen
	 *            Green part (0..1)
	 * @param inBlue
	 *            Blue part (0..1)
	 *************************************************************************************************************************/
	public static Icon getPlateSeparationSelectIcon(float inRed, float inGreen, float inBlue)
	{
		Icon result;
		String key = ("PlateSepSelect" + inRed + inGreen + inBlue);
		if (sHashIcons.containsKey(key) && sHashIcons.get(key) != null)
		{
			result = sHashIcons.get(key);
		}
		else
		{
			result = new InkPlateSeparationSelectIcon(inRed, inGreen, inBlue);
			sHashIcons.put(key, result);
		}
		return result;
	}
	
	/**************************************************************************************************************************
	 * Returns an OK or NOK icon
	 * 
	 * @param inOK
	 *            True ==> OK icon
	 * @return Icon to represent OK / NOK
	 *************************************************************************************************************************/
	public static Icon getApprovedIcon(boolean inOK)
	{
		String icon = "do_not_enter";
		if (inOK)
		{
			icon = "approve";
		}
		return getHashIcon(icon);
	}
	
	/*************************************************************************************************************************************************
	 * Returns an icon representing the status of a plate (Delivered, Ready, Ripped, Approved)
	 * 
	 * @param inPageDelivered
	 *            Status of plate delivered
	 * @param inPlateReady
	 *            Status of plate ready
	 * @param inPlateRipped
	 *            Status of plate ripped
	 * @param inPlateApproved
	 *            Status of plate approved
	 * @return Matching icon
	 ************************************************************************************************************************************************/
	public static Icon getPlateStatusIcon(int inPageDelivered, int inPlateReady, int inPlateRipped, int inPlateApproved)
	{
		Icon result;
		String key = ("PlateStatus" + inPageDelivered + inPlateReady + inPlateRipped + inPlateApproved);
		if (sHashIcons.containsKey(key) && sHashIcons.get(key) != null)
		{
			result = sHashIcons.get(key);
		}
		else
		{
			result = new PlateStatusIcon(inPageDelivered, inPlateReady, inPlateRipped, inPlateApproved);
			((PlateStatusIcon) result).flush();
			sHashIcons.put(key, result);
		}
		return result;
	}
	
	/*************************************************************************************************************************************************
	 * Returns a TName object for translation of FastTrack variables
	 * 
	 * @return Returns a TName object with all the Fasttrack smartnames that can be used to replace values
	 ************************************************************************************************************************************************/
	public static T_TName getTName()
	{
		T_TName result = new T_TName();
		try
		{
			result.Define((List) getSmartNameMonitor().getSmartNames(Collections.singletonList("tname_fasttrack")).get("tname_fasttrack"));
			
			// Add databases for the smartnames:
			String[] localization = result.GetLocalizationFiles();
			for (int Index = 0; Index < localization.length; Index++)
			{
				Loc.addDatabase(localization[Index]);
			}
		} catch (Exception E)
		{
			JM_Log.error(E.getMessage(), E);
		}
		return result;
	}
	
	private static class PreferenceListener implements PL_IPreferenceListener
	{
		public void preferenceChanged(String inPreference, Object inOldValue, Object inNewValue)
		{
			checkPreferences();
		}
	}
	
	/*************************************************************************************************************************************************
	 * Check if the preferences have been updated and set the internal variable
	 ************************************************************************************************************************************************/
	public static void checkPreferences()
	{
		PL_TPreferenceModel pm = PL_TPreferenceModel.getInstance();
		
		// Now check dist precision:
		Object preferenceValue = pm.GetPreference(UserInfo.Who(), "DIST_PREC");
		
		// Set the default value, or get from prefernce instead:
		int distPrec = (preferenceValue == null ? 3 : ((Integer) preferenceValue).intValue());
		
		// get distance unit:
		preferenceValue = pm.GetPreference(UserInfo.Who(), "DIST_UNIT");
		
		if ((preferenceValue != null) && (((String) preferenceValue).equals("inch")))
		{
			sDistUnit = IOB_cInch;
		}
		else if ((preferenceValue != null) && (((String) preferenceValue).equals("dpt")))
		{
			sDistUnit = IOB_cDPT;
		}
		else
		{
			// Default: mm:
			sDistUnit = IOB_cMM;
		}
		
		StringBuffer s = new StringBuffer("###,###,###,##0.");
		for (int Index = 0; Index < distPrec; Index++)
		{
			s.append("0");
		}
		sSizeFormat = new DecimalFormat(s.toString());
		
	}
	
	/*************************************************************************************************************************************************
	 * Returns the distance unit on the client
	 * 
	 * @return Returns an int indicating the unit
	 ************************************************************************************************************************************************/
	public static int getDistUnit()
	{
		return (sDistUnit);
	}
	
	public static DecimalFormat getSizeFormat()
	{
		return (sSizeFormat);
	}
	
	public static String getNumberString(double WidthMM, double HeightMM, boolean inWithUnitString)
	{
		String _Text = "";
		
		NumberFormat _NF = getSizeFormat();
		
		switch (getDistUnit())
		{
		case BV_Convert.IOB_cMM:
		{
			_Text = _NF.format(WidthMM) + " x " + _NF.format(HeightMM);
			if (inWithUnitString)
			{
				_Text += (" " + (Loc.translate("PageView.PageSlots.Table.Cell.Size.MM")));
			}
			break;
		}
		case BV_Convert.IOB_cDPT:
		{
			_Text = _NF.format(IOB_Size2Size(WidthMM, BV_Convert.IOB_cMM, BV_Convert.IOB_cDPT)) + " x " + _NF.format(IOB_Size2Size(HeightMM, BV_Convert.IOB_cMM, BV_Convert.IOB_cDPT));
			if (inWithUnitString)
			{
				_Text += (" " + (Loc.translate("PageView.PageSlots.Table.Cell.Size.DPT")));
			}
			break;
		}
		case BV_Convert.IOB_cInch:
		{
			_Text = _NF.format(IOB_Size2Size(WidthMM, BV_Convert.IOB_cMM, BV_Convert.IOB_cInch)) + " x " + _NF.format(IOB_Size2Size(HeightMM, BV_Convert.IOB_cMM, BV_Convert.IOB_cInch));
			if (inWithUnitString)
			{
				_Text += (" " + (Loc.translate("PageView.PageSlots.Table.Cell.Size.Inch")));
			}
			break;
		}
		default:
			break;
		}
		return _Text;
	}
	
	public static String getNumberString(double WidthMM, double HeightMM, double OriginalWidthMM, double OriginalHeightMM, boolean inWithUnitString)
	{
		String _Text = BV_Convert.getNumberString(WidthMM, HeightMM, inWithUnitString);
		if (Math.abs(OriginalWidthMM - WidthMM) > COMPARE_DOUBLE || Math.abs(OriginalHeightMM - HeightMM) > COMPARE_DOUBLE)
		{
			_Text += (" (" + BV_Convert.getNumberString(OriginalWidthMM, OriginalHeightMM, inWithUnitString) + ") ");
		}
		
		return _Text;
	}
	
	public static final double COMPARE_DOUBLE = 0.0001;
	
	private static T_TSmartNameMonitor getSmartNameMonitor() throws Exception
	{
		return ((T_TSmartNameMonitor) BG_TResourceContainer.getInstance().getResource(T_TSmartNameMonitor.class));
	}
	
	/*************************************************************************************************************************************************
	 * This Icon draws a little ink preview
	 ************************************************************************************************************************************************/
	private static class InkPreviewIcon implements Icon
	{
		private Color iColor;
		private Color iBorderColor;
		
		public InkPreviewIcon(float inRed, float inGreen, float inBlue)
		{
			if ((inRed < 0) || (inGreen < 0) || (inBlue < 0))
			{
				iColor = null;
				iBorderColor = null;
			}
			else
			{
				iColor = new Color(inRed, inGreen, inBlue);
				iBorderColor = BG_TColor.createDarkerColor(iColor, 0.3f);
			}
		}
		
		public int getIconHeight()
		{
			return 14;
		}
		
		public int getIconWidth()
		{
			return 14;
		}
		
		public void paintIcon(Component inC, Graphics inG, int x, int y)
		{
			if (iColor == null)
			{
				return;
			}
			
			// As size:
			int wid = getIconWidth();
			int hgt = getIconHeight();
			
			// Fill background:
			inG.setColor(Color.WHITE);
			inG.fillRect(x, y, wid, hgt);
			
			// Fill border:
			x++;
			y++;
			wid -= 2;
			hgt -= 2;
			inG.setColor(iBorderColor);
			inG.fillRect(x, y, wid, hgt);
			
			// Fill real color:
			x++;
			y++;
			wid -= 2;
			hgt -= 2;
			inG.setColor(iColor);
			inG.fillRect(x, y, wid, hgt);
		}
	}
	
	/*************************************************************************************************************************************************
	 * This Icon draws a little ink preview for a list of inks
	 ************************************************************************************************************************************************/
	private static class InksPreviewIcon implements Icon
	{
		private Vector<InkPreviewIcon> iIcons;
		
		public InksPreviewIcon(Collection<UnifiedInk> inInks)
		{
			iIcons = new Vector<InkPreviewIcon>(inInks.size());
			for (UnifiedInk Ink : inInks)
			{
				if (Ink.hasPreview())
				{
					iIcons.add(new InkPreviewIcon((float) Ink.getR(), (float) Ink.getG(), (float) Ink.getB()));
				}
				else
				{
					iIcons.add(new InkPreviewIcon(1.0f, 1.0f, 1.0f));
				}
			}
		}
		
		public int getIconHeight()
		{
			return 14;
		}
		
		public int getIconWidth()
		{
			int wid = 14 * iIcons.size();
			if (iIcons.size() > 1)
			{
				wid += iIcons.size() - 1;
			}
			return wid;
		}
		
		public void paintIcon(Component inC, Graphics inG, int x, int y)
		{
			for (InkPreviewIcon Icon : iIcons)
			{
				Icon.paintIcon(inC, inG, x, y);
				x += 15;
			}
		}
	}
	
	private static class InkPlateSeparationIcon implements Icon
	{
		float iRed;
		float iGreen;
		float iBlue;
		
		public InkPlateSeparationIcon(float inRed, float inGreen, float inBlue)
		{
			iRed = inRed;
			iGreen = inGreen;
			iBlue = inBlue;
		}
		
		public int getIconHeight()
		{
			return 18;
		}
		
		public int getIconWidth()
		{
			return 18;
		}
		
		public void paintIcon(Component inC, Graphics inG, int x, int y)
		{
			if ((iRed < 0) || (iGreen < 0) || (iBlue < 0))
			{
				// negative ==> no ink:
				return;
			}
			inG.setColor(Color.WHITE);
			inG.fillRect(2, 2, 11, 11);
			inG.setColor(new Color(iRed, iGreen, iBlue));
			inG.fillRect(3, 3, 9, 9);
		}
	}
	
	private static class InkPlateSeparationSelectIcon implements Icon
	{
		float iRed;
		float iGreen;
		float iBlue;
		
		public InkPlateSeparationSelectIcon(float inRed, float inGreen, float inBlue)
		{
			iRed = inRed;
			iGreen = inGreen;
			iBlue = inBlue;
		}
		
		public int getIconHeight()
		{
			return 18;
		}
		
		public int getIconWidth()
		{
			return 18;
		}
		
		public void paintIcon(Component inC, Graphics inG, int x, int y)
		{
			if ((iRed < 0) || (iGreen < 0) || (iBlue < 0))
			{
				// negative ==> no ink:
				return;
			}
			
			inG.setColor(Color.BLACK);
			inG.fillRect(0, 0, 15, 15);
			inG.setColor(Color.WHITE);
			inG.fillRect(2, 2, 11, 11);
			inG.setColor(new Color(iRed, iGreen, iBlue));
			inG.fillRect(3, 3, 9, 9);
		}
	}
	
	/**********************************************************************************************************************************************************
	 * Small image icon to display the progress status of a plate
	 *********************************************************************************************************************************************************/
	public static class PlateStatusIcon extends BufferedImage implements Icon
	{
		public static final int PLATE_STATUS_EMPTY = 0;
		public static final int PLATE_STATUS_SUCCESSFULL = 1;
		public static final int PLATE_STATUS_RUNNING = 2;
		public static final int PLATE_STATUS_WARNING = 3;
		public static final int PLATE_STATUS_ERROR = 4;
		
		int iPagesDelivered;
		
		int iPlateReady;
		
		int iPlateRipped;
		
		int iPlateApproved;
		
		public PlateStatusIcon(int inPageDelivered, int inPlateReady, int inPlateRipped, int inPlateApproved)
		{
			super(66, 11, TYPE_INT_ARGB);
			iPagesDelivered = inPageDelivered;
			iPlateReady = inPlateReady;
			iPlateRipped = inPlateRipped;
			iPlateApproved = inPlateApproved;
			if ((iPlateReady == PLATE_STATUS_EMPTY) || (iPlateReady == PLATE_STATUS_ERROR))
			{
				if (iPlateRipped != PLATE_STATUS_EMPTY)
				{
					iPlateRipped = PLATE_STATUS_ERROR;
				}
				if (iPlateApproved != PLATE_STATUS_EMPTY)
				{
					iPlateApproved = PLATE_STATUS_ERROR;
				}
			}
		}
		
		private Image getStatusImage(int inStatus)
		{
			ImageIcon Icon = null;
			
			switch (inStatus)
			{
			case PLATE_STATUS_SUCCESSFULL:
			{
				Icon = (ImageIcon) getHashIcon("progress_unit_completed");
				break;
			}
			case PLATE_STATUS_EMPTY:
			default:
			{
				Icon = (ImageIcon) getHashIcon("progress_unit_empty");
				break;
			}
			case PLATE_STATUS_RUNNING:
			{
				Icon = (ImageIcon) getHashIcon("progress_unit_busy");
				break;
			}
			case PLATE_STATUS_WARNING:
			{
				Icon = (ImageIcon) getHashIcon("progress_unit_warning");
				break;
			}
			case PLATE_STATUS_ERROR:
			{
				Icon = (ImageIcon) getHashIcon("progress_unit_error");
				break;
			}
			}
			return Icon.getImage();
		}
		
		public boolean isAllCompleted()
		{
			return ((iPagesDelivered == PLATE_STATUS_SUCCESSFULL) && (iPlateReady == PLATE_STATUS_SUCCESSFULL) && (iPlateRipped == PLATE_STATUS_SUCCESSFULL) && (iPlateApproved == PLATE_STATUS_SUCCESSFULL));
		}
		
		/*
		 * @see java.awt.Image#flush()
		 */
		public void flush()
		{
			super.flush();
			// paint image:
			Graphics2D g2d = (Graphics2D) (this.getGraphics());
			if (isAllCompleted())
			{
				g2d.drawImage(((ImageIcon) getHashIcon("progress_all_completed")).getImage(), 0, 0, null);
				return;
			}
			
			// Draw background:
			Image backImage = ((ImageIcon) getHashIcon("progress_start")).getImage();
			g2d.drawImage(backImage, 0, 0, null);
			
			g2d.drawImage(getStatusImage(iPagesDelivered), 1, 0, null);
			
			Image middleImage = ((ImageIcon) getHashIcon("progress_separator")).getImage();
			g2d.drawImage(middleImage, 13, 0, null);
			
			g2d.drawImage(getStatusImage(iPlateReady), 14, 0, null);
			g2d.drawImage(middleImage, 26, 0, null);
			
			g2d.drawImage(getStatusImage(iPlateRipped), 27, 0, null);
			g2d.drawImage(middleImage, 39, 0, null);
			
			g2d.drawImage(getStatusImage(iPlateApproved), 40, 0, null);
			
			// Draw end image:
			g2d.drawImage(backImage, 52, 0, null);
		}
		
		/*
		 * 
		 * @see javax.swing.Icon#getIconHeight()
		 */
		public int getIconHeight()
		{
			return getHeight();
		}
		
		/*
		 * @see javax.swing.Icon#getIconWidth()
		 */
		public int getIconWidth()
		{
			return getWidth();
		}
		
		/*
		 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
		 */
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.drawImage(this, x, y, null);
		}
	}
}
