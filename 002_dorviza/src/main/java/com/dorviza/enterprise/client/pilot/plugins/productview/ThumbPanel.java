package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.dorviza.enterprise.product.part.Part;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * One single Thumbnail, including label
 */
@SuppressWarnings("serial")
public class ThumbPanel extends JLabel {

	/**
	 * Cache shared by all thumbnails and keyed by version ID, so different versions of one part
	 * load separately.
	 */
	private static Hashtable<String, ImageIcon>	sThumbnailCache	= new Hashtable<String, ImageIcon>();

	private ImageIcon							iIcon;
	private Icon								iScaledIcon;
	private ProductTableModel					iModel;
	private Integer								iIndex;
	private static Integer						sHeight;


	/**
	 * Past the limit, the whole cache is dropped at once; nothing is evicted one by one.
	 */
	public static void limitCache(Integer aLimit) {
		// TODO use a lru or lfu cache map here
		if (sThumbnailCache.size() > aLimit) {
			sThumbnailCache = new Hashtable<String, ImageIcon>();
		}
	}

	public static void resetCache() {
		sThumbnailCache = new Hashtable<String, ImageIcon>();
	}
	
	private Integer getMaxHeight(){
		// Read on every call so that a new maximum height applies on the next layout.
		sHeight = ProductView.getMaxHeight();
		return sHeight;
	}

	/** Paint the label, printing any exception instead of propagating it */
	public void paint(Graphics g) {
		try  {
			super.paint(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ThumbPanel() {
		setLayout(new BorderLayout());
	}

	/** @see JComponent#getPreferredSize */
	public Dimension getPreferredSize() {
		int maxHeight = getMaxHeight();
		int w;
		if (iIcon != null && iIcon.getIconHeight() > 0) {
			// If we have an iIcon, use the scaled width
			w = (iIcon.getIconWidth() * maxHeight) / iIcon.getIconHeight();
		} else {
			// otherwise just attempt to be 1 pixel wide
			w = 1;
		}
		return new Dimension(w, maxHeight);
	}

	/** @see JComponent#getMaximumSize */
	public Dimension getMaximumSize() {
		return new Dimension(500, 500);
	}

	/** @see JComponent#getMinimumSize */

	public Dimension getMinimumSize() {
		return new Dimension(32, 32);
	}

	public void updateFromModel() {
		try {
			Part node = iModel.getNode(iIndex);

			String id = node.getWC().getVersionID();

			iIcon = sThumbnailCache.get(id);
			// A cached PDF thumbnail without a positive height is fetched again.
			if (iIcon == null || (iIcon.getIconHeight() <= 0 && node.getFileType().equalsIgnoreCase("pdf"))){	
				try{
					iIcon = (ImageIcon) iModel.getValueAt(iIndex, Part.THUMBNAIL);
					// Hashtable rejects a null value, so a null thumbnail is not cached and the
					// exception is printed below.
					sThumbnailCache.put(id, iIcon);
				}catch (RuntimeException re){
					re.printStackTrace();
				}
			}

			// Scale iIcon to fit our max height and put into iScaledIcon.
			if (iIcon == null || iIcon.getIconHeight() <= 0) {
				iScaledIcon = null;
			} else {
				Dimension d = getPreferredSize();
				Image img = iIcon.getImage();
				iScaledIcon = new ImageIcon(img.getScaledInstance(d.width,
						d.height, Image.SCALE_SMOOTH));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public Icon getIcon() {
		return iScaledIcon;
	}

	public Integer getIndex() {
		return iIndex;
	}

	public void setIndex(Integer i) {
		iIndex = i;
	}

	public ProductTableModel getModel() {
		return iModel;
	}

	public void setModel(ProductTableModel m) {
		iModel = m;
	}
}
