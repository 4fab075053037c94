/*
 * Layer indices for the scene, numbered in sequence from 0 so LAYER_COUNT (9) is the number of
 * layers, plus fixed sizes for channel and sticky note widgets.
 */
package com.dorviza.wf.editor2.widget;

import java.awt.Dimension;

public interface WFE_IWidgetConstants {

    int LAYER_GRID = 0;
    int LAYER_ANCHORS = LAYER_GRID + 1;
    int LAYER_EDGES = LAYER_ANCHORS + 1;
    int LAYER_SELECTION = LAYER_EDGES + 1;
    int LAYER_PINS = LAYER_SELECTION + 1;
    int LAYER_NODES = LAYER_PINS + 1;
    int LAYER_OPERATIONS = LAYER_NODES + 1;
    int LAYER_FEEDBACK = LAYER_OPERATIONS + 1;
    int LAYER_INTERACTION = LAYER_FEEDBACK + 1;
    int LAYER_COUNT = LAYER_INTERACTION + 1;

    Dimension SIZE_CHANNEL_WIDGET = new Dimension(29, 20);
    Dimension SIZE_STICKY_NOTE_WIDGET = new Dimension(192, 142);

}
