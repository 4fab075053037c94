/*
 * Builds a fixed background grid once, at construction, from the scene's maximum bounds at that
 * moment. It adds one ConnectionWidget child per line, with lines every 17 pixels in each
 * direction and every tenth line darker.
 */
package com.dorviza.wf.editor2.widget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public class WFE_TGridWidget extends Widget {

    public static final Dimension GRID_SIZE = new Dimension(17, 17);


    public WFE_TGridWidget(Scene scene) {
        super(scene);

        Rectangle mb = scene.getMaximumBounds();

        // Lines are counted from 1, so the 10th, 20th and later lines get alpha 0.3 instead of
        // 0.1. For example, the vertical line at x=170 is the 10th.
        int lineNr = 1;
        // Vertical lines
        for (int i = GRID_SIZE.width; i < mb.width; i += GRID_SIZE.width) {
            ConnectionWidget line = new ConnectionWidget(scene);
            Color col;
            if (lineNr % 10 == 0)
                col = new Color(0f, 0f, 0f, 0.3f);
            else
                col = new Color(0f, 0f, 0f, 0.1f);
            line.setLineColor(col);
            line.setSourceAnchor(AnchorFactory.createFixedAnchor(new Point(i, mb.y)));
            line.setTargetAnchor(AnchorFactory.createFixedAnchor(new Point(i, mb.y + mb.height)));
            addChild(line);
            lineNr++;
        }

        // The counter restarts so horizontal lines get their own every-tenth pattern.
        lineNr = 1;
        for (int i = GRID_SIZE.height; i < mb.height; i += GRID_SIZE.height) {
            ConnectionWidget line = new ConnectionWidget(scene);
            Color col;
            if (lineNr % 10 == 0)
                col = new Color(0f, 0f, 0f, 0.3f);
            else
                col = new Color(0f, 0f, 0f, 0.1f);
            line.setLineColor(col);
            line.setSourceAnchor(AnchorFactory.createFixedAnchor(new Point(mb.x, i)));
            line.setTargetAnchor(AnchorFactory.createFixedAnchor(new Point(mb.x + mb.width, i)));
            addChild(line);
            lineNr++;
        }
    }
}
