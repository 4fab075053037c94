package com.dorviza.wf.editor2.widget.general;

import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import org.netbeans.api.visual.widget.Scene;

/**
 * A widget showing an image that can be scaled.
 */
public class WFE_TScalableImageWidget extends WFE_IGraphicsWidget
{
    private BufferedImage iImage;
    private BufferedImage iCachedImage;
    private Composite iComposite;
    private boolean iBeingAnimated = false;
    /**
     * -1 never equals a positive drawn size. The first draw therefore always scales and never
     * counts as an animation step.
     */
    private Dimension iPreviousSize = new Dimension(-1, -1);

    /**
     * Creates an image widget.
     *
     * @param scene the scene
     */
    public WFE_TScalableImageWidget(Scene scene)
    {
        this(scene, 0, 0, null);
    }

    public WFE_TScalableImageWidget(Scene scene, int width, int height)
    {
        this(scene, width, height, null);
    }

    /**
     * Creates an image widget.
     *
     * @param scene the scene
     * @param image the image
     */
    public WFE_TScalableImageWidget(Scene scene, int width, int height, Image image)
    {
        super(scene, width, height);
        setImage(image);
    }

    /**
     * Sets an imageSprite.
     *
     * @param image the imageSprite
     */
    public void setImage(Image image)
    {
        if (image == null)
            iImage = null;
        else
        {
            // The image must already report its size, since Image returns -1 while it is unknown
            // and BufferedImage rejects sizes below 1. The image is copied into an ARGB buffer,
            // which keeps transparency and gives getScaledInstance a BufferedImage.
            int width = image.getWidth(null);
            int height = image.getHeight(null);

            // Draw the image on a new buffered image
            iImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = iImage.createGraphics();
            g.drawImage(image, 0, 0, width, height, null);
            g.dispose();
        }

        // The cache is keyed only on size, so a new image must drop it.
        iCachedImage = null;
        revalidate();
    }

    /**
     * Returns an imageSprite.
     *
     * @return the imageSprite
     */
    public Image getImage()
    {
        return iImage;
    }

    public void setComposite(Composite composite)
    {
        // The composite is applied when drawing and is not part of the cached image, so the cache
        // stays valid.
        this.iComposite = composite;
        revalidate();
    }

    public void setBeingAnimated(boolean iBeingAnimated)
    {
        this.iBeingAnimated = iBeingAnimated;
    }

    /**
     * Convenience method that returns a scaled instance of the provided {@code BufferedImage}.
     *
     * @param img the original image to be scaled
     * @param targetWidth the desired width of the scaled instance, in pixels
     * @param targetHeight the desired height of the scaled instance, in pixels
     * @param hint one of the rendering hints that corresponds to {@code RenderingHints.KEY_INTERPOLATION} (e.g. {@code RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR},
     *        {@code RenderingHints.VALUE_INTERPOLATION_BILINEAR}, {@code RenderingHints.VALUE_INTERPOLATION_BICUBIC})
     * @param higherQuality if true, this method will use a multi-step scaling technique that provides higher quality than the usual one-step technique (only useful in
     *        downscaling cases, where {@code targetWidth} or {@code targetHeight} is smaller than the original dimensions, and generally only when the {@code BILINEAR} hint is
     *        specified)
     * @return a scaled version of the original {@code BufferedImage}
     */
    public BufferedImage getScaledInstance(BufferedImage img, int targetWidth, int targetHeight, Object hint, boolean higherQuality)
    {
        int type = (img.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage ret = img;
        int w, h;
        // Halving only works when shrinking. An increase on either axis falls back to a single
        // step.
        if (higherQuality && (targetWidth > img.getWidth() || targetHeight > img.getHeight()))
            higherQuality = false;
        if (higherQuality)
        {
            // Use multi-step technique: start with original size, then
            // scale down in multiple passes with drawImage()
            // until the target size is reached
            w = img.getWidth();
            h = img.getHeight();
        } else
        {
            // Use one-step technique: scale directly from original
            // size to target size with a single drawImage() call
            w = targetWidth;
            h = targetHeight;
        }

        // Each pass halves a dimension but never goes below the target. For example, 400x300 to
        // 90x90 goes through 200x150 and 100x90, then 90x90. The single-step path runs once.
        // Targets must be at least 1.
        do
        {
            if (higherQuality && w > targetWidth)
            {
                w /= 2;
                if (w < targetWidth)
                {
                    w = targetWidth;
                }
            }

            if (higherQuality && h > targetHeight)
            {
                h /= 2;
                if (h < targetHeight)
                {
                    h = targetHeight;
                }
            }

            BufferedImage tmp = new BufferedImage(w, h, type);
            Graphics2D g2 = tmp.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
            g2.drawImage(ret, 0, 0, w, h, null);
            g2.dispose();

            ret = tmp;
        } while (w != targetWidth || h != targetHeight);

        return ret;
    }

    @Override
    protected void drawGraphics(Graphics2D g)
    {
        if (iImage == null)
            return;

        // Scale the image according to the delta between the initial zoom level
        // (when the image was added to the scene), and the current zoom level.
        double zoomFactor = getScene().getZoomFactor();
        // Sizes are device pixels, truncated. For example, 101 at zoom 1.5 and scale 1 gives 151,
        // which centering raises to 152.
        int width = (int) (getGraphicsSize().width * zoomFactor * getScaleX());
        int height = (int) (getGraphicsSize().height * zoomFactor * getScaleY());

        // If the alignment is centered, the width
        // and height must be rounded to the closest even integer. Otherwise,
        // the image will be shown half a pixel off.
        if (getAlignment() == 1)
        {
            if (width % 2 != 0)
                width++;
            if (height % 2 != 0)
                height++;
        }

        // If the size of the images has changed, the size by which it should be
        // scaled
        // with scale() in the graphics context should be 1. If not, the image
        // will
        // already be the correct size, which would render the following code
        // useless.
        // Sometimes however, the image has changed by one pixel on one axis.
        // Therefore, this change is
        // allowed, but the possibility that this method is called the first
        // time when the image is
        // created must be excluded.
        if (iBeingAnimated && (width == iPreviousSize.width || height == iPreviousSize.height))
        {
            // Either axis matching snaps both axes. An animated resize that changes only one axis
            // therefore keeps the previous size and the cached image.
            width = iPreviousSize.width;
            height = iPreviousSize.height;
        }

        // No initial zoom has been detected
        if (width <= 0 || height <= 0)
            return;

        BufferedImage image;
        // The scaled image is reused only when the size is the same as the last draw.
        if (width == iPreviousSize.width && height == iPreviousSize.height && iCachedImage != null)
            image = iCachedImage;
        else
            image = getScaledInstance(iImage, width, height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);

        // Scale the image by calling scale
        g.setTransform(iInitialTransform);
        if (getAlignment() == 1)
        {
            Rectangle bounds = this.getBounds();
            // This is applied before the 1/zoom scale, so it uses the bounds in unscaled units.
            // The even size makes width / 2 exact.
            g.translate(bounds.width / 2.0, bounds.height / 2.0);
        }

        // The drawn size already includes zoomFactor, so this scale keeps the image from being
        // zoomed a second time.
        g.scale(1.0 / zoomFactor, 1.0 / zoomFactor);

        // The composite is restored at the end so the one set here does not affect later painting.
        Composite c = g.getComposite();

        if (iComposite != null)
            g.setComposite(iComposite);

        if (getAlignment() == 1)
            g.drawImage(image, -(width / 2), -(height / 2), width, height, null);
        else
            g.drawImage(image, 0, 0, width, height, null);

        // The size is recorded after drawing, so the next call compares against what was just
        // drawn.
        iPreviousSize.width = width;
        iPreviousSize.height = height;

        iCachedImage = image;

        g.setComposite(c);
    }

}
