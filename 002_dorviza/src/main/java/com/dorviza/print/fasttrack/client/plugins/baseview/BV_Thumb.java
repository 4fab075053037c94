package com.dorviza.print.fasttrack.client.plugins.baseview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TFocusColor;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public abstract class BV_Thumb extends JComponent
{

	public static final int PAGE_MARK_TOP_LEFT = 0;
	public static final int PAGE_MARK_TOP_RIGHT = 1;

	public static final Color PAGE_DESC_COLOR_MISSING = new Color(74, 96, 214);
	public static final Color PAGE_DESC_COLOR_WAITING = PAGE_DESC_COLOR_MISSING;
	
	private static final Color PAGE_DESC_COLOR_BLANK = new Color(100, 100, 100);
	private static final Color PAGE_BACK_COLOR_EMPTY = new Color(0xff, 0xe6, 0xc8);
	private static final Color PAGE_BACK_COLOR_BLANK = Color.WHITE;

	private static final Color BAR_COLOR_WAITING = new Color(128, 188, 213);
	private static final Color BAR_OUTLINE_COLOR_WAITING = new Color(35, 119, 153);
	private static final Color BAR_COLOR_APPROVED = new Color(175, 222, 121);
	private static final Color BAR_OUTLINE_COLOR_APPROVED = new Color(93, 173, 2);
	private static final Color BAR_COLOR_WARNING = new Color(253, 218, 112);
	private static final Color BAR_OUTLINE_COLOR_WARNING = new Color(224, 169, 2);
	private static final Color BAR_COLOR_REJECTED = new Color(255, 60, 0);
	private static final Color BAR_OUTLINE_COLOR_REJECTED = new Color(199, 0, 0);
	private static final Color BAR_COLOR_OTHER = new Color(232, 232, 232);
	private static final Color BAR_OUTLINE_COLOR_OTHER = new Color(187, 187, 187);

	private static final int SPACE_BAR_2_THUMB = 1;
	private static final int SPACE_THUMB_2_STATUS = 1;

	protected static final double  SCALING_FACTOR = 0.21548821548821548;
	private static final Dimension MIN_THUMB_SIZE_DIM = new Dimension(37, 55);
	private static final Dimension MAX_THUMB_SIZE_DIM = new Dimension(370, 550);

	/* fields */

	private Object  iPrimaryKey;
	private JM_Client iJobModel;
	/**
	 * Volatile because it is written from callers of updateImageIfNeeded and read in paint() on
	 * the event thread.
	 */
	private volatile boolean iDirty    = false;
	private          boolean iWaiting  = false;

	private Thumbnail iThumbnail;

	protected ImageIcon iIconStatusPage = null; //!< status icon of the page
	private ImageIcon iIconStatusTask = null; //!< status icon of the task
	private ImageIcon iIconThumbnail  = null; //!< icon for the image to show (normaly a low-res or empty image)
	private final Object iThumbnailLock = new Object(); //!< guards the thumbnail loading in makeThumbnail
	private Color iBarColor = BAR_COLOR_OTHER;
	private Color iBarOutline = BAR_OUTLINE_COLOR_OTHER;

	private       int          iFrameSize    = 3;
	private       Dimension    iThumbSize    = (Dimension) MIN_THUMB_SIZE_DIM.clone();
	private       String       iTooltipStatusPage = "";
	private       String       iTooltipStatusTask = "";
	private int iNrAssignments = 0;

	// border frame
	private boolean iFrameLeft   = true;
	private boolean iFrameRight  = true;
	private boolean iFrameTop    = true;
	private boolean iFrameBottom = true;

	// bar
	private boolean iBarVisible = true;
	private boolean iStatusPaneVisible = true;

	private Color iColorBackgroundSelect;
	private Color iColorBackgroundSelectInactive;
	private Color iColorBackgroundSelectNo;
	private boolean iSelected = false;
	private boolean iParentFocused = false;
	private String  iFolio          = "";
	protected Font    iFolioFont      = UIManager.getFont("Label.font");
	protected Color   iFolioColor     = Color.BLACK;

	/**
	 * Depends on iFolioFont being declared above this field, because field initializers run in
	 * declaration order.
	 */
	protected int iBarHeight = iFolioFont.getSize() + 4; //TODO: check font size

	//slotmark
	private boolean iDrawSlotMark = false;
	private int     iMarkPosition = PAGE_MARK_TOP_LEFT;

	private MultipleStatus iStatus = new MultipleStatus(FastTrackConstants.STATUS_NO_STATUS, FastTrackConstants.STATUS_NO_STATUS);

	// thump borders

	protected Dimension cMinStatusSize  = new Dimension(26, 13);
	protected Dimension cMinFrameSize   = new Dimension(1, 13);
	protected int cPageIconInsetsTop    = 2;
	protected int cPageIconInsetsLeft   = 4;
	protected int cPageIconInsetsBottom = 2;
	protected int cPageIconInsetsRight  = 4;


	private final Color cBorderPageIconColor = Color.GRAY;

	/* static private methods/attr */

	private static UpdateImageWorker sUpdateImageWorker = new UpdateImageWorker();

	/**
	 * The shared worker starts once, when the class loads, before any thumb exists.
	 */
	static
	{
		sUpdateImageWorker.start();
	}


	/* static methods */

	private static void checkModel( JM_Client model_1, JM_Client model_2 )
	{
		// Models are compared by identity, not by equals().
		if ( model_1 != model_2 )
		{
			throw new IllegalArgumentException("model mismatch: " + model_1 + " vs " + model_2 );
		}
	}

	public static void checkModel( ValueObject elem, JM_Client client )
	{
		JM_Client model = (JM_Client) elem.getModel();
		checkModel( model, client );
	}

	/*
	 * gets a human readable status into a string value
	 */
	public static String getStatusStr( Status status )
	{
		// The translation key is built from the numeric status code. Comment, date and user each
		// add a line only when they are non-null.
		String tooltip = Loc.translate("FastTrack.Plugins.Status." + status.getStatus());
		if ( status.getComment() != null )
		{
			tooltip += "\n" + Loc.translate("FastTrack.Plugins.Comment",status.getComment());
		}
		if ( status.getDate() != null )
		{
			tooltip += "\n" + Loc.translate("FastTrack.Plugins.Date",DateFormat.getInstance().format(status.getDate()));
			
		}
		if ( status.getUserId() != null )
		{
			tooltip += "\n" + Loc.translate("FastTrack.Plugins.User",status.getUserId());
		}
		return tooltip;
	}


	/* public methods */

	public BV_Thumb( Object aValObjId, JM_Client client )
	{
		iPrimaryKey = aValObjId;
		iJobModel = client;
		// Runs from the constructor. If a subclass overrides it, the override runs before the
		// subclass's own fields are initialized.
		initialize();
	}

	public Object getPrimaryKey()
	{
		return iPrimaryKey;
	}
	public void setPrimaryKey( Object aValObjRef, JM_Client client )
	{
		checkModel( iJobModel, client );
		iPrimaryKey = aValObjRef;
		updateThumb();
	}

	public JM_Client getJobModel()
	{
		return iJobModel;
	}

	public void layoutLock() {}

	public void layoutUnlock() {}

	public void setSelected( boolean aSelected )
	{
		if ( iSelected == aSelected )
		{
			return;
		}
		iSelected = aSelected;
		this.setBackground(getBackgroundPaintColor());
	}

	public void setBarVisible( boolean aBarVisible )
	{
		iBarVisible = aBarVisible;
	}

	public void setStatusPaneVisible( boolean aVisible )
	{
		iStatusPaneVisible = aVisible;
	}

	public void setParentFocused( boolean aParentFocused )
	{
		if ( iParentFocused == aParentFocused )
		{
			return;
		}
		iParentFocused = aParentFocused;
		this.setBackground(getBackgroundPaintColor());
		
	}

	public abstract void updateThumb();

	/**
	 * Return whether this component can break the line.
	 */
	public boolean canBreakLine()
	{
		return true;
	}

	/**
	 * force the update if in sync mode of it is visible, otherwise the update is delayed
	 *
	 * @param aUpdateImmediate true to update the image in the calling thread
	 */
	public void updateImageIfNeeded( boolean aUpdateImmediate )
	{
		// Only thumbs with a non-empty visible area load now. A hidden thumb shows the waiting
		// image and is marked dirty, and its first paint() queues the load.
		if ( isShowingOnScreen() )
		{
			iDirty = false;
			if ( aUpdateImmediate )
			{
				updateImage();
			}
			else
			{
				sUpdateImageWorker.updateImage(this);
			}
		}
		else
		{
			makeWaiting();
			iDirty = true;
		}
	}

	public void setFrameBottom( boolean aNewVal )
	{
		if ( iFrameBottom == aNewVal )
		{
			return;
		}
		iFrameBottom = aNewVal;
		repaint();
	}

	public void setFrameLeft( boolean aNewVal )
	{
		if ( iFrameLeft == aNewVal )
		{
			return;
		}
		iFrameLeft = aNewVal;
		repaint();
	}

	public void setFrameRight( boolean aNewVal )
	{
		if ( iFrameRight == aNewVal )
		{
			return;
		}
		iFrameRight = aNewVal;
		repaint();
	}

	public void setFrameTop( boolean aNewVal )
	{
		if ( iFrameTop == aNewVal )
		{
			return;
		}
		iFrameTop = aNewVal;
		repaint();
	}

	/***********************************************************************/
	/** sets the status of the page                                        */
	/**                                                                    */
	/** @param aStatus status of the page, null = no status                */
	/***********************************************************************/
	public void setStatus( MultipleStatus aStatus )
	{
		// Index 0 is the task status, shown below the thumb. Index 1 is the page status, shown in
		// the bar. A null status clears only the icons and tooltips; the bar and folio colors are
		// left as they are.
		iStatus = aStatus;

		if ( iStatus == null )
		{
			// unregister icons
			iIconStatusTask = null;
			iIconStatusPage = null;
			iTooltipStatusTask = "";
			iTooltipStatusPage = "";
			return;
		}

		Status taskStatus      = iStatus.getStatus( 0 ); // gets the status of the task
		Status pageproofstatus = iStatus.getStatus( 1 ); // gets the status of the task parts

		/* get Task */
		// sets the task icon
		iIconStatusTask    = BV_Convert.getHStatusIcon(taskStatus.getStatus());
		// sets the page icon and the tooltips
		iIconStatusPage    = BV_Convert.getBarStatusIcon(pageproofstatus.getStatus());
		iTooltipStatusTask = getStatusStr(taskStatus);
		iTooltipStatusPage = getStatusStr(pageproofstatus);

		// Reset first so the white folio used for code 34 does not carry over to other codes.
		iFolioColor = Color.BLACK;
		// set colors
		switch ( pageproofstatus.getStatus() )
		{
			case FastTrackConstants.STATUS_APPROVAL_OK:
			case FastTrackConstants.STATUS_IMPOSEPROOF_APPROVAL_OK:
				iBarColor = BAR_COLOR_APPROVED;
				iBarOutline = BAR_OUTLINE_COLOR_APPROVED;
			break;
			case FastTrackConstants.STATUS_APPROVAL_WARNING:
				iBarColor = BAR_COLOR_WARNING;
				iBarOutline = BAR_OUTLINE_COLOR_WARNING;
			break;
			case FastTrackConstants.STATUS_APPROVAL_ERROR:
				iBarColor = BAR_COLOR_REJECTED;
				iBarOutline = BAR_OUTLINE_COLOR_REJECTED;
				iFolioColor = Color.WHITE;
			break;
			case FastTrackConstants.STATUS_IMPOSE_APPROVAL_RUNNING:
			case FastTrackConstants.STATUS_APPROVAL_RUNNING:
				iBarColor = BAR_COLOR_WAITING;
				iBarOutline = BAR_OUTLINE_COLOR_WAITING;
			break;
			default:
				iBarColor = BAR_COLOR_OTHER;
				iBarOutline = BAR_OUTLINE_COLOR_OTHER;
		}

		repaint();

	}

	public MultipleStatus getStatus()
	{
		return iStatus;
	}

	public ImageIcon getPageIcon()
	{
		return iIconThumbnail;
	}

	public Dimension getImageSize()
	{
		// Returns a copy so callers cannot change the thumb size.
		return (Dimension) iThumbSize.clone();
	}

	/***********************************************************************/
	/** sets the content of the image                                      */
	/**                                                                    */
	/** @param aImgIcon image to render                                    */
	/***********************************************************************/
	public void setPageIcon(ImageIcon aImgIcon)
	{
		// An icon already at the thumb size is kept as it is. Any other size is scaled to
		// iThumbSize, so aImgIcon must not be null.
		if ( aImgIcon.getIconHeight() == iThumbSize.height && aImgIcon.getIconWidth() == iThumbSize.width )
		{
			iIconThumbnail = aImgIcon;
		}
		else
		{
			iIconThumbnail = new ImageIcon(aImgIcon.getImage().getScaledInstance(iThumbSize.width, iThumbSize.height, java.awt.Image.SCALE_DEFAULT));
		}
		repaint();
	}

	/**
	 * Shows the waiting image
	 */
	public void makeWaiting()
	{
		// The guard avoids rebuilding the waiting image on every call. The other make* methods
		// clear iWaiting so that the next call here takes effect.
		if ( iWaiting )
		{
			// no need to set again
			return;
		}
		
		iWaiting   = true;
		iThumbnail = null;

		setPageIcon(getWaitingImage());
		repaint();
	}

	/**
	 * Sets the icon directly. The generated images are already iThumbSize, so no scaling pass is
	 * needed.
	 */
	public void makeBlank()
	{
		iWaiting      = false;
		iThumbnail    = null;
		iIconThumbnail = getBlankImage();
		repaint();
	}

	public void makeBroken()
	{
		iWaiting      = false;
		iThumbnail    = null;
		iIconThumbnail = getBrokenImage();

		repaint();
	}

	public void makeEmpty()
	{
		iWaiting      = false;
		iThumbnail    = null;
		iIconThumbnail = getEmptyImage();

		repaint();
	}

	/**
	 * Resolves the model that owns aPageId, which may differ from this thumb's model, and asks its
	 * thumbnail proxy for the image. A null thumbnail is thrown so that it ends in the broken
	 * image path like any other failure.
	 */
	public void makeThumbnail( String aPageId, String aDataUrl, int aPlateNbr, int aSem, double aRotation, boolean aScale)
	{
		synchronized ( iThumbnailLock )
		{
			try
			{
				JM_Client assignJobModel = (JM_Client) iJobModel.getElement(aPageId).getModel();
				iThumbnail = assignJobModel.getThumbnailProxy(assignJobModel.getJobId()).getThumbnail(aPageId, new BG_TURL(aDataUrl), aPlateNbr, aSem, aRotation);
				if ( iThumbnail == null )
				{
					throw new NullPointerException("no thumbnail available! (proxy not servicing?)");
				}
				ImageIcon image = (ImageIcon) iThumbnail.createIcon();
				if ( image != null )
				{
					if ( aScale )
					{
						// Resizes the thumb from the source size before setPageIcon, so the icon
						// gets scaled to the new size. For example, a 1000x1400 source gives
						// 215x301, which then goes through the MIN/MAX clamp.
						setPageIconDimension(new Dimension((int) (iThumbnail.getImageWidth() * SCALING_FACTOR), (int) (iThumbnail.getImageHeight() * SCALING_FACTOR)));
					}
					// Cleared before setPageIcon so that a later makeWaiting() is not skipped.
					iWaiting = false;
					setPageIcon(image);
				}
				else
				{
					// no icon yet present, rest till thumbnailservice decides to go..
					makeWaiting();
				}
			}
			catch ( Exception e )
			{
				JM_Log.error(e.getMessage(), e);
				makeBroken();
			}
		}
	}

	/**
	 * Fits the thumb between MIN (37x55) and MAX (370x550) while keeping the aspect ratio. A zero
	 * side is first replaced by the MIN side. Later checks override earlier ones, so the MAX
	 * limits win. For example, 10x100 gives scale 3.7 and ends as 37x370, and 1000x200 gives scale
	 * 0.37 and ends as 370x74. With 10x2000 the width step picks 3.7, then the height step picks
	 * 0.275, and the result is 3x550, below the MIN width.
	 */
	public void setPageIconDimension( Dimension aDim )
	{
		int width = aDim.width;
		int height = aDim.height;
		try
		{
			// if one of the dimensions is zero -> set the dimension to empty icon dimension(MIN)
			if ( width == 0 )
			{
				width = MIN_THUMB_SIZE_DIM.width;
			}
			if ( height == 0 )
			{
				height = MIN_THUMB_SIZE_DIM.height;
			}

			// determine the scale factor
			double scaleFactor = 1;
			// if the width is smaller than MIN_THUMB_SIZE_DIM -> ref is width
			if ( width * scaleFactor < MIN_THUMB_SIZE_DIM.width )
			{
				scaleFactor = (double) MIN_THUMB_SIZE_DIM.width / (double) width;
			}
			// if the height is still smaller than MIN_THUMB_SIZE_DIM -> ref is height
			if ( height * scaleFactor < MIN_THUMB_SIZE_DIM.height )
			{
				scaleFactor = (double) MIN_THUMB_SIZE_DIM.height / (double) height;
			}
			// if the width is still bigger then MAX_THUMB_SIZE_DIM -> ref is the width
			if ( width * scaleFactor > MAX_THUMB_SIZE_DIM.width )
			{
				scaleFactor = (double) MAX_THUMB_SIZE_DIM.width / (double) width;
			}
			// if the height is still bigger then MAX_THUMB_SIZE_DIM -> ref is the height
			if ( height * scaleFactor > MAX_THUMB_SIZE_DIM.height )
			{
				scaleFactor = (double) MAX_THUMB_SIZE_DIM.height / (double) height;
			}

			width = (int) (Math.round(width * scaleFactor));
			height = (int) Math.round((height * scaleFactor));
		}
		catch ( Exception e )
		{
			System.out.println("failed to scale icon");
			e.printStackTrace();
		}
		// The size only changes here. The current icon is not rescaled, so callers set the new
		// icon afterwards.
		iThumbSize.width = width;
		iThumbSize.height = height;
	}

	public void setPageName( String aFolio )
	{
		if ( iFolio == aFolio )
		{
			return;
		}
		iFolio = aFolio;

		repaint();
	}

	//!\brief set the mark position
	public void setMarkPosition( final int aPosition )
	{
		if ( iMarkPosition == aPosition )
		{
			return;
		}
		iMarkPosition = aPosition;
		// The mark position changes the drawing only while the slot mark is shown.
		if ( iDrawSlotMark )
		{
			repaint();	
		}
	}

	//!\brief set the draw mark boolean
	public void setDrawSlotMark( boolean aMarked )
	{
		if ( iDrawSlotMark == aMarked )
		{
			return;
		}
		iDrawSlotMark = aMarked;
		repaint();
	}

	public void setNrAssigments(int aNr)
	{
		if ( iNrAssignments == aNr )
		{
			return;
		}
		iNrAssignments = aNr;
		repaint();
	}

	/* *************************************************************************
	 * methods to override the JComponent function
	 */

	public Dimension getPreferredSize()
	{
		// Width is the frames plus the bordered thumb. Height stacks the top frame, the bar plus
		// 1, the bordered thumb, then 1 + 15 for the status pane, then the bottom frame. For
		// example, with a 37x55 thumb and all frames of 3: width = 3 + 39 + 3 = 45, and height = 3
		// + bar + 1 + 57 + 1 + 15 + 3.
		Rectangle bounds = this.getThumbBoundsWithBorder();

		int width  = this.getFrameLeft() + bounds.width + this.getFrameRight();
		int height = this.getFrameTop();

		if ( iBarVisible )
		{
			height += iBarHeight;
			height += SPACE_BAR_2_THUMB;
		}

		height += bounds.height;

		if ( iStatusPaneVisible )
		{
			height += SPACE_THUMB_2_STATUS;
			height += 15; //TODO: why this value?
		}

		height += this.getFrameBottom();

		return new Dimension(width, height);
	}

	/**********************************************************************************************************************************/
	/** this methods is used to update the tooltip                                                                                    */
	/**                                                                                                                               */
	/**********************************************************************************************************************************/
	public String getToolTipText( final MouseEvent aMouse )
	{
		Point mousePos = aMouse.getPoint();
		Rectangle bounds = this.getThumbBoundsWithBorder();
		// The bar hit area starts at the top frame and is iBarHeight tall. Edges count as inside.
		bounds.y = this.getFrameTop();

		// if the mouse in the area defined by the bar return the tootltip of the page status 
		if ( mousePos.x >= bounds.x && mousePos.x <= bounds.x + bounds.width && mousePos.y >= bounds.y && mousePos.y <= bounds.y + iBarHeight )
		{
			return iTooltipStatusPage;
		}
		else
		{
			// Checks if icon status task is visible
			if ( iIconStatusTask == null )
			{
				return null;
			}

			// The status icon zone is found the same way paintTaskStatus places the icon: centered
			// below the bordered thumb.
			bounds = this.getThumbBoundsWithBorder();

			// defines position of the status pane
			bounds.y += bounds.height + SPACE_THUMB_2_STATUS - 1;
			bounds.x += (bounds.width - iIconStatusTask.getIconWidth()) / 2;

			// if mouse in status zone return the tooltip of the task status
			if ( mousePos.x >= bounds.x && mousePos.x <= bounds.x + iIconStatusTask.getIconWidth() && mousePos.y >= bounds.y && mousePos.y <= bounds.y + iIconStatusTask.getIconHeight() )
			{
				return iTooltipStatusTask;
			}
		}
		return null;
	}

	/**
	 * Returning true makes revalidate() stop at this component instead of laying out its parents.
	 */
	public boolean isValidateRoot()
	{
		return true;
	}

	/**
	 * Paints the component
	 * <ol>
	 *    <li> if the image is not synchronized, updates it </li>
	 *    <li> paints the parent </li>
	 *    <li> prepares graphics to accept correct font design </li>
	 *    <li> paints background </li>
	 *    <li> paints status bar with folio name and page status </li>
	 *    <li> paint icon </li>
	 *    <li> paint fog </li>
	 *    <li> paint assignment marks </li>
	 *    <li> paint marks </li>
	 *    <li> paint task status </li>
	 * </ol>
	 */
	public void paint( Graphics aGraphics )
	{
		try
		{
			// The flag is cleared before queuing, so repaints that come before the worker finishes
			// do not queue the thumb again.
			if ( iDirty )
			{
				iDirty = false;
				sUpdateImageWorker.updateImage(this);
			}

			// super
			super.paint(aGraphics);

			// Desktop font hints, such as the text antialiasing setting, may be absent on some
			// platforms. They are applied only when present.
			Map desktopHints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");

			// force the antialiassing for the text
			if ( desktopHints != null )
			{
				Graphics2D g2d = (Graphics2D) aGraphics;
				g2d.addRenderingHints(desktopHints);
			}

			// retreive old color
			Color origColor = aGraphics.getColor();

			// the background
			paintBackground(aGraphics);

			// the titlebar if visible
			paintBar(aGraphics);

			// get the icon thumb
			paintThumb(aGraphics);

			// paint the fog
			paintFog(aGraphics);

			// paint the assignment marks
			paintAssignments(aGraphics);

			// get the corner marks
			paintSlotMark(aGraphics, this.iMarkPosition);

			// render the taskstatus
			paintTaskStatus(aGraphics);

			// restore orig colors
			aGraphics.setColor(origColor);
		}

		catch ( Exception e )
		{
			JM_Log.error(e.getMessage(), e);
		}
	}


	/* protected methods */

	protected void initialize()
	{
		iColorBackgroundSelect         = UIManager.getColor("Table.selectionBackground");
		
		iColorBackgroundSelectInactive = BG_TFocusColor.getInactiveSelectionBackground();
		iColorBackgroundSelectNo       = UIManager.getColor("Table.background");

		iMarkPosition = PAGE_MARK_TOP_LEFT;
		setBackground(getBackgroundPaintColor());
	}

	/**
	 * This method is used to update the image synchronously if it is needed.
	 */
	protected  abstract void updateImage();

	/**
	 * Paint the folio in the title bar 
	 *
	 * @param aGraphics  graphics context to render in
	 * @param aPageBar   sizes of the status pane
	 */
	protected void paintFolio( Graphics aGraphics, Rectangle aPageBar )
	{
		int x = aPageBar.x + 5;
		int y = aPageBar.y + iBarHeight - 3;
		int width = aPageBar.width;
		width -= 10;

		if ( iIconStatusPage != null )
		{
			width -= iIconStatusPage.getIconWidth();
		}

		aGraphics.setFont(iFolioFont);
		FontMetrics fm = aGraphics.getFontMetrics();

		String workString = iFolio;
		int len = fm.stringWidth(workString);

		if ( len > width )
		{
			int maxLen = fm.stringWidth("...");
			int strLen = workString.length();
			int newLen = len;

			// Drops one character at a time until the text plus "..." fits. If nothing fits, the
			// result is just "...", which may still be wider than the bar.
			while (newLen + maxLen > width && strLen > 0)
			{
				workString = workString.substring(0, strLen - 1);
				newLen = fm.stringWidth(workString);
				strLen--;
			}

			workString += "...";
			len = newLen + maxLen;
		}

		// When the slot mark is at the top right, the folio is right-aligned and the page status
		// icon moves to the left.
		if ( isDrawSlotMark() && getMarkPosition() == BV_Thumb.PAGE_MARK_TOP_RIGHT )
		{
			x = aPageBar.x + aPageBar.width - len - 4;
		}

		aGraphics.setColor(iFolioColor);
		aGraphics.drawString(workString, x, y);
	}

	/**
	 * Paint the status of the page
	 *
	 * @param aGraphics  graphics context to render in
	 * @param aPageBar   sizes of the status pane
	 */
	protected void paintPageStatus( Graphics aGraphics, Rectangle aPageBar )
	{
		// End function if no icon
		if ( iIconStatusPage == null )
		{
			return;
		}

		int x = aPageBar.x + aPageBar.width - iIconStatusPage.getIconWidth() - 5;
		int y = aPageBar.y + 2;

		if ( isDrawSlotMark() && getMarkPosition() == BV_Thumb.PAGE_MARK_TOP_RIGHT )
		{
			x = aPageBar.x + 5;
		}
		aGraphics.drawImage(iIconStatusPage.getImage(), x, y, null);
	}

	/**
	 * Defines the position and size of a thumb 
	 *
	 * @return the bounds of the thumb image
	 */
	protected Rectangle getThumbBounds()
	{
		// The image area sits one pixel inside the border from getThumbBoundsWithBorder: y is
		// offset by 1, and x by 1 only when the left line is drawn.
		Rectangle result = new Rectangle();
		result.x = getFrameLeft();
		result.y = getFrameTop() + 1;

		if ( iBarVisible )
		{
			result.y += iBarHeight + SPACE_BAR_2_THUMB;
		}

		result.width = iThumbSize.width;
		result.height = iThumbSize.height;
		if ( isFrameLeft() )
		{
			result.x++;
		}

		return result;
	}

	/* *************************************************************************
	 * pseudo static accessor to retreive the images (synchronous
	 */

	private ImageIcon getEmptyImage()
	{
		return new ImageIcon(makeTextImage(iThumbSize.width, iThumbSize.height, null, null, PAGE_BACK_COLOR_EMPTY, null));
	}

	private ImageIcon getBrokenImage()
	{
		return new ImageIcon(makeTextImage(iThumbSize.width, iThumbSize.height, Loc.translate("FastTrack.Plugins.Page.MissingContent"), PAGE_DESC_COLOR_MISSING, PAGE_BACK_COLOR_BLANK, UIManager.getFont("Label.font").deriveFont(Font.BOLD, 18f)));
	}

	private ImageIcon getWaitingImage()
	{
		return new ImageIcon(makeTextImage(iThumbSize.width, iThumbSize.height, Loc.translate("FastTrack.Plugins.Page.Waiting"), PAGE_DESC_COLOR_WAITING, PAGE_BACK_COLOR_BLANK, UIManager.getFont("Label.font")));
	}


	private ImageIcon getBlankImage()
	{
		return new ImageIcon(makeTextImage(iThumbSize.width, iThumbSize.height, Loc.translate("FastTrack.Plugins.Page.Blank"), PAGE_DESC_COLOR_BLANK, PAGE_BACK_COLOR_BLANK, UIManager.getFont("Label.font")));
	}

	/**
	 * Builds an image containing the passed text
	 * @param aWidth the width of the image to build
	 * @param aHeight the height of the image to build
	 * @param aText the message to display
	 * @param aMessageColor the color of the text.
	 * @param aBackgroundColor the color of the background.
	 * @param aTextFont the font to use to write the text.
	 * @return an image
	 */
	private Image makeTextImage( int aWidth, int aHeight, String aText, Color aMessageColor, Color aBackgroundColor, Font aTextFont )
	{
		// Empty images pass null text, so only the background is filled.
		BufferedImage image = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_ARGB);

		if ( aWidth != 0 && aHeight != 0 )
		{
			Graphics2D theg = image.createGraphics();
			Map desktopHints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");

			// force the antialiassing for the image
			if ( desktopHints != null )
			{
				theg.addRenderingHints(desktopHints);
			}

			theg.setColor(aBackgroundColor);
			theg.fillRect(0, 0, aWidth, aHeight);

			if ( aText != null && !aText.isEmpty() )
			{
				theg.setColor(aMessageColor);
				theg.setFont(aTextFont);
				int width = SwingUtilities.computeStringWidth(theg.getFontMetrics(), aText);
				int height = theg.getFontMetrics().getHeight();
				// Centers the text. drawString takes the baseline, so the font height is added
				// back. For example, height 55 with font height 15 puts the baseline at 20 + 15 =
				// 35.
				theg.drawString(aText, (aWidth - width) / 2, (aHeight - height) / 2 + height);
			}

			theg.dispose();
		}
		return image;
	}

	/* *************************************************************************
	 * property tools
	 */

	//!< should we draw the background with the selection color
	private Color getBackgroundPaintColor()
	{
		Color result;
		// The inactive selection color is used only when the parent is unfocused and an active
		// selection color exists. Otherwise the table selection or background color is used.
		if ( isSelected() )
		{
			result = iColorBackgroundSelect;

			if ( !isParentFocused() && result != null )
			{
				result = iColorBackgroundSelectInactive;
			}
		}
		else
		{
			result = iColorBackgroundSelectNo;
		}

		return result;
	}

	//!< is this panel selected try impl
	private boolean isSelected()
	{
		return iSelected;
	}

	//!< is the parent focused
	private boolean isParentFocused()
	{
		return iParentFocused;
	}

	/**
	 * isShowing() is still true for a thumb scrolled out of its viewport. The visible rectangle is
	 * empty in that case.
	 */
	private boolean isShowingOnScreen()
	{
		if ( !isShowing() )
		{
			return false;
		}
		Rectangle r = this.getVisibleRect();

		return r.width > 0 && r.height > 0;
	}

	//!< is the bottom frame shown
	private boolean isFrameBottom()
	{
		return iFrameBottom;
	}

	//!< is the left frame shown
	private boolean isFrameLeft()
	{
		return iFrameLeft;
	}

	//!< is the right frame shown
	private boolean isFrameRight()
	{
		return iFrameRight;
	}

	//!< is the top frame shown
	private boolean isFrameTop()
	{
		return iFrameTop;
	}
	//!< get the size of the top frame
	private int getFrameTop()
	{
		if ( !isFrameTop() )
		{
			return 0;
		}
		return iFrameSize;
	}

	//!< get the size of the left frame
	private int getFrameLeft()
	{
		if ( !isFrameLeft() )
		{
			return 0;
		}
		return iFrameSize;
	}

	//!< get the size of the bottom frame
	private int getFrameBottom()
	{
		if ( !isFrameBottom() )
		{
			return 0;
		}
		return iFrameSize;
	}

	//!< get the size of the right frame
	private int getFrameRight()
	{
		if ( !isFrameRight() )
		{
			return 0;
		}
		return iFrameSize;
	}

	/**
	 * Defines the position and size of a thumb including its border
	 *
	 * @return the bounds of the thumb with its border
	 */
	private Rectangle getThumbBoundsWithBorder()
	{
		Rectangle result = new Rectangle();

		result.x = this.getFrameLeft();
		result.y = this.getFrameTop();

		if ( iBarVisible )
		{
			result.y += iBarHeight + SPACE_BAR_2_THUMB;
		}

		// The extra pixels hold the border lines: +1 width for the right line, +2 height for the
		// top and bottom lines, and one more width below when the left line is drawn. For example,
		// 37x55 becomes 39x57.
		result.width = iThumbSize.width + 1;   // thumb width + 1
		result.height = iThumbSize.height + 2; // thumb height + 2

		if ( isFrameLeft() )
		{
			result.width++;
		}

		return result;
	}

	private int getMarkPosition()
	{
		return iMarkPosition;
	}

	private boolean isDrawSlotMark()
	{
		return iDrawSlotMark;
	}

	//!\brief create a right angle triangle which is placed homologous to the fold side
	private Polygon getTriangle( Rectangle aBoundingBox, int aPosition )
	{
		// The triangle covers the marked corner. TOP_LEFT uses the top-left corner plus the ends
		// of the top and left edges. Any other position gives an empty polygon.
		Polygon result = new Polygon();
		switch ( aPosition )
		{
			case BV_Thumb.PAGE_MARK_TOP_LEFT:
				result.addPoint(aBoundingBox.x, aBoundingBox.y);
				result.addPoint(aBoundingBox.x, aBoundingBox.y + aBoundingBox.height);
				result.addPoint(aBoundingBox.x + aBoundingBox.width, aBoundingBox.y);
			break;
			case BV_Thumb.PAGE_MARK_TOP_RIGHT:
				result.addPoint(aBoundingBox.x + aBoundingBox.width, aBoundingBox.y);
				result.addPoint(aBoundingBox.x + aBoundingBox.width, aBoundingBox.y + aBoundingBox.height);
				result.addPoint(aBoundingBox.x, aBoundingBox.y);
			break;
			default:
		}

		return result;
	}


	//!\brief set the coordinates of the last point of the triangle which is placed homologous to the fold side
	private Polygon getTriangle( Rectangle aBoundingBox, Polygon aTriangle, int aPosition )
	{
		// Changes the given polygon in place: its first point moves to the opposite corner, which
		// turns it into the other half of the square.
		switch ( aPosition )
		{
			case BV_Thumb.PAGE_MARK_TOP_LEFT:
				aTriangle.xpoints[0] = aBoundingBox.x + aBoundingBox.width;
				aTriangle.ypoints[0] = aBoundingBox.y + aBoundingBox.height;
			break;
			case BV_Thumb.PAGE_MARK_TOP_RIGHT:
				aTriangle.xpoints[0] = aBoundingBox.x;
				aTriangle.ypoints[0] = aBoundingBox.y + aBoundingBox.height;
			break;
			default:
		}

		return aTriangle;
	}

	/* *************************************************************************
	 * paint tools
	 */

	/*
	 * paints the backgound of the tab
	 */
	private void paintBackground( Graphics aGraphics )
	{
		Rectangle bounds = getBounds();

		aGraphics.setColor(getBackground());
		aGraphics.fillRect(0, 0, bounds.width, bounds.height);
	}

	private void paintThumbBorder( Graphics aGraphics )
	{
		Rectangle bounds = this.getThumbBoundsWithBorder();

		// Minus 1 because the lines are drawn on the last pixel inside the bounds.
		int right = bounds.x + bounds.width - 1;
		int bottom = bounds.y + bounds.height - 1;

		aGraphics.setColor(Color.black);

		// top line
		aGraphics.drawLine(bounds.x, bounds.y, right, bounds.y);
		// bottom
		aGraphics.drawLine(bounds.x, bottom, right, bottom);

		// right line
		aGraphics.drawLine(right, bounds.y, right, bottom);

		// left line
		if ( isFrameLeft() )
		{
			aGraphics.drawLine(bounds.x, bounds.y, bounds.x, bottom);
		}
	}

	// lightens the thumb when it has assignments
	private void paintFog( Graphics aGraphics )
	{
		if ( iNrAssignments == 0 )
		{
			return;
		}
		Rectangle bounds = getThumbBounds();
		// Alpha 150 of 255 lightens the image while keeping it visible.
		aGraphics.setColor(new Color(0xff, 0xff, 0xff, 150));
		aGraphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/**
	 * Add a new corner mark 
	 *
	 * @param aGraphics     graphics context to render in
	 * @param aNbAssignment number of assignments
	 */
	private void paintAssignment( Graphics aGraphics, int aNbAssignment )
	{
		Rectangle bounds = getThumbBounds();
		aGraphics.setColor(new Color(0x32, 0x32, 0x32));

		int xMarkTemp;
		int yMarkTemp;
		int markSize = 4;
		int offset = 3;

			yMarkTemp = bounds.y + offset; // start at top of page
			// Mark i starts 3 + 5*i pixels from the thumb's left edge, with 4-pixel triangles 1
			// pixel apart. On a 37-pixel-wide thumb, marks 0 to 6 fit: mark 6 spans 33 to 37.
			xMarkTemp = bounds.x + offset + (markSize + 1) * aNbAssignment;

			//Create the corner mark and add it to the triangle mark 
			Polygon markTemp = new Polygon();
			markTemp.addPoint(xMarkTemp, yMarkTemp);
			markTemp.addPoint(xMarkTemp, yMarkTemp + markSize);
			markTemp.addPoint(xMarkTemp + markSize, yMarkTemp);

		//Draw corner mark and triangle on current panel
		aGraphics.fillPolygon(markTemp);
	}

	private void paintAssignments( Graphics aGraphics )
	{
		if ( iNrAssignments == 0 )
		{
			return;
		}
		for ( int i = 0; i < iNrAssignments; i++ )
		{
			paintAssignment(aGraphics, i);
		}
	}

	/**
	 * adds a new corner mark
	 *
	 * @param aGraphics graphics context to render in
	 * @param aBBox     bounding box of the mark
	 * @param aPosition position (PAGE_MARK_TOP_LEFT,PAGE_MARK_TOP_RIGHT)
	 */
	private void paintMark( Graphics aGraphics, Rectangle aBBox, int aPosition )
	{
		Color savecolor = aGraphics.getColor();

		if ( aBBox == null )
		{
			return;
		}

		Color backgroundColor = this.getBackground();

		if ( backgroundColor == null )
		{
			return;
		}

		aGraphics.setColor(backgroundColor);

		Polygon tmpTriangle = getTriangle(aBBox, aPosition);

		Polygon originalPage;
		// On a white background the whole box is cleared and only the inner half is outlined. On
		// other backgrounds the corner half is filled with the background and the inner half is
		// filled white, so the page looks folded.
		if ( backgroundColor.getRGB() == Color.WHITE.getRGB() )
		{
			aGraphics.fillRect(aBBox.x, aBBox.y, aBBox.width + 1, aBBox.height);
			originalPage = getTriangle(aBBox, tmpTriangle, aPosition);
		}
		else
		{
			aGraphics.fillPolygon(tmpTriangle);
			aGraphics.drawPolygon(tmpTriangle);

			aGraphics.setColor(Color.white);
			originalPage = getTriangle(aBBox, tmpTriangle, aPosition);
			aGraphics.fillPolygon(originalPage);
		}

		aGraphics.setColor(cBorderPageIconColor);
		aGraphics.drawPolygon(originalPage);

		aGraphics.setColor(savecolor);
	}


	private void paintBarBorder( Graphics aGraphics, Rectangle aPageBar )
	{

		int right = aPageBar.x + aPageBar.width - 1;
		int bottom = aPageBar.y + iBarHeight - 1;

		aGraphics.setColor(iBarOutline);

		// top line
		aGraphics.drawLine(aPageBar.x, aPageBar.y, right, aPageBar.y);
		// bottom
		aGraphics.drawLine(aPageBar.x, bottom, right, bottom);

		// right line
		aGraphics.drawLine(right, aPageBar.y, right, bottom);

		// left line
		if ( isFrameLeft() )
		{
			aGraphics.drawLine(aPageBar.x, aPageBar.y, aPageBar.x, bottom);
		}
	}

	/**
	 * Paint the title bar
	 */
	private void paintBar( Graphics aGraphics )
	{
		// no bar to paint if not visible
		if ( !iBarVisible )
		{
			return;
		}

		// calculate the bar dimension
		int width = this.getPreferredSize().width - this.getFrameLeft() - this.getFrameRight();

		Rectangle bounds = new Rectangle(this.getFrameLeft(), this.getFrameTop(), width, iBarHeight);

		aGraphics.setColor(iBarColor);
		aGraphics.fillRect(bounds.x, bounds.y, bounds.width - 1, bounds.height);

		// paint bar border
		this.paintBarBorder(aGraphics, bounds);

		// render the folio
		this.paintFolio(aGraphics, bounds);

		// render the page status
		this.paintPageStatus(aGraphics, bounds);

	}

	/**
	 * Paint the icon
	 */
	private void paintThumb( Graphics aGraphics )
	{
		paintThumbBorder(aGraphics);

		// get the thumb icon position
		Rectangle bounds = this.getThumbBounds();

		if ( iIconThumbnail != null )
		{
			aGraphics.drawImage(iIconThumbnail.getImage(), bounds.x, bounds.y, null);
		}
	}

	/**
	 * Paint the task status
	 */
	private void paintTaskStatus( Graphics aGraphics )
	{
		if( !iStatusPaneVisible )
		{
			return;
		}

		// Checks of icons are visible
		if ( iIconStatusTask == null )
		{
			return;
		}

		Rectangle bounds = this.getThumbBoundsWithBorder();

		bounds.y += bounds.height + SPACE_THUMB_2_STATUS - 1;
		bounds.x += (bounds.width - iIconStatusTask.getIconWidth()) / 2;
		if ( iIconStatusTask != null )
		{
			aGraphics.drawImage(iIconStatusTask.getImage(), bounds.x, bounds.y, null);
		}
	}

	/**
	 * Draw the corner mark, make hidden zone behind
	 *
	 * @param aGraphics graphics context to render in
	 */
	private void paintSlotMark( Graphics aGraphics, int aMarkPosition )
	{
		// Draw corner mark
		if ( !iDrawSlotMark )
		{
			return;
		}

		Rectangle bBox;

		// Calculate boundingBox for corner mark
		bBox = getThumbBoundsWithBorder();

		// width and height of the corner mark
		int length = 10;
		// The mark is a 10x10 box in a corner of the bordered thumb. For top right it is shifted
		// by width - 10 - 1, so it ends on the right border line.
		Rectangle rectTmp = new Rectangle(bBox.x, bBox.y, length, length);

		if ( aMarkPosition == BV_Thumb.PAGE_MARK_TOP_RIGHT )
		{
			rectTmp.x += bBox.width - rectTmp.width - 1;
		}

		this.paintMark(aGraphics, rectTmp, aMarkPosition);
	}

	/**
	 * Single background thread shared by all thumbs. It takes queued thumbs in FIFO order and
	 * calls updateImage() on this thread, not on the event thread. A thumb queued twice is updated
	 * twice, because nothing removes duplicates.
	 */
	private static class UpdateImageWorker extends Thread
	{
		//: elements for the queue
		private LinkedList<BV_Thumb> iQueue = new LinkedList<BV_Thumb>();

		public UpdateImageWorker()
		{
			this.setName(getClass().getSimpleName());
		}

		/**
		 * sync method to add a new BV_Thumb element (which is dirty) to the update queeu
		 */
		public void updateImage( BV_Thumb aThumb )
		{
			synchronized(iQueue)
			{
				iQueue.addLast(aThumb);
				iQueue.notify();
			}
		}

		/**
		 * run method - this sync method command the updateImage sync method
		 */
		public void run()
		{
			while( true )
			{
				try
				{
					// take from the first-in-first-out queue
					BV_Thumb item;
					synchronized(iQueue)
					{
						// wait for a queued element
						if ( iQueue.isEmpty() )
						{
							iQueue.wait();
						}
						item = iQueue.removeFirst();
					}

					// Runs outside the queue lock, so painting threads can keep queuing while one
					// image loads.
					item.updateImage();
				}

				catch ( InterruptedException e )
				{
					JM_Log.warn(this.getName() + " cannot be interrupted!");
				}

				catch ( Exception e )
				{
					JM_Log.error(e.getMessage(), e);
				}
			}
		}
	}
}
