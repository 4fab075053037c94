/*
 * Holds a page thumbnail for an element: encoded image bytes or an in-memory icon, the pixel size
 * of that stored image, a target display height and an optional max size. createImage and
 * createIcon turn the stored image into an Image or Icon, scaling it to the target height and to a
 * given or proportional width when the stored size differs. createIconFromHeight does the same for
 * a height the caller passes. createThumbnail builds one from raw RGB bytes by packing them into
 * pixels and encoding them with ImageIO. The icon field is transient and set only by
 * createDummyThumbnail, so only the byte data survives serialization.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import com.barco.bg.core.server.bgtypes.BG_TURL;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Thumbnail implements Serializable {

	private int iHeight = 0;
	/**
	 * -1 marks the real size as unknown, which it stays under the first constructor because no
	 * data is stored there.
	 */
	private int iRealWidth = -1;
	private int iRealHeight = -1;
	private byte[] iData = null;
	private boolean iIsDefinite = false;
	private String iElementId = null;
	private BG_TURL iFile = null;
	private int iPageIndex = -1; 
	private boolean iIsSaved = false;
	private double iImageWidth = 0;
	private double iImageHeight = 0;
	private transient ImageIcon iImageIcon = null;
    private int iMaxWidth = 0;
    private int iMaxHeight = 0;
	
	public Thumbnail(String anEid,BG_TURL aFile,int aPindex,int aHeight,boolean aDef,boolean aSave) {
		iElementId = anEid;
		iFile = aFile;
		iPageIndex = aPindex;
		iHeight = aHeight;
		iIsDefinite = aDef;
		iIsSaved = aSave;
	}
	
	public Thumbnail(String anEid,BG_TURL aFile,int aPindex,int aHeight,byte[] aData,int aRWidth,int aRHeight,boolean aDef,boolean aSave,double aImageWidth, double aImageHeight) {
		iElementId = anEid;
		iFile = aFile;
		iPageIndex = aPindex;
		iHeight = aHeight;
		iData = aData;
		iRealWidth = aRWidth;
		iRealHeight = aRHeight;
		iIsDefinite = aDef;
		iIsSaved = aSave;
		iImageWidth = aImageWidth;
		iImageHeight = aImageHeight;
	}
	
	public Thumbnail(String anEid,BG_TURL aFile,int aPindex,int aHeight,byte[] aData,int aRWidth,int aRHeight,boolean aDef,boolean aSave,double aImageWidth, double aImageHeight,int maxWidth,int maxHeight) {
		iElementId = anEid;
		iFile = aFile;
		iPageIndex = aPindex;
		iHeight = aHeight;
		iData = aData;
		iRealWidth = aRWidth;
		iRealHeight = aRHeight;
		iIsDefinite = aDef;
		iIsSaved = aSave;
		iImageWidth = aImageWidth;
		iImageHeight = aImageHeight;
        iMaxWidth = maxWidth;
        iMaxHeight = maxHeight;
	}

	public int getHeight() {
		return iHeight;
	}

	public int getRealWidth() {
		return iRealWidth;
	}

	public int getRealHeight() {
		return iRealHeight;
	}

	public byte[] getData() {
		return iData;
	}

	public boolean isDefinite() {
		return iIsDefinite;
	}

	public boolean isSaved() {
		return iIsSaved;
	}


	public String getElementId() {
		return iElementId;
	}

	public BG_TURL getFileUrl() {
		return iFile;
	}

	public int getPageIndex() {
		return iPageIndex;
	}
	
	public double getImageWidth(){
		return iImageWidth;
	}
	
	public double getImageHeight() {
		return iImageHeight;
	}
	
    public void setMaxSize(int maxWidth,int maxHeight) {
        iMaxHeight = maxHeight;
        iMaxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return iMaxHeight;
    }

    public int getMaxWidth() {
        return iMaxWidth;
    }

	/**
	 * A rescale is needed when the target height differs from the real height, or a positive width
	 * is asked that differs from the real width. For height 100, real size 80x100 and aWidth -1,
	 * the result is false.
	 */
	private boolean isRescaleNeeded( int aWidth ) {
		return iHeight != iRealHeight || ( aWidth > 0 && aWidth != iRealWidth );
	}
	// returns true when a positive height is asked that differs from the real size
	private boolean isRescaleFromHeightNeeded( int height ) {
		return height > 0 && (iRealWidth != getWidth(height) || height != iRealHeight );
	}
	
	/**
	 * Scales the real width by the given height with integer division. For real size 80x100 and
	 * height 50 this gives 80*50/100 = 40. A real height of 0 throws ArithmeticException.
	 */
	private int getWidth(int height){
		return iRealWidth * height / iRealHeight;
	}
	
	public Image createImage() throws IOException {
		return createImage( -1 );
	}

	/**
	 * The in-memory icon takes precedence over the byte data, and null is returned when neither is
	 * set. With a non-positive width the scaled width follows the aspect ratio through getWidth.
	 */
	public Image createImage( int aWidth ) throws IOException {
		Image image = null;
		if( iImageIcon != null ) {
			image = iImageIcon.getImage();
		} else if( iData != null ) {
			ImageIcon ii = new ImageIcon( iData );
			image = ii.getImage();
		}
		if( image == null ) {
			return null;
		}
		if( isRescaleNeeded( aWidth ) ){
			// a non-positive width keeps the aspect ratio
			image = image.getScaledInstance( aWidth > 0 ? aWidth : getWidth(iHeight), iHeight, java.awt.Image.SCALE_DEFAULT );
		}
		return image;
	}

	public Icon createIcon() throws IOException {
		return createIcon( -1 );
	}

	/**
	 * Unlike createImage, this returns the stored icon object itself when no rescale is needed,
	 * and otherwise a new ImageIcon.
	 */
	public Icon createIcon( int aWidth ) throws IOException {
		if( iImageIcon != null ) {
			if( isRescaleNeeded( aWidth ) ) {
				return new ImageIcon( iImageIcon.getImage().getScaledInstance(
					aWidth > 0 ? aWidth : getWidth(iHeight), iHeight, java.awt.Image.SCALE_DEFAULT ) );
			}
			return iImageIcon;
		}
		if( iData == null ) {
			return null;
		}
		if( isRescaleNeeded( aWidth ) ) {
			ImageIcon ii = new ImageIcon( iData );
			Image im = ii.getImage();
			return new ImageIcon( im.getScaledInstance( 
				aWidth > 0 ? aWidth : getWidth(iHeight), iHeight, java.awt.Image.SCALE_DEFAULT ) );
		}
		return new ImageIcon( iData );
	}
	
	/**
	 * A non-positive height never causes a rescale, so the image comes back at its stored size.
	 */
	public Icon createIconFromHeight( int height ) throws IOException {
		if( iImageIcon != null ) {
			if( isRescaleFromHeightNeeded( height ) ) {
				return new ImageIcon( iImageIcon.getImage().getScaledInstance(
					getWidth(height), height, java.awt.Image.SCALE_DEFAULT ) );
			}
			return iImageIcon;
		}
		if( iData == null ) {
			return null;
		}
		if( isRescaleFromHeightNeeded( height ) ) {
			ImageIcon ii = new ImageIcon( iData );
			Image im = ii.getImage();
			return new ImageIcon( im.getScaledInstance( 
				getWidth(height), height, java.awt.Image.SCALE_DEFAULT ) );
		}
		return new ImageIcon( iData );
	
	}	

	/**
	 * Changes the target height that isRescaleNeeded and the scaling in createImage and createIcon
	 * use.
	 */
	public void setHeigh(int height) {
		iHeight = height;
	}

	/**
	 * Target height and real size are both taken from the icon, so createImage and createIcon with
	 * no width return it unscaled. It carries no byte data and its saved flag is false.
	 */
	public static Thumbnail createDummyThumbnail( ImageIcon aImageIcon ) {
		Thumbnail thumb = new Thumbnail(null,null,0,aImageIcon.getIconHeight(),null,aImageIcon.getIconWidth(),aImageIcon.getIconHeight(),true,false,aImageIcon.getIconWidth(),aImageIcon.getIconHeight());
		thumb.iImageIcon = aImageIcon;
		return thumb;
	}

	/**
	 * create a thumbnail object that has no data inside.
	 */
	public static Thumbnail createNullThumbnail( String anEid,BG_TURL aFile,int aPindex,int aHeight,boolean aDef ) {
		// Data and real size stay unset, so every create method returns null for this thumbnail.
		return new Thumbnail( anEid, aFile, aPindex, aHeight, aDef, true );
	}


	public static Thumbnail createThumbnail( String anEid, BG_TURL aFile, int aPindex, int aHeight, 
		int aWidth, int aTHeight, byte[] aData, String aExt, boolean aDef, boolean aSave ) throws IOException {
		// Passes 0 for both the image width and the image height.
		return createThumbnail( anEid, aFile, aPindex, aHeight, aWidth, aTHeight, aData, aExt, aDef, aSave, 0, 0 );
	}

	public static Thumbnail createThumbnail( String anEid, BG_TURL aFile, int aPindex, int aHeight, 
		int aWidth, int aTHeight, byte[] aData, String aExt, boolean aDef, boolean aSave, double aImageWidth, double aImageHeigth ) throws IOException {
		// aData must hold at least 3*aWidth*aTHeight bytes, three per pixel in red, green, blue
		// order, row by row; fewer throws ArrayIndexOutOfBoundsException.
		int pixels[] = new int[aWidth*aTHeight];
		for( int i=0; i<aWidth*aTHeight; i++ ) {
			// pack the RGB bytes into an opaque ARGB pixel
			int alpha = 0xff;
			int red = (0xff & aData[3*i])      << 16;
			int green = (0xff & aData[3*i+1])  << 8;
			int blue = 0xff & aData[3*i+2];
			// For bytes 0x10, 0x20 and 0x30 the packed pixel is 0xFF102030.
			pixels[i] = (alpha   << 24)
		            		| red
					| green
					| blue;
		}
		// TYPE_INT_RGB has no alpha channel, so the alpha byte packed above is ignored.
		BufferedImage bimage = new BufferedImage( aWidth, aTHeight, BufferedImage.TYPE_INT_RGB );
		WritableRaster raster = bimage.getRaster();
		raster.setDataElements( 0, 0, aWidth, aTHeight, pixels );
		// The size given here is only the starting capacity; the stream grows as needed.
		ByteArrayOutputStream ostr = new ByteArrayOutputStream( aWidth * aTHeight );
		// aExt names an ImageIO format. If no writer exists for it, write returns false without
		// writing, and data ends up empty.
		ImageIO.write( bimage, aExt, ostr );
		byte[] data = ostr.toByteArray();
		ostr.close();
		// The real size becomes the pixel size aWidth x aTHeight, while aHeight is kept separately
		// as the target display height.
		return new Thumbnail( anEid, aFile, aPindex, aHeight, data, aWidth, aTHeight, aDef, aSave, aImageWidth, aImageHeigth );
	}

}
