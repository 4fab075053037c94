/*
 * Draws a small rounded badge that shows the total output count of a feedback's visible tokens,
 * coloured by channel type, with a warning image when any visible token is stranded. Handlers on
 * the feedback (tokens added) and on each token ("stranded" changes) call update(), which clears
 * the cached text, glyphs and count and schedules a revalidation. The count is then recomputed
 * lazily by maybeUpdateCache at the next paint, with -1 marking it as stale.
 */
package com.dorviza.wf.editor2.widget;

import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_TChannel;
import com.dorviza.wf.editor2.model.WFE_TFeedback;
import com.dorviza.wf.editor2.model.WFE_TOutput;
import com.dorviza.wf.editor2.model.WFE_TToken;
import com.dorviza.wf.editor2.widget.general.WFE_IGraphicsWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.netbeans.api.visual.widget.Scene;

public class WFE_TFeedbackBadgeWidget extends WFE_IGraphicsWidget {

    /**
     * The rounded badge is drawn 4 pixels wider than this size, so 22 by 13.
     */
    private static final Dimension FEEDBACK_SIZE = new Dimension(18, 13);

    private static final Color FEEDBACK_OK_COLOR_DARK = new Color(112, 123, 11);
    private static final Color FEEDBACK_OK_COLOR_LIGHT = new Color(172, 189, 61);

    private static final Color FEEDBACK_ERROR_COLOR_DARK = new Color(172, 42, 29);
    private static final Color FEEDBACK_ERROR_COLOR_LIGHT = new Color(246, 47, 26);

    private static final Color FEEDBACK_WARNING_COLOR_DARK = new Color(215, 106, 0);
    private static final Color FEEDBACK_WARNING_COLOR_LIGHT = new Color(255, 156, 21);

    private WFE_TChannel.Type iType = WFE_TChannel.Type.OK;

    private TokensAddedHandler mTokensAddedHandler;
    private TokenStrandedHandler mTokenStrandedHandler;
    private WFE_TFeedback mFeedback = null;
    private String mCachedText;
    private GlyphVector mCachedGlyphVector;
    /**
     * -1 means the sum must be recomputed, and any value of 0 or more is the cached total.
     */
    private int mCachedNumberOfOutputs = -1;
    /**
     * Set together with the count in maybeUpdateCache, so it is only current after a paint.
     */
    private boolean mWarning = false;

    /**
     * Type only changes colors and font weight, so the cached count and text are kept; the glyphs,
     * built with the font, are rebuilt.
     */
    public void setType(WFE_TChannel.Type type) {
        iType = type;
        mCachedGlyphVector = null;
        revalidate();
    }

    public WFE_TFeedbackBadgeWidget(Scene scene) {
        super(scene, FEEDBACK_SIZE.width, FEEDBACK_SIZE.height);
    }

    /**
     * Passing the same instance returns early, so handlers are never attached twice. Otherwise the
     * handlers are detached from the old feedback and its tokens, created once and reused, then
     * attached to the new feedback and its current tokens. Passing null only detaches, and the
     * badge then draws nothing.
     */
    public void setFeedback(WFE_TFeedback feedback) {
        if (feedback == mFeedback) {
            return;
        }
        if (mFeedback != null) {
            mFeedback.removeTokenListener(mTokensAddedHandler);
            for (WFE_TToken t: mFeedback.getTokens()) {
                t.removePropertyChangeListener(mTokenStrandedHandler);
            }
        }
        mFeedback = feedback;
        if (feedback != null) {
            if (mTokensAddedHandler == null) {
                mTokensAddedHandler = new TokensAddedHandler();
            }
            if (mTokenStrandedHandler == null) {
                mTokenStrandedHandler = new TokenStrandedHandler();
            }
            feedback.addTokenListener(mTokensAddedHandler);
            for (WFE_TToken t: feedback.getTokens()) {
                t.addPropertyChangeListener(mTokenStrandedHandler);
            }
        }
        update();
    }

    protected void drawGraphics(Graphics2D ag) {
        // Works on a copy, so the translation, font and paint set below do not leak to the caller,
        // and the copy is disposed at the end.
        Graphics2D g = (Graphics2D) ag.create();
        if (!BG_TSystem.QUARTZ_RENDERING)
            g.translate(0.5, 0.5);
        // Must run before the text and font size are chosen, because both depend on the count.
        maybeUpdateCache();
        if (mFeedback != null) {
            Font f = getScene().getFont();
            Font font;
            // Counts above 99 switch to 8pt so three or more digits fit. For example, 120 uses
            // 8pt, while 99 uses 10pt.
            if (mCachedNumberOfOutputs > 99)
                font = f.deriveFont(8f);
            else
                font = f.deriveFont(10f);
            Color c1, c2, textColor;
            // ERROR and WARNING use bold white text on red or orange, and every other type falls
            // through to green with black text.
            if (iType.equals(WFE_TChannel.Type.ERROR)) {
                g.setFont(font.deriveFont(Font.BOLD));
                c1 = FEEDBACK_ERROR_COLOR_DARK;
                c2 = FEEDBACK_ERROR_COLOR_LIGHT;
                textColor = Color.WHITE;
            } else if (iType.equals(WFE_TChannel.Type.WARNING)) {
                g.setFont(font.deriveFont(Font.BOLD));
                c1 = FEEDBACK_WARNING_COLOR_DARK;
                c2 = FEEDBACK_WARNING_COLOR_LIGHT;
                textColor = Color.WHITE;
            } else {
                g.setFont(font);
                c1 = FEEDBACK_OK_COLOR_DARK;
                c2 = FEEDBACK_OK_COLOR_LIGHT;
                textColor = Color.BLACK;
            }

            // The outer shape is 22 by 13 with corner radius 13, so the ends are fully rounded. It
            // is filled with a vertical gradient from c1 at alpha 180 down to opaque c1.
            int x = 0, y = 0, width = FEEDBACK_SIZE.width + 4, height = FEEDBACK_SIZE.height,
                    radius = FEEDBACK_SIZE.height;
            g.setPaint(new GradientPaint(0, 0, new Color(c1.getRed(), c1.getGreen(), c1.getBlue(), 180), 0, height,
                    c1));
            g.fillRoundRect(x, y, width, height, radius, radius);
            // Insets by one pixel on each side, to (1,1) and 20 by 11, so the dark fill stays
            // visible as a rim. The inset is then filled with the light colour and a white gloss
            // fading from alpha 100 to 0.
            x++;
            width -= 2;
            y++;
            height -= 2;
            g.setColor(c2);
            g.fillRoundRect(x, y, width, height, radius, radius);
            g.setPaint(new GradientPaint(0, 0, new Color(255, 255, 255, 100), 0, height, new Color(255, 255, 255, 0)));
            g.fillRoundRect(x, y, width, height, radius, radius);

            if (mCachedText == null) {
                mCachedText = Integer.toString(mCachedNumberOfOutputs);
            }

            Font defaultFont = g.getFont();
            FontMetrics fm = g.getFontMetrics();
            Rectangle2D strBounds = fm.getStringBounds(mCachedText, g);
            Rectangle sb = strBounds.getBounds();
            FontRenderContext frc = g.getFontRenderContext();
            // Built with an identity transform while keeping the current antialiasing and
            // fractional-metrics settings. It is cached until the type, the count or the stranded
            // state changes.
            if (mCachedGlyphVector == null) {
                AffineTransform at = new AffineTransform();
                FontRenderContext frc1 = new FontRenderContext(at, frc.isAntiAliased(), frc.usesFractionalMetrics());
                mCachedGlyphVector = defaultFont.createGlyphVector(frc1, mCachedText);
            }
            Rectangle2D gb = mCachedGlyphVector.getVisualBounds();
            Rectangle b = gb.getBounds();
            // The horizontal centre uses the string width from the font metrics. The vertical
            // position uses the glyph visual height, with the baseline at the centre plus half
            // that height minus 1. For example, with y=1, height=11 and a glyph height of 7: cy =
            // 1 + 5.5 - 3.5 + 7 - 1 = 9.
            float cx = x + width / 2f - sb.width / 2f;
            float cy = y + height / 2f - b.height / 2f + b.height - 1.0f;
            if (BG_TSystem.MAC_OS_X) {
                cx += 0.5f;
                cy += 0.5f;
            }
            g.setPaint(textColor);
            g.fill(mCachedGlyphVector.getOutline(cx, cy));

            // Draw warning icon
            if (mWarning) {
                // Swaps in the inherited iInitialTransform so the icon ignores the translations
                // above, then restores the transform. The image's bottom-right corner sits at the
                // 29 by 20 channel widget size.
                final AffineTransform tempTransform = g.getTransform();
                g.setTransform(iInitialTransform);
                Image image = WFE_TLoc.getImageProvider().getWarningImage();
                g.drawImage(image, WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.width - image.getWidth(null),
                        WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.height - image.getHeight(null), null);
                g.setTransform(tempTransform);
            }
        }
        g.dispose();
    }
    
    /**
     * Newly added tokens get the stranded handler so their changes reach update(). Removals do
     * nothing.
     */
    private class TokensAddedHandler implements WFE_TFeedback.TokenListener {

        public void tokensAdded(WFE_TToken[] tokens) {
            for (WFE_TToken t: tokens) {
                t.addPropertyChangeListener(mTokenStrandedHandler);
            }
            update();
        }

        public void tokensRemoved(WFE_TToken[] tokens) {
        }
    }

    /**
     * Sums getCount over every output of each visible token, and any visible stranded token sets
     * the warning. Invisible tokens affect neither value, and a null or empty feedback gives 0.
     * For example, visible tokens with outputs 3 and 4+5 give 12.
     */
    private void maybeUpdateCache() {
        if (mCachedNumberOfOutputs >= 0)
            return;
        boolean warning = false;
        int cnt = 0;
        if (mFeedback != null) {
            for (WFE_TToken token: mFeedback.getTokens()) {
                if (token.isVisible()) {
                    if (token.isStranded())
                        warning = true;
                    for (WFE_TOutput output: token.getOutputs()) {
                        cnt+= output.getCount();
                    }
                }
            }
        }
        mCachedNumberOfOutputs = cnt;
        mWarning = warning;
    }

    /**
     * The scene must be a WFE_IGraphPinScene, or the cast throws.
     */
    private void update() {
        mCachedGlyphVector = null;
        mCachedText = null;
        mCachedNumberOfOutputs = -1;
        ((WFE_IGraphPinScene) getScene()).scheduleRevalidate(this);
    }

    private class TokenStrandedHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName() == "stranded") {
                update();
            }
        }
    }
}
