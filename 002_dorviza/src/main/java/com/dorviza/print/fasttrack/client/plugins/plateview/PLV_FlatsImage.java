/*
 * Renders the flats of a plate into one off-screen image that doubles as a Swing Icon. addFlats
 * appends flats and calls flush, and flush clears the image to white and redraws every stored
 * flat, drawing its pages first and then its marks. Each element's thumbnail is drawn into a white
 * scratch image, using the element's transform and clip. It is then combined with the current
 * picture by a per-sample minimum, so darker samples win where elements overlap. getLabelPosition
 * reuses the same coordinate flips to find a screen point for an element's label. Drawing,
 * painting and adding are synchronized on the image, which keeps a redraw from interleaving with
 * painting.
 */
package com.dorviza.print.fasttrack.client.plugins.plateview;

import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.server.interfaces.FlatThumbnail;
import com.dorviza.print.fasttrack.server.interfaces.FlatThumbnailElement;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PLV_FlatsImage extends BufferedImage implements Icon {

    /**
     * Flats in the order they were added; the whole list is redrawn on each flush.
     */
    private Vector iFlatThumbnails = null;
    /**
     * Scale factor handed to every element geometry call and used to size each thumbnail.
     */
    private float iSizeKoef;

//////////////////////////// CONSTRUCTORS ////////////////////////////

    public PLV_FlatsImage(int width, int height, float sizeKoef, int imageType){
        super(width, height, imageType);
        iFlatThumbnails = new Vector();
        iSizeKoef = sizeKoef;
    }

///////////////////////////// PUBLIC instance-methods /////////////////////////////

    public synchronized void addFlats(FlatThumbnail[] flats) {
        for (int i = 0; i < flats.length; i++) {
            iFlatThumbnails.add(flats[i]);
        }
        flush();
    }

    /**
     * Composes a y-flip of the image height, the element's transform with negated shear, and an
     * offset to the middle of the trim width. It then keeps only the translation part. Example:
     * identity transform, trim 100x50, image height 200 gives the point (50, 167); without a trim
     * size the point is (0, 217).
     */
    public Point getLabelPosition(FlatThumbnailElement elem) {
        AffineTransform resultTr = new AffineTransform();

        float trimHeight = 0, trimWidth = 0;

        if (elem.hasTrimSize()){
            trimHeight = (float) elem.getVTrim(iSizeKoef);
            trimWidth = (float) elem.getHTrim(iSizeKoef);
        }

        AffineTransform tr;
        // Flips the y axis so that bottom-up element coordinates land on the image's top-down
        // rows.
        tr = new AffineTransform(1, 0, 0, -1, 0, getHeight());
        resultTr.concatenate(tr);

        AffineTransform globCTM = elem.getCTM(iSizeKoef);
        // Keeps the scale and translation but negates both shear terms before the transform is
        // applied.
        globCTM = new AffineTransform(
                globCTM.getScaleX(), -globCTM.getShearY(),
                -globCTM.getShearX(), globCTM.getScaleY(),
                globCTM.getTranslateX(), globCTM.getTranslateY());
        // Moves to half the trim width and to trimHeight minus a fixed 17 units, flipping y again
        // for the label placement.
        tr = new AffineTransform(1, 0, 0, -1, trimWidth / 2, trimHeight - 17);
        globCTM.concatenate(tr);

        resultTr.concatenate(globCTM);

        // Rotation and scale are discarded; the translation is truncated toward zero to whole
        // pixels.
        int dispX = (int) resultTr.getTranslateX();
        int dispY = (int) resultTr.getTranslateY();

        return new Point(dispX, dispY);
    }

    /**
     * The icon size is the image size, so a layout sizes the icon from the width and height given
     * at construction.
     */
    public int getIconHeight() {
        return this.getHeight();
    }

    public int getIconWidth() {
        return this.getWidth();
    }

    /**
     * Synchronized with flush, so a paint never shows a half-redrawn image.
     */
    public synchronized void paintIcon(Component c, java.awt.Graphics g, int x, int y) {
        g.drawImage(this, x, y, null);
    }

    /**
     * Redefines flush as "release cached resources, then redraw everything". Callers therefore get
     * a fresh rendering rather than an emptied image.
     */
    public synchronized void flush() {
        super.flush();

        Graphics g = getGraphics();

        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Elements are drawn in list order, and each flat's marks come after its pages, so later
        // elements are merged over earlier ones.
        for (Iterator I = iFlatThumbnails.iterator(); I.hasNext();) {
            FlatThumbnail flat = (FlatThumbnail) I.next();
            for (int i = 0; i < flat.countPages(); i++) {
                FlatThumbnailElement page = flat.getPage(i);
                drawFlatElem(g, page);
            }

            for (int i = 0; i < flat.countMarks(); i++) {
                FlatThumbnailElement mark = flat.getMark(i);
                drawFlatElem(g, mark);
            }
        }
    }

///////////////////////////// PRIVATE / PROTECTED instance-methods /////////////////////////////

    private GeneralPath getJDFClipPath(FlatThumbnailElement page, AffineTransform jdf2comp) {
        GeneralPath clip = null;
        if (page.hasClipPath()) {
            if (clip == null) {
                clip = new GeneralPath();
            }
            clip.append(page.getClipPath(iSizeKoef), false);
        }

        if (page.hasClipBox()) {
            if (clip == null) {
                clip = new GeneralPath();
            }
            clip.append(page.getClipBox(iSizeKoef), false);
        }

        return clip;
    }

    /**
     * Draws one element by rendering its thumbnail onto a white scratch image the size of this
     * one. It merges that scratch image with the current picture and draws the result back. If the
     * file has no thumbnail, or no icon can be made, the element is skipped.
     */
    private synchronized void drawFlatElem(Graphics g, FlatThumbnailElement page) {

        // Fresh scratch image per element, of the same size and type, so the two can be merged
        // sample by sample.
        BufferedImage mergedImage = new BufferedImage(getWidth(), getHeight(), this.getType());
        Graphics2D img = (Graphics2D)mergedImage.getGraphics();
        // Built without a merge image; the four-argument filter call below supplies one.
        MergeIntensityOp merge = new MergeIntensityOp(null);
        
        AffineTransform diviceCTM = page.getCTM(iSizeKoef);

        try {
            FlatThumbnailElement.ThumbnailFile tClient = page.getFile();
            AffineTransform resultTX = new AffineTransform();
            if (tClient.getThumbnail()==null){
                return;
            }
            Thumbnail thumbnail = tClient.getThumbnail();
            double height = thumbnail.getImageHeight();
            double width = thumbnail.getImageWidth();
            // Example: a thumbnail 400 high with iSizeKoef 0.25 is requested 100 pixels high.
            int realHeight = (int)(height * iSizeKoef); // can be 0
            JM_Log.debug("image width "+width+"; image height "+height+"; real width "+realHeight+"; real height "+realHeight);
            ImageIcon imageIcon = (ImageIcon)thumbnail.createIconFromHeight(realHeight);
            
            // TODO: add threshold check?
            
            if (imageIcon == null) {
                return;
            }
            

            Image image = imageIcon.getImage();
            image.getWidth(null);

            // White is the neutral value under the minimum merge, so only the drawn thumbnail can
            // darken the picture.
            img.setColor(Color.WHITE);
            img.fillRect(0, 0, getWidth(), getHeight());
            
            final float dHeight = realHeight;

            AffineTransform tr = new AffineTransform(1, 0, 0, -1, 0, this.getHeight());

            resultTX.concatenate(tr);

            // The inner flip at the scaled thumbnail height turns the icon's top-down rows into
            // bottom-up element space. The CTM places it there, and the outer flip maps the result
            // back to image rows.
            diviceCTM.concatenate(new AffineTransform(1, 0, 0, -1, 0, dHeight));

            resultTX.concatenate(new AffineTransform(diviceCTM));

            AffineTransform concatClip = new AffineTransform();
            concatClip.concatenate(tr);

            // The clip is in element coordinates that already include the CTM, so only the outer
            // y-flip is applied to it.
            GeneralPath clip = getJDFClipPath(page, concatClip);

            img.setClip(clip == null ? null : clip.createTransformedShape(concatClip));

            Rectangle rect = null;
            img.drawImage(image, resultTX, null);
            
            // The current picture is the source and the scratch image is the merge input. The
            // result is a new image that replaces the whole picture, drawn at the origin.
            g.drawImage(merge.filter(this, null, mergedImage, rect), 0, 0, null);
            

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

////////////////////////////////// INNER CLASSES ///////////////////////////////////
    
    private class MergeIntensityOp implements BufferedImageOp {

        /**
         * Set by the constructor or overwritten by each four-argument filter call; a null value
         * makes filter return the source unchanged.
         */
        protected BufferedImage iMerged = null;
        protected Rectangle iBounds = null;
        protected RenderingHints iHints;

        public MergeIntensityOp(BufferedImage merged) {
            this(merged, null);
        }

        public MergeIntensityOp(BufferedImage merged, Rectangle bounds) {
            iMerged = merged;
            iBounds = bounds;
        }

        /**
         * A null colour model yields a blank copy of the source's layout. Otherwise a new raster
         * of the source's width and height is made in the given model.
         */
        public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel dstCM) {
            // TODO: check if the src == dst
            BufferedImage image;
            if (dstCM == null) {
                ColorModel cm = src.getColorModel();
                image = new BufferedImage(cm,
                        src.getRaster().createCompatibleWritableRaster(),
                        cm.isAlphaPremultiplied(),
                        null);
            } else {
                int width = src.getWidth();
                int height = src.getHeight();
                image = new BufferedImage(dstCM,
                        dstCM.createCompatibleWritableRaster(width, height),
                        dstCM.isAlphaPremultiplied(),
                        null);
            }

            return image;
        }

        /**
         * Stores merged and bounds in the op's fields before filtering, so they stay in effect for
         * later two-argument calls.
         */
        public BufferedImage filter(BufferedImage src, BufferedImage dst, BufferedImage merged, Rectangle bounds) {
            iMerged = merged;
            iBounds = bounds;
            return filter(src, dst);
        }

        /**
         * Builds a new image as the per-sample minimum of the src and merged images.
         * Merged is cropped to fit the source; dst is not used.
         * If merged was set as null filter will return src image.
         */
        public BufferedImage filter(BufferedImage src, BufferedImage dst) {

            if (src == null) {
                throw new NullPointerException("src image is null");
            }

            if (iMerged == null) {
                return src;
            }
            ColorModel srcCM = src.getColorModel();
            ColorModel mergedCM = iMerged.getColorModel();
            ColorModel dstCM = ColorModel.getRGBdefault();

            // The area starts as the top-left region both images cover. Example: src 200x150 with
            // merged 180x160 gives 180x150.
            Rectangle area = new Rectangle(Math.min(src.getWidth(), iMerged.getWidth()), Math.min(src.getHeight(), iMerged.getHeight()));

            // Bounds that start inside the area are first trimmed at the area's right and bottom
            // edges, and then intersected with the area. Example: area 100x80 and bounds
            // (90,10,30,30) gives area (90,10,10,30). This trims the caller's Rectangle in place.
            if (iBounds != null && iBounds.x < area.x + area.width && iBounds.y < area.y + area.height) {
                if (iBounds.x + iBounds.width > area.x + area.width) {
                    iBounds.width = area.x + area.width - iBounds.x;
                }
                if (iBounds.y + iBounds.height > area.y + area.height) {
                    iBounds.height = area.y + area.height - iBounds.y;
                }

                area.x = Math.max(area.x, iBounds.x);
                area.y = Math.max(area.y, iBounds.y);
                area.width = Math.min(area.width, iBounds.width);
                area.height = Math.min(area.height, iBounds.height);
            }

            // The destination always uses the default ARGB model, whatever model the source has.
            dst = createCompatibleDestImage(src, dstCM);

            WritableRaster dstR = dst.getRaster();

            int[] mpixels = iMerged.getData().getPixels(area.x, area.y, area.width, area.height, (int[]) null);

            int[] pixels = src.getData().getPixels(area.x, area.y, area.width, area.height, (int[]) null);

            int[] destPixels = dstR.getPixels(area.x, area.y, area.width, area.height, (int[]) null);

            // An indexed source gives one index per pixel, which is expanded into four destination
            // samples. These are red, green, blue and alpha, each the minimum of the source and
            // merged colours.
            if (srcCM instanceof IndexColorModel) {
                int p = 0;
                for (int i = 0; i < pixels.length; i++) {
                    destPixels[p++] = Math.min(srcCM.getRed(pixels[i]), mergedCM.getRed(mpixels[i]));
                    destPixels[p++] = Math.min(srcCM.getGreen(pixels[i]), mergedCM.getGreen(mpixels[i]));
                    destPixels[p++] = Math.min(srcCM.getBlue(pixels[i]), mergedCM.getBlue(mpixels[i]));
                    destPixels[p++] = Math.min(srcCM.getAlpha(pixels[i]), mergedCM.getAlpha(mpixels[i]));
                }
            } else {
                // Samples are compared index by index, which pairs like bands only when source,
                // merged and destination share the same number and order of bands.
                for (int i = 0; i < pixels.length; i++) {
                    destPixels[i] = Math.min(pixels[i], mpixels[i]);
                }
            }

            dstR.setPixels(area.x, area.y, area.width, area.height, destPixels);

            return dst;
        }

        public Rectangle2D getBounds2D(BufferedImage src) {
            return getBounds2D(src.getRaster());
        }

        public Rectangle2D getBounds2D(Raster src) {
            return src.getBounds();
        }

        /**
         * Maps every point to itself, matching an operation that neither moves nor resizes pixels.
         */
        public Point2D getPoint2D(Point2D src, Point2D dst) {
            if (dst == null) {
                dst = new Point2D.Float();
            }
            dst.setLocation(src.getX(), src.getY());
            return dst;
        }

        /**
         * Created once on first request and then reused; it asks for bicubic interpolation.
         */
        public RenderingHints getRenderingHints() {
            if (iHints == null) {
                Object value = RenderingHints.VALUE_INTERPOLATION_BICUBIC;
                iHints = new RenderingHints(RenderingHints.KEY_INTERPOLATION, value);
            }
            return iHints;
        }

    }
}
