package com.dorviza.wf.editor2.widget.general;

import com.barco.bg.core.server.ui.general.BG_TSystem;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.StringTokenizer;

import javax.swing.UIManager;

import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.widget.ImageWidget;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Shows a label wrapped to lines no wider than the maximum width. Each line is a child widget, and
 * the lines are stacked and centered. An image, when set, comes before the first line.
 */
public class WFE_TMultiLineLabelWidget extends Widget {

    private String iLabel;
    private Color iForeground = UIManager.getColor("Table.foreground");
    private Image iImage;
    private int iMaxWidth;

    public WFE_TMultiLineLabelWidget(Scene scene, int maxWidth) {
        super(scene);
        iMaxWidth = maxWidth;
        setLayout(LayoutFactory.createVerticalFlowLayout(LayoutFactory.SerialAlignment.CENTER, 0));
    }

    public void setLabel(String label) {
        // The label must not be null. The trimmed text is both stored and wrapped.
        label = label.trim();
        iLabel = label;

        String labelString = label;
        removeChildren();

        // Without graphics or a font the lines cannot be measured, so the widget stays empty. A
        // later font change calls this again through notifyFontChanged.
        if (getGraphics() == null || getFont() == null)
            return;

        FontMetrics fontMetrics = getGraphics().getFontMetrics(getFont());
        int lineHeight = fontMetrics.getHeight();
        if (!BG_TSystem.MAC_OS_X)
            lineHeight -= 2;

        int linenumber = 0;
        while (labelString.length() > 0) {

            String line = getLine(labelString);
            // Length of the raw line, used to advance through the label
            int lineLength = line.length();

            // Wrapping at a space leaves that space at the start of the next line. Only one space
            // is dropped.
            if (line.startsWith(" "))
                line = line.substring(1);

            line = line.replaceAll("\n", ""); // Remove every newline from the line

            Widget widget;
            if (linenumber == 0 && iImage != null) { // If an image has been set, it is
                // shown in the first line
                widget = new WFE_TLabelWidget(getScene(), iImage, line);
                if (!BG_TSystem.MAC_OS_X)
                    ((WFE_TLabelWidget) widget).getLabelWidget().setUseGlyphVector(true);
                ((WFE_TLabelWidget) widget).getLabelWidget().setForeground(iForeground);
            } else {
                widget = new LabelWidget(getScene(), line);
                if (!BG_TSystem.MAC_OS_X)
                    ((LabelWidget) widget).setUseGlyphVector(true);
                widget.setForeground(iForeground);
            }

            addChild(widget);

            // Set preferred bounds manually
            if (widget instanceof LabelWidget) {
                // Only plain lines get the fixed line height. The image line is not a LabelWidget
                // and keeps its own bounds.
                Rectangle bounds = widget.getPreferredBounds();
                if (bounds != null) {
                    // The width here counts spaces at either end of the line.
                    if (line.startsWith(" ") || line.endsWith(" "))
                        bounds.width = getGraphics().getFontMetrics(getFont()).stringWidth(line);

                    bounds.height = lineHeight;
                    widget.setPreferredBounds(bounds);
                }
            }

            // The raw length is used, so the dropped space and newlines are consumed too. For
            // "ab\ncd" the second line is "\ncd": it shows as "cd" but advances three characters.
            labelString = labelString.substring(lineLength);
            linenumber++;
        }

        revalidate();
        getScene().validate();
    }

    public String getLabel() {
        return iLabel;
    }

    // Sets the image to be shown in the first line
    public void setImage(Image image) {
        iImage = image;
        if (iLabel != null)
            setLabel(iLabel);
    }

    public Image getImage() {
        return iImage;
    }

    /**
     * The color is stored as well, so lines rebuilt by setLabel get the same color.
     */
    public void setFontColor(Color c) {
        iForeground = c;
        for (Widget w : this.getChildren()) {
            if (w instanceof WFE_TLabelWidget) {
                ((WFE_TLabelWidget) w).getLabelWidget().setForeground(c);
            } else {
                w.setForeground(c);
            }
        }
    }

    /**
     * Wrapping depends on font metrics, so every line is rebuilt.
     */
    @Override
    protected void notifyFontChanged(Font font) {
        if (iLabel != null)
            setLabel(iLabel);
    }

    // Returns the first line that will not be too large according to the maximum
    // width
    private String getLine(String description) {
        // Only text up to the first newline is considered. A part that starts with a newline keeps
        // the text after it. Two newlines in a row give a newline alone, which shows as an empty
        // line. Spaces, tabs, \r and \f are kept as tokens, so a returned line may end with a
        // space.
        String newDescription;

        // Tokenizer for newlines
        StringTokenizer tokenizer = new StringTokenizer(description, "\n", true);

        if (tokenizer.countTokens() > 1) {
            String s = tokenizer.nextToken();
            if (s.equals("\n")) {
                if (tokenizer.hasMoreTokens()) {
                    String next = tokenizer.nextToken();
                    if (!next.equals("\n")) {
                        s = s + next;
                    }
                }
            }
            description = s;
        }

        // Tokenizer for word parts separated by spaces
        StringTokenizer st = new StringTokenizer(description, " \t\r\f", true);
        newDescription = "";

        Graphics2D g = getGraphics();
        FontMetrics metric = g.getFontMetrics(getFont());

        while (st.hasMoreTokens()) {
            String tok = st.nextToken();

            // If the first word is larger than the maximum width, return the word
            // without the final character
            if (newDescription.equals("")) {
                // A first word wider than the maximum is cut. It is returned one character shorter
                // than the longest prefix that fits, but never shorter than one character.
                Rectangle bounds = metric.getStringBounds(tok, g).getBounds();
                if (bounds.width > iMaxWidth) {

                    // Remove the last character until the width is smaller than the
                    // maximun width
                    while (bounds.width > iMaxWidth && tok.length() > 1) {
                        tok = tok.substring(0, tok.length() - 1);
                        bounds = metric.getStringBounds(tok, g).getBounds();
                    }

                    return tok.length() > 1 ? tok.substring(0, tok.length() - 1) : tok;
                }
            }

            // Retrieve the width of the part of the line to be returned with the next
            // word part
            Rectangle bounds = metric.getStringBounds(newDescription + tok, g).getBounds();
            int width = bounds.width;

            // If the part of the line with the next word wil be larger than the
            // maximum width, return the line right
            // away
            if (width > iMaxWidth)
                return newDescription;

            // The token fits, so it joins the line. A token that would exceed the maximum is left
            // to start the next line.
            newDescription += tok;

        }
        return newDescription;
    }

    private static class WFE_TLabelWidget extends Widget {

        private ImageWidget iImage;
        private LabelWidget iLabel;

        public WFE_TLabelWidget(Scene scene, Image image, String label) {
            super(scene);
            iImage = new ImageWidget(scene, image);
            iLabel = new LabelWidget(scene, label);
            setLayout(LayoutFactory.createHorizontalFlowLayout(LayoutFactory.SerialAlignment.CENTER, 0));
            addChild(iImage);
            addChild(iLabel);
        }

        public LabelWidget getLabelWidget() {
            return iLabel;
        }

    }

}
