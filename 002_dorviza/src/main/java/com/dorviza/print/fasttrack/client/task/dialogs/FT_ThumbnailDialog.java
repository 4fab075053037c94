/*
 * Shows the pages of one or more files one thumbnail at a time, with First/Prev/Next/Last buttons,
 * a position label and a zoom slider. The constructor asks a ThumbnailProxy for a thumbnail per
 * page, sized with a scale factor cached per file. It stores each result in iThumbnails and
 * registers this dialog as a listener. thumbnailArrived stores later thumbnails and redraws when
 * the arriving one is the page on screen. Navigation moves iIndex and rebuilds iImage, and
 * applyChanges renders the current state. The shared state (iThumbnails, iIndex, iImage) is
 * changed under the dialog's own lock.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.Thumbnails.ThumbnailListener;
import com.dorviza.print.fasttrack.client.JobModel.Thumbnails.ThumbnailProxy;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A dialog for showing a thumbnail of an image.
 */
public class FT_ThumbnailDialog extends FT_Dialog implements
		ThumbnailListener {

	/**
	 * A listener for changes to the slider for changing the zoom value.
	 */
	private class ZoomChangedHandler implements ChangeListener {

		/**
		 * @see ChangeListener#stateChanged(ChangeEvent)
		 */
		@Override
		public void stateChanged(final ChangeEvent event) {
			// Every slider movement rescales the current image and refreshes the zoom label
			// through applyChanges.
			applyChanges();
		}
	}

	/**
	 * An item in the list of thumbnails.
	 */
	private static class ThumbnailElement implements
	                                     Comparable<ThumbnailElement> {

		/**
		 * The element id is the key used to match arriving thumbnails to a page. The thumbnail may
		 * stay null until one arrives.
		 */
		private String iElementId;
		private BG_TURL iFile;
		private String iPageName;
		private int iPageIndex;
		private Thumbnail iThumbnail;

		private ThumbnailElement(final String elementId,
		   final BG_TURL file, final int pageIndex,
		   final String pageName, final Thumbnail thumbnail) {
			super();
			iThumbnail = null;

			iElementId = elementId;
			iFile = file;
			iPageIndex = pageIndex;
			iPageName = pageName;
			iThumbnail = thumbnail;
		}

		public Thumbnail getThumbnail() {
			return iThumbnail;
		}

		public void setThumbnail(final Thumbnail thumbnail) {
			iThumbnail = thumbnail;
		}

		public String getElementId() {
			return iElementId;
		}

		public BG_TURL getFile() {
			return iFile;
		}

		public String getPageName() {
			return iPageName;
		}

		public int getPageIndex() {
			return iPageIndex;
		}

		/**
		 * @see java.lang.Comparable#compareTo(Object)
		 */
		@Override
		public int compareTo(final ThumbnailElement o) {
			// Orders first by the file name part, ignoring case, then by page index. For example,
			// "b.pdf" page 1 sorts after "A.pdf" page 7.
			int result = getFile().FilePart().compareToIgnoreCase(o
			   .getFile().FilePart());
			if (result != 0) return result;
			return Integer.valueOf(getPageIndex()).compareTo(
			   o.getPageIndex());
		}
	}

	private JLabel iImageLabel;
	private JSlider iZoomSlider;
	private JLabel iZoomLabel;
	private JLabel iPossLabel;
	private DecimalFormat iZoomFormat;
	private ThumbnailProxy iThumbnailProxy;
	private Image iImage;
	private Vector<ThumbnailElement> iThumbnails;
	private int iIndex;
	private JButton iFirst;
	private JButton iPrev;
	private JButton iNext;
	private JButton iLast;
	/**
	 * Caches one scale factor per file, so the file server is queried at most once per file. A
	 * fallback value is cached too.
	 */
	private Hashtable<BG_TURL, Double> iFactorPerFile;

	private double getFactor(final BG_TURL aDocument) {
		Double factor = iFactorPerFile.get(aDocument);
		if (factor != null) {
			return factor.doubleValue();
		}

		// Acts both as the upper limit of the computed factor and as the fallback when the query
		// fails.
		double defaultFactor = 2.835;

		try {
			Hashtable<String, Object> params =
				new Hashtable<String, Object>();
			params.put("VSize", BG_TAnyNull.sInstance);
			params.put("HSize", BG_TAnyNull.sInstance);

			// Missing or non-Double VSize/HSize values make the casts throw, which lands in the
			// catch and uses the default.
			Hashtable<?, ?> result = Finder.getFileServer().Query(aDocument, params);
			double vSize = ((Double) result.get("VSize")).doubleValue();
			double hSize = ((Double) result.get("HSize")).doubleValue();

			// This information is used only to determine which zoom factor is
			// needed to show an image. This method scans for the total number of
			// pixels in an image and decides based on that which zoom factor
			// will be applied to the image (the smaller the number of pixels,
			// the higher the zoom factor).
			// To determine the zoom factor, we divide the maximum number of
			// pixels by the total number of pixels and take the square root of
			// that.
			final int maxPixels = 1024 * 1024;
			// Worked example: 1000 x 500 gives 500000 pixels, and 1048576 / 500000 is about 2.097.
			// Its square root, about 1.448, is below the limit, so 1.448 is used. A 100 x 100
			// image gives a square root of 10.24, which is capped at 2.835. A zero size divides to
			// Infinity, so the cap applies as well.
			final double totalPixels = hSize * vSize;
			factor =
				new Double(
				   Math.min(defaultFactor, Math
				      .sqrt(maxPixels / totalPixels)));
		} catch (Exception e) {
			// Any query or parsing failure is logged and replaced by the default. The default is
			// then cached like a computed value.
			JM_Log.error(e.getMessage(), e);
			factor = new Double(defaultFactor);
		}

		iFactorPerFile.put(aDocument, factor);
		return factor.doubleValue();
	}

	public FT_ThumbnailDialog(final Frame owner,
	   final ThumbnailProxy thumbnailProxy,
	   final Vector<String> elementIds,
	   final Vector<BG_TURL> files, final Vector<Integer> pageIndices,
	   final Vector<String> pageNames) {
		super(owner, "", new String[] { Loc
		   .translate("ft_dialogs.thumbnail.close") });

		iImageLabel = null;
		iZoomSlider = null;
		iZoomLabel = null;
		iPossLabel = null;
		// The zoom number pattern comes from a localized string, so the zoom label's format can
		// vary by locale.
		iZoomFormat = new DecimalFormat(Loc
		   .translate("ft_dialogs.thumbnail.zoomtext"));
		iThumbnailProxy = null;
		iImage = null;
		iThumbnails = new Vector<ThumbnailElement>();
		iIndex = 0;
		iFirst = null;
		iPrev = null;
		iNext = null;
		iLast = null;
		iFactorPerFile = new Hashtable<BG_TURL, Double>();

		iThumbnailProxy = thumbnailProxy;
		// InitContent must run before the loop and applyChanges(), which use the buttons, slider
		// and labels it creates. It runs while the list is still empty, so Next and Last are
		// set afterwards.
		InitContent();

		// The four vectors are parallel and indexed by i. Each must hold at least files.size()
		// entries, or elementAt throws.
		for (int i = 0; i < files.size(); ++i) {
			BG_TURL file = files.elementAt(i);
			String elementId = elementIds.elementAt(i);
			int pageIndex = pageIndices.elementAt(i).intValue();
			String pageName = pageNames.elementAt(i);

			// Adding the element under the same lock that thumbnailArrived takes means an arriving
			// thumbnail is matched against a consistent list.
			synchronized (this) {
				iThumbnailProxy.addThumbnailListener(this);
				Thumbnail thumbnail =
					iThumbnailProxy.getThumbnail(elementId,
					                             file, pageIndex,
					                             -1,
					                             getFactor(file));
				iThumbnails.addElement(new ThumbnailElement(
				   elementId, file, pageIndex, pageName, thumbnail));
			}
		}

		if (!iThumbnails.isEmpty()) {
			ThumbnailElement element = iThumbnails.firstElement();
			// If the image cannot be created, iImage stays null and applyChanges shows no icon.
			try {
				if (element.getThumbnail() != null) {
					iImage = element.getThumbnail().createImage();
				}
			} catch (Exception e) {
				JM_Log.error(e.getMessage(), e);
			}

			iNext.setEnabled(iThumbnails.size() > 1);
			iLast.setEnabled(iThumbnails.size() > 1);
		}

		// applyChanges reads elementAt(iIndex), so at least one page is needed at this point.
		applyChanges();
	}

	/**
	 * @see ThumbnailListener#thumbnailArrived(Thumbnail)
	 */
	@Override
	public void thumbnailArrived(Thumbnail thumbnail) {
		JM_Log.debug("thumbnail " + thumbnail + " arrived.");
		// A thumbnail without an element id cannot be matched to a page, so it is ignored.
		if (thumbnail.getElementId() == null) return;

		synchronized (this) {
			int index = 0;
			// Does a linear search by element id and updates only the first matching page. index
			// tracks that page's position so it can be compared with the page on screen.
			for (ThumbnailElement element : iThumbnails) {
				if (!thumbnail.getElementId().equals(
				   element.getElementId())) {
					++index;
					continue;
				}

				element.setThumbnail(thumbnail);
				// Thumbnails for other pages are only stored. They are turned into an image when
				// navigation reaches that page.
				if (index == iIndex) {
					try {
						iImage = thumbnail.createImage();
					} catch (Exception e) {
						JM_Log.error(e.getMessage(), e);
						iImage = null;
					}
					applyChanges();
				}
				break;
			}
		}
	}

	public void applyChanges() {
		ThumbnailElement element = iThumbnails.elementAt(iIndex);
		// Decides between the ordinary title and the "definitive" title. A missing thumbnail
		// counts as not definite.
		boolean definite =
			(element.getThumbnail() == null ? false : element
			   .getThumbnail().isDefinite());

		// With no image, or with the slider at zero, the label is cleared instead of scaling to a
		// zero size.
		if (iImage == null || iZoomSlider.getValue() == 0) {
			iImageLabel.setIcon(null);
		} else {
			try {
				Thumbnail thumbnail = element.getThumbnail();
				// The scaled size is the file factor times the thumbnail size times slider/100,
				// truncated to int. For example, a factor of 1.448, a width of 600 and a slider at
				// 50 gives 1.448 * 600 * 0.5 = 434.4, so 434 px.
				double zoom = iZoomSlider.getValue() / 100.0;
				iImageLabel.setIcon(new ImageIcon(iImage
				   .getScaledInstance((int) (getFactor(thumbnail
				      .getFileUrl())
				      * thumbnail.getImageWidth() * zoom), (int) (getFactor(thumbnail
				      .getFileUrl())
				      * thumbnail.getImageHeight() * zoom),
				      Image.SCALE_FAST)));
			} catch (Exception e) {
				JM_Log.error(e.getMessage(), e);
			}
		}

		// Shows the slider as a fraction through the localized pattern. For example, 50 is passed
		// as 0.5.
		iZoomLabel.setText(iZoomFormat.format(iZoomSlider.getValue()
		   / 100.0f));
		iPossLabel.setText(Loc.translate(
		   "ft_dialogs.thumbnail.position",
		   new Object[] { String.valueOf(iIndex + 1),
		         String.valueOf(iThumbnails.size()) }));
		setTitle(Loc.translate(
		   (definite ? "ft_dialogs.thumbnail.title.definitive"
		         : "ft_dialogs.thumbnail.title"), new Object[] {
		         element.getFile().toString2(),
		         element.getPageName() }));
	}

	/**
	 * @see FT_Dialog#actionPerformed(ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the four navigation commands are handled here. Any other command, such as the close
		// button, goes to FT_Dialog after the lock is released.
		boolean changed = false;
		synchronized (this) {
			if ("FIRST".equals(e.getActionCommand())) {
				iIndex = 0;
				changed = true;
			} else if ("PREV".equals(e.getActionCommand())) {
				// Clamps at the ends, so Prev on the first page and Next on the last page leave
				// iIndex unchanged.
				iIndex = Math.max(0, iIndex - 1);
				changed = true;
			} else if ("NEXT".equals(e.getActionCommand())) {
				iIndex = Math.min(iThumbnails.size() - 1, iIndex + 1);
				changed = true;
			} else if ("LAST".equals(e.getActionCommand())) {
				iIndex = iThumbnails.size() - 1;
				changed = true;
			}

			if (changed) {
				// First/Prev are enabled only after the first page, and Next/Last only before the
				// last page.
				iFirst.setEnabled(iIndex > 0);
				iPrev.setEnabled(iIndex > 0);
				iNext.setEnabled(iIndex < iThumbnails.size() - 1);
				iLast.setEnabled(iIndex < iThumbnails.size() - 1);

				ThumbnailElement element = iThumbnails.elementAt(iIndex);
				try {
					// Rebuilds the image for the new page. It is null when no thumbnail has
					// arrived yet, and thumbnailArrived fills it in later.
					iImage =
						(element.getThumbnail() == null ? null
						      : element.getThumbnail()
						         .createImage());
				} catch (Exception ex) {
					JM_Log.error(ex.getMessage(), ex);
					iImage = null;
				}
				applyChanges();
			}
		}
		if (!changed) {
			super.actionPerformed(e);
		}
	}

	/**
	 * @see java.awt.Component#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// Stops receiving thumbnails once the dialog is hidden. Showing it again does not register
		// the listener again.
		if (!visible) {
			iThumbnailProxy.removeThumbnailListener(this);
		}
		super.setVisible(visible);
	}

	private void InitContent() {
		JPanel contents = new JPanel(new BorderLayout(0, 0));

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5,
		   5));
		iFirst =
			new JButton(Loc.translate("ft_dialogs.thumbnail.first"));
		iFirst.addActionListener(this);
		iFirst.setActionCommand("FIRST");
		iFirst.setPreferredSize(new Dimension(90, 23));
		// Starts disabled because iIndex is 0 when the dialog opens.
		iFirst.setEnabled(false);
		panel.add(iFirst);
		iPrev =
			new JButton(Loc.translate("ft_dialogs.thumbnail.prev"));
		iPrev.addActionListener(this);
		iPrev.setActionCommand("PREV");
		iPrev.setPreferredSize(new Dimension(90, 23));
		iPrev.setEnabled(false);
		panel.add(iPrev);
		iPossLabel =
			new JLabel(Loc.translate(
			   "ft_dialogs.thumbnail.position",
			   new Object[] { String.valueOf(iIndex + 1),
			         String.valueOf(iThumbnails.size()) }));
		iPossLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iPossLabel.setPreferredSize(new Dimension(40, 20));
		panel.add(iPossLabel);
		// The range is 0 to 100, starting at 50. Snapping to the minor ticks keeps values at
		// multiples of 5, so zoom moves in steps of 0.05.
		iZoomSlider =
			new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
		iZoomSlider.addChangeListener(new ZoomChangedHandler());
		iZoomSlider.setFocusable(false);
		iZoomSlider.setPaintTicks(true);
		iZoomSlider.setMajorTickSpacing(100);
		iZoomSlider.setMinorTickSpacing(5);
		iZoomSlider.setSnapToTicks(true);
		iZoomSlider.setPreferredSize(new Dimension(400, 30));
		panel.add(iZoomSlider);
		iZoomLabel =
			new JLabel(iZoomFormat.format(iZoomSlider.getValue()
			   / 100.0f));
		iZoomLabel.setPreferredSize(new Dimension(40, 20));
		iZoomLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(iZoomLabel);
		iNext =
			new JButton(Loc.translate("ft_dialogs.thumbnail.next"));
		iNext.addActionListener(this);
		iNext.setActionCommand("NEXT");
		iNext.setPreferredSize(new Dimension(90, 23));
		// Evaluated while iThumbnails is still empty, so this is false. The constructor sets it
		// again after loading.
		iNext.setEnabled(iThumbnails.size() > 1);
		panel.add(iNext);
		iLast =
			new JButton(Loc.translate("ft_dialogs.thumbnail.last"));
		iLast.addActionListener(this);
		iLast.setActionCommand("LAST");
		iLast.setPreferredSize(new Dimension(90, 23));
		iLast.setEnabled(iThumbnails.size() > 1);
		panel.add(iLast);
		contents.add(panel, BorderLayout.NORTH);

		iImageLabel = new JLabel();
		iImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iImageLabel.setVerticalAlignment(SwingConstants.CENTER);
		JScrollPane imageWrapper = new JScrollPane(iImageLabel);
		imageWrapper.setPreferredSize(new Dimension(500, 600));

		contents.add(imageWrapper, BorderLayout.CENTER);

		setContent(contents);
	}
}
