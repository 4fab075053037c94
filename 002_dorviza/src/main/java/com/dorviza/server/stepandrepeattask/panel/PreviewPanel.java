package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The preview panel shows a user approximation of the result (intended media
 * box and grid of 1ups).
 */
public class PreviewPanel extends JPanel {
    private TGF_TAbstractOptionsModel iModel;

    /**
     * Utility class for reading well-typed options from the options model.
     */
    private OptionsModelAccessor iAccessor;

    /**
     * Whether to update or ignore the update request
     */
    private boolean iUpdateEnabled = true;

    /**
     * If true, a warning is shown if there are no grids
     */
    private boolean iGridWarningEnabled = true;

    /**
     * If true, the "failed" warning is shown if there are no grids
     */
    private boolean iUpdateFailed = false;

    /**
     * The laid-out grids.
     */
    private Vector<PreviewGrid> iGrids;

    /**
     * Size of the current media box.
     */
    private double iMediaWidth, iMediaHeight;
    
    /**
     * Position and size of the current trim box.
     * null if empty
     */
    private Rectangle2D iTrimBox;

    /**
     * Currently selected grid, -1 if none.
     */
    private int iSelectedGrid;

    /**
     * Margin kept around the media box in the panel.
     */
    private static final int sImgGap = 5;

    /**
     * Scale of the last MediaBox, used to scale it to image coords.
     */
    private double iImgScale;

    private double iImgOffsetX;

    private double iImgOffsetY;

    private static final Color oneUpFillColor = new Color(138, 171, 224);

    private static final Color oneUpFillColorRot = new Color(123, 156, 209);

    private static final Color oneUpSelectedColor = new Color(245, 154, 47);

    private static final Color oneUpSelectedColorRot = new Color(230, 139, 32);

    private static final Color sMediaBoxFillColor = new Color(228, 228, 228);

    private static final Color sMediaBoxLineColor = new Color(96, 96, 192);

    private static final Color sTrimBoxLineColor = new Color(16, 16, 128);
    
    /**
     * How many times the to-be-drawn image size is as big as component size.
     * Larger values give output less jaggy due to antialiasing and other neat
     * effects of down-scaling big image to a smaller one.
     */
    private static final int ANTIALIASING = 3;
    

    /**
     * These are used to discriminate the trim and media box, when they are both
     * chosen as anchor
     */
    private static final String sTrimBoxName = "$trimbox$";
    private static final String sMediaBoxName = "$mediabox$";


    public PreviewPanel(TGF_TAbstractOptionsModel aModel) {
        super();
        iModel = aModel;
        iAccessor = new OptionsModelAccessor(iModel);

        iSelectedGrid = -1; // none

        clearAllGrids();

        // Only the width is fixed at 120 pixels; the preferred and minimum height stay whatever
        // the default minimum size reports.
        Dimension space = getMinimumSize();
        space.width = 120;
        setPreferredSize(space);
        setMinimumSize(space);
    }

    /**
     * Registers the media box size (width and height).
     */
    private void setMediaBoxSize(double aWidth, double aHeight) {
        iMediaHeight = aHeight;
        iMediaWidth = aWidth;
    }
    
    /**
     * Sets the trim box (left offset, top offset, width and height),
     * in media box coordinates.
     */
    private void setTrimBox(double aOffsetX, double aOffsetY, double aWidth, double aHeight) {
        iTrimBox = new Rectangle2D.Double(aOffsetX, aOffsetY, aWidth, aHeight);
    }

    /**
     * Initializes the grid array.
     */
    private void clearAllGrids() { 
        iGrids = new Vector<PreviewGrid>();
    }

    public void setSelectedGrid(int aVal) {
        iSelectedGrid = aVal;
    }

    public int getSelectedGrid() {
        return iSelectedGrid;
    }

    /**
     * Computes scale and position offsets to center the media box within the
     * panel.
     */
    private void computeScale(int aWidth, int aHeight) {    
        // Fits the media box inside the panel with sImgGap pixels free on each side, using the
        // tighter of the two axes. For example, a 120x200 panel and a 612x792 media box give
        // min(110/612, 190/792) = 0.1797. A zero or near-zero media size falls back to scale 1.0,
        // which avoids dividing by zero.
        if (Math.abs(iMediaWidth) > 0.000000001 && Math.abs(iMediaHeight) > 0.000000001)
            iImgScale = Math.min((aWidth-2*sImgGap) / iMediaWidth, (aHeight-2*sImgGap) / iMediaHeight);
        else
            iImgScale = 1.0;

        // Centers the scaled box. With the numbers above, X offset = (120 - 110)/2 = 5 and Y
        // offset = (200 - 142.3)/2 = 28.85. Both offsets are in panel pixels, not image pixels.
        iImgOffsetX = (aWidth-iMediaWidth*iImgScale)/2.0;
        iImgOffsetY = (aHeight-iMediaHeight*iImgScale)/2.0;
    }

    /**
     * Input is in print points. Output is in image pixels, scaled up for
     * antialiasing.
     */
    private int toImageX(double aX) {
        // The offset is in panel pixels, so the whole sum is multiplied by ANTIALIASING. The int
        // cast truncates toward zero.
        return (int) (ANTIALIASING * (aX * iImgScale + iImgOffsetX));
    }

    /**
     * Input is in print points. Output is in image pixels, scaled up for
     * antialiasing.
     */
    private int toImageY(double aY) {
        return (int) (ANTIALIASING * (aY * iImgScale + iImgOffsetY));
    }


    /**
     * Converts sizes only; no offset is added, so use it for widths and heights, never for
     * positions.
     */
    private int toImageDist(double aDist) {
        return (int) (ANTIALIASING * (aDist * iImgScale));
    }

    @Override
    public void paint(Graphics aGC) {
        Graphics2D aG2d = (Graphics2D)aGC;

        int	width = getSize().width;
        int	height = getSize().height;

        computeScale(width, height);

        // want a taller&wider image for antialiasing
        int	 imgWidth = ANTIALIASING * width;
        int imgHeight = ANTIALIASING * height;

        // The image is built anew on every paint at ANTIALIASING times the panel size; nothing is
        // cached between paints.
        BufferedImage pmap = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);

        Graphics2D gc = pmap.createGraphics();

        gc.setColor(Color.WHITE);
        gc.fillRect(0, 0, imgWidth, imgHeight);

        // first, the real media box, maybe bigger than the cropped page
        // (bleed lines)
        drawBox(gc, 0.0, 0.0, iMediaWidth, iMediaHeight, sMediaBoxLineColor, sMediaBoxFillColor);

        // trim box
        if (iTrimBox != null)
            drawBox(gc, iTrimBox.getMinX(), iTrimBox.getMinY(), iTrimBox.getWidth(), iTrimBox.getHeight(), sTrimBoxLineColor, Color.WHITE);
        else
            drawBox(gc, 0.0, 0.0, iMediaWidth, iMediaHeight, sTrimBoxLineColor, Color.WHITE);


        // Font sizes are in supersampled image pixels. 54 ends up as 18 screen pixels after the
        // downscale by 3. Non-selected grids are drawn first so the selected one lands on top.
        if (!iGrids.isEmpty()) {
            // grids are printed after trim/media box, so the numbers don't
            // collide with
            // lines, and they should look a little nicer when they collide...
            Font font = new Font("Helvetica", Font.PLAIN, 54);

            // not the selected one
            for (int i = 0; i < iGrids.size(); i++)
                if ((i != iSelectedGrid))
                    drawSingleGrid(gc, i, imgHeight, font, false);

            // then the selected one last, on top
            if (iSelectedGrid  >= 0)
                drawSingleGrid(gc, iSelectedGrid , imgHeight, font, true);

        } else if (iGridWarningEnabled) {
            // no grid at all
            if (iTrimBox == null)
            	drawNoGridWarning(gc, 0.0, 0.0, iMediaWidth, iMediaHeight, sMediaBoxLineColor);
            else
            	drawNoGridWarning(gc, iTrimBox.getMinX(), iTrimBox.getMinY(), iTrimBox.getMaxX(), iTrimBox.getMaxY(), sTrimBoxLineColor);
        }

        // The smooth downscale of the large image is what produces the antialiasing.
        aG2d.drawImage(pmap.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);

    }

    /**
     * Draws a big X across the box to warn the user s/he has not defined any
     * grids yet...
     */
    private void drawNoGridWarning(Graphics2D aGC, double aBoxLeft, double aBoxTop, double aBoxWidth, double aBoxHeight, Color lineColor) {
    	// aBoxWidth and aBoxHeight go through toImageX/toImageY, so they are right and bottom
    	// coordinates, not sizes. Callers pass max X/Y for the trim box, and width/height for the
    	// media box, which starts at 0.
    	int left = toImageX(aBoxLeft); 
    	int top = toImageY(aBoxTop); 
    	int right = toImageX(aBoxWidth); 
    	int bottom = toImageY(aBoxHeight);

        aGC.setColor(lineColor);

        aGC.drawLine(left, top, right, bottom);
        aGC.drawLine(left, bottom, right, top);

        String text = iUpdateFailed ?
                Msg.getString("StepAndRepeat.PreviewPanel.NoPreview") :  //$NON-NLS-1$
                Msg.getString("StepAndRepeat.PreviewPanel.NoGrid");  //$NON-NLS-1$
        Font  warningFont = new Font("Helvetica", Font.PLAIN, 36);
        FontMetrics  metrics = aGC.getFontMetrics(warningFont);
        // Centers the text in the box. For example, left 30, right 330 and a string width of 100
        // give x = (360 - 100)/2 = 130. The baseline sits an ascent below the vertically centered
        // text top.
        drawStrokedText(aGC, (left + right - metrics.stringWidth(text))/2, (top + bottom - metrics.getHeight())/2 + metrics.getAscent(), warningFont, text);
    }

    /**
     * Draws a box, filled and/or outlined.
     */
    private void drawBox(Graphics2D aGC, double aLeft, double aTop, double aWidth, double aHeight, Color aLineColor, Color aFillColor) {
        int left = toImageX(aLeft); 
        int top = toImageY(aTop); 
        // right and bottom hold pixel width and height, as fillRect and drawRect expect, not edge
        // coordinates.
        int right = toImageDist(aWidth);
        int bottom = toImageDist(aHeight); 

        if (aFillColor != null) {
            aGC.setColor(aFillColor);
            aGC.fillRect(left, top, right, bottom);
        }

        if (aLineColor != null) {
            aGC.setColor(aLineColor);
            aGC.drawRect(left, top, right, bottom);
        }
    }

    /**
     * Draws a grid.
     * 
     * @param aNumberFont if not null, the grid number is printed next to the
     *            grid.
     */
    private void drawSingleGrid(Graphics2D aGC, int aGridNumber, int aImageHeight, Font aNumberFont, boolean aSelected) {       
        PreviewGrid	aGrid = iGrids.get(aGridNumber);

        Color cellFillColor, cellRotFillColor;
        if (aSelected) {
            cellFillColor = oneUpSelectedColor;
            cellRotFillColor = oneUpSelectedColorRot;
        } else {
            cellFillColor = oneUpFillColor;
            cellRotFillColor = oneUpFillColorRot;
        }

        // clip() below intersects with the current clip, so the previous clip must be put back
        // before the next grid is drawn.
        Shape saved = aGC.getClip();

        // don't paint outside bleed area ?
        if (aGrid.getClipBleed()) {
            int x = toImageX(aGrid.getLeft());
            // Grid tops count up from the media bottom; subtracting from the image height flips
            // them. This works only because computeScale centers vertically. For example, with
            // image height 600, scale 0.1797 and offset 28.85, a top of 792 maps to 600 - 513.5 =
            // 86.5, which is the top edge of the media box.
            int y = aImageHeight - toImageY(aGrid.getTop()); 							
            int w = toImageDist(aGrid.getWidth());
            int h = toImageDist(aGrid.getHeight());
            aGC.clip(new Rectangle2D.Double(x, y, w, h));
        }

        // Saved once per grid; each cell rotates relative to this transform, not relative to the
        // previous cell.
        AffineTransform transform = aGC.getTransform();

        int	one_ups = aGrid.getCellCount();
        for (int i = 0; i < one_ups; i++) {
            PreviewGrid.SNRCell cell = aGrid.getCellAt(i);

            int cellX = toImageX(aGrid.getLeft() + cell.getLeft()); 
            // Cell tops are subtracted because the grid top is in bottom-up coordinates.
            int cellY = aImageHeight - toImageY(aGrid.getTop() - cell.getTop());					
            int cellW = toImageDist(cell.getWidth());
            int	cellH = toImageDist(cell.getHeight());
            int cellInnerW = toImageDist(cell.getCellWidth());
            int cellInnerH = toImageDist(cell.getCellHeight());

            aGC.setColor(cell.getHeadTurn() ? cellRotFillColor : cellFillColor);

            //In Java 2D (and PDF) you rotate around a point by first translating, then rotating, then
            //translating back.
            aGC.translate((cellX+cellW/2), (cellY+cellH/2));
            aGC.rotate(Math.toRadians(cell.getCellRotation()));
            // The rectangle is centered on the rotation origin so it turns about the cell center.
            // The -1 leaves a one-image-pixel seam between neighbouring cells.
            aGC.fillRect(-cellInnerW/2, -cellInnerH/2, cellInnerW-1, cellInnerH-1);
            // Restoring here stops rotations from accumulating across cells.
            aGC.setTransform(transform);
        }

        // Restored before the number is drawn, so the label is never cut by the bleed clip.
        aGC.setClip(saved);

        if (aNumberFont !=  null) {
            String text = Integer.toString(aGridNumber+1);
            // if the grid is gimped, we put a '*' after the number
            if (!aGrid.getResolved())
                text = text + "*";
            // 2 and 16 screen pixels right and down from the grid's top-left, scaled to image
            // pixels.
            drawStrokedText(aGC, toImageX(aGrid.getLeft()) + 2*ANTIALIASING, aImageHeight - toImageY(aGrid.getTop()) + 16*ANTIALIASING, aNumberFont, text);
        }
    }

    // it would be hard to find black text on black background on dark images,
    // this
    // is a cheesy way to get around...
    private void drawStrokedText(Graphics2D aGC, int aX, int aY, Font aNumberFont, String aText) {
        aGC.setFont(aNumberFont);

        aGC.setColor(Color.WHITE);
        // Nine white copies spaced ANTIALIASING apart (one screen pixel) form a halo, and the
        // black text is drawn over them. This keeps the label readable on dark cells.
        for (int dx = -ANTIALIASING; dx <= ANTIALIASING; dx+=ANTIALIASING)
            for (int dy = -ANTIALIASING; dy <= ANTIALIASING; dy+=ANTIALIASING)
                aGC.drawString(aText, aX+dx, aY+dy);

        aGC.setColor(Color.BLACK);
        aGC.drawString(aText, aX, aY);
    }


    public void setUpdateEnabled(boolean aVal) {
        iUpdateEnabled = aVal;
    }

    public void setGridWarningEnabled(boolean aVal) {
        iGridWarningEnabled = aVal;
    }

    /**
     * This method does not repaint; the caller must trigger a repaint afterwards.
     */
    public void update() {
        if (!iUpdateEnabled)
            return;

        // Cleared first so a failed update shows the "no preview" warning instead of stale grids.
        // Grids added before a throw do stay in the list.
        clearAllGrids();
        iTrimBox = null;

        String mode = (String)iModel.getOption("TaskMode");  //$NON-NLS-1$
        // Any Throwable is caught, including a missing TaskMode (null mode) or a bad cast, and
        // only marks the update as failed.
        try {
            if (mode.equals("numeric")) {
                updateNumericBased();
            } else {
                updateTemplateBased();
            }
            iUpdateFailed = false;
        } catch (Throwable e) {
            iUpdateFailed = true;
            System.out.println("PreviewPanel: update failed");
        }
    }

    /**
     * Fills the panel based on template mode options.
     */
    private void updateTemplateBased() throws Exception {
    	Object entry = iAccessor.getOption("MediaBoxWidth");
    	// Without a media width, a 100x100 placeholder is shown and no grids are read.
    	if ((entry == null) || entry.toString().isEmpty()) {
            // no media box yet, show a default one
            setMediaBoxSize(100, 100);
            iTrimBox = null;
            return;
        }

        double mediaWidth = iAccessor.getOptionDouble("MediaBoxWidth");
        double mediaHeight = iAccessor.getOptionDouble("MediaBoxHeight");

        double trimWidth = iAccessor.getOptionDouble("TrimBoxWidth");
        double trimHeight = iAccessor.getOptionDouble("TrimBoxHeight");
        double trimOffsetX = iAccessor.getOptionDouble("TrimOffsetX");
        double trimOffsetY = iAccessor.getOptionDouble("TrimOffsetY");
        
        setMediaBoxSize(mediaWidth, mediaHeight);
        setTrimBox(trimOffsetX, trimOffsetY, trimWidth, trimHeight);
        
        Vector<?>	gridParams = (Vector<?>)iModel.getOption("Grids");  //$NON-NLS-1$

        Iterator<?>	it = gridParams.iterator();
        while (it.hasNext()) {
            Hashtable<?, ?> table = (Hashtable<?, ?>)it.next();

            // anchor point is relative to lower left
            Double gridOffsetX = iAccessor.getDouble(table.get("GridOffsetX"));
            Double gridOffsetY = iAccessor.getDouble(table.get("GridOffsetY"));
            
            // no need to pass failure status
            PreviewGrid	grid = createPreviewGrid((Hashtable<String, Object>)table, new Status());
            // This Status is discarded, so template-mode grids keep whatever resolved flag
            // createPreviewGrid set.
            grid.setPosition(gridOffsetX+trimOffsetX, mediaHeight-gridOffsetY-trimOffsetY);

            iGrids.add(grid);
        }
    }
        
    /**
     * Creates the (speedy) grid model used by the panel.
     */
    private PreviewGrid createPreviewGrid(Hashtable<String, Object> aGridParams, Status aResolved) {
        PreviewGrid.GridParameters params = new PreviewGrid.GridParameters();

        // Every read reports a failure into aResolved, so one bad value marks the whole grid
        // unresolved.
        params.iCellSizeX = iAccessor.getDouble(aGridParams.get("CellSizeX"), aResolved);
        params.iCellSizeY = iAccessor.getDouble(aGridParams.get("CellSizeY"), aResolved);
        params.iCellRotation = iAccessor.getDouble(aGridParams.get("Rotation"), aResolved);
        params.iGapSizeX = iAccessor.getDouble(aGridParams.get("GapSizeX"), aResolved);
        params.iGapSizeY = iAccessor.getDouble(aGridParams.get("GapSizeY"), aResolved);
        params.iGridSizeX = iAccessor.getInteger(aGridParams.get("GridSizeX"), aResolved);
        params.iGridSizeY = iAccessor.getInteger(aGridParams.get("GridSizeY"), aResolved);

        params.iHeadTurns = iAccessor.getInteger(aGridParams.get("HeadTurns"), aResolved);
      
        params.iClipBleed = iAccessor.getBoolean(aGridParams.get("UseBleed"), aResolved);
        
        params.iStaggerMode = iAccessor.getInteger(aGridParams.get("Stagger.Mode"), aResolved);
        // Only "rel", in any case, selects a relative offset. Any other value, including null,
        // gives false.
        params.iStaggerOffsetRel = ("rel".equalsIgnoreCase(iAccessor.getString(aGridParams.get("Stagger.Type"), aResolved)));
        params.iStaggerOffset = iAccessor.getDouble(aGridParams.get("Stagger.Offset"), aResolved);
        params.iStaggerRepeat = iAccessor.getInteger(aGridParams.get("Stagger.Repeat"), aResolved);
        params.iStaggerPartial = iAccessor.getBoolean(aGridParams.get("Stagger.Partial"), aResolved);

        PreviewGrid grid = new PreviewGrid();
        grid.generateCells(params);

        grid.setClipBleed(params.iClipBleed);
        grid.setResolved(aResolved.get());
        
        return grid;
    }
    
    /**
     * Fills the panels based on Numeric mode options.
     */
    private void updateNumericBased() {
        // Reset first, so if a later read throws, computeScale sees a zero size and uses scale
        // 1.0.
        setMediaBoxSize(0, 0);
        iTrimBox = null;
        
        DynamicEngine engine = new DynamicEngine();

        // copy media box
        double mWidth = iAccessor.getOptionDouble("MediaBoxWidth");
        double mHeight = iAccessor.getOptionDouble("MediaBoxHeight");
        setMediaBoxSize(mWidth, mHeight);
        // The media box is the root of all anchoring, at origin (0,0) with Y growing downward.
        engine.addKnown(sMediaBoxName, 0, 0, mWidth, mHeight);

        // copy trim box
        double tWidth = iAccessor.getOptionDouble("TrimBoxWidth");
        double tHeight = iAccessor.getOptionDouble("TrimBoxHeight");
        engine.addObject(sTrimBoxName, tWidth, tHeight, sMediaBoxName, 
                iAccessor.getOptionString("TrimAnchorPoint"),
                iAccessor.getOptionDouble("TrimOffsetX"), 
                iAccessor.getOptionDouble("TrimOffsetY"));
        
        // compute trim box position
        engine.solvePositions();
        // The trim box is solved before any grid is added, so its position no longer depends on
        // the grids.
        setTrimBox(engine.getLeft(sTrimBoxName), engine.getTop(sTrimBoxName), tWidth, tHeight);
        
        // copy grids (no positions yet, do that after computing trim box)
        Vector<?> gridParams = (Vector<?>)iModel.getOption("Grids");  //$NON-NLS-1$
        Iterator<?> it = gridParams.iterator();
        while (it.hasNext()) {
            Hashtable<?, ?> table = (Hashtable<?, ?>)it.next();

            Status		resolved = new Status();

            // A fresh Status per grid keeps one grid's failures from marking the others.
            PreviewGrid grid = createPreviewGrid((Hashtable<String, Object>)table, resolved);

            // The name is the engine key. Hashtable rejects a null key, so a grid without a name
            // makes update fail. Duplicate names overwrite each other, and all grids with that
            // name get the last position.
            String name = (String)table.get("Name");
            grid.setName(name);

            double gridOffsetX = iAccessor.getDouble(table.get("GridOffsetX"), resolved);
            double  gridOffsetY = iAccessor.getDouble(table.get("GridOffsetY"), resolved);

            engine.addObject(name, grid.getWidth(), grid.getHeight(), 
                    iAccessor.getString(table.get("AnchorName"), resolved), 
                    iAccessor.getString(table.get("AnchorPoint"), resolved), 
                    gridOffsetX, gridOffsetY);
            if (!resolved.get())
                grid.setResolved(false);

            iGrids.add(grid);
        }
        
        // One solve after all grids are registered lets grids anchor to one another in any order.
        engine.solvePositions();
        for (Iterator<?> itG = iGrids.iterator(); itG.hasNext(); ) {
            PreviewGrid grid = (PreviewGrid)itG.next();
            String name = grid.getName();
            // if the reference is not resolved, does not display the
            // grid at all and mark it as gimpy
            if (engine.isResolved(name))
                grid.setPosition(engine.getLeft(name), mHeight-engine.getTop(name));      
            else {
                // Grids whose anchor chain never reaches a known box are parked at the origin and
                // flagged with '*'.
                grid.setPosition(0, 0);
                grid.setResolved(false);
            }
        }
    }


    /**
     * Used to compute absolute position of grids relative to 
     * the trim and media boxes.
     */
    private static class DynamicEngine {
        /**
         * Key: same as name.
         * Value: position of an already solved box.
         */
        private Hashtable<String, Rectangle2D> iKnown;
        
        /**
         * Key: same as name.
         * Value: any
         */
        private Hashtable<String, DynObject> iToSolve;
        
        /**
         * A tiny struct for storing relative positioning data.
         * It anchors itself to the point (iRefType) of 
         * the box (iRefName).
         */
        private static class DynObject {
            double iWidth, iHeight;
            String iRefName, iRefType;
            double iOffsetX, iOffsetY;
            
            public DynObject(double aWidth, double aHeight, 
                    String aRefName, String aRefType, 
                    double aOffsetX, double aOffsetY) {
                iWidth = aWidth;
                iHeight = aHeight;
                iRefName = aRefName;
                iRefType = aRefType;
                iOffsetX = aOffsetX;
                iOffsetY = aOffsetY;
            }
        }

        /**
         * Creates an engine with no known or pending objects.
         */
        public DynamicEngine() {
            iKnown = new Hashtable<String, Rectangle2D>();
            iToSolve = new Hashtable<String, DynObject>();
        }
        
        /**
         * Adds a known position.
         */
        public void addKnown(String aName, double aLeft, double aTop, double aWidth, double aHeight) {
            // An existing entry with the same name is replaced.
            iKnown.put(aName, new Rectangle2D.Double(aLeft, aTop, aWidth, aHeight));
        }
        
        /**
         * Adds unknown positions. Positions will be solved during
         * a subsequent call to solvePositions().
         */
        public void addObject(String aName, double aWidth, double aHeight, 
                String aAnchorName, String aAnchorType, 
                double aOffsetX, double aOffsetY) {
            // Re-adding a name replaces its pending entry.
            iToSolve.put(aName, new DynObject(aWidth, aHeight, aAnchorName, aAnchorType, aOffsetX, aOffsetY));
        }

        /**
         * Solves (and removes them) objects until there is either no 
         * more or no solution.
         */
        public boolean solvePositions() {
            // Each pass solves at most one object and then restarts the scan. n pending objects
            // can take up to n passes over the map.
            while (!iToSolve.isEmpty()) {
                boolean solvedOne = false;
                for (Iterator<?> it = iToSolve.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry)it.next();
                    DynObject than = (DynObject)entry.getValue();
                        
                    if (!iKnown.containsKey(than.iRefName))
                        continue;
                    
                    // solved, adds itself to the known ones
                    double left = computeX(than);
                    double top = computeY(than);
                    addKnown((String)entry.getKey(), left, top, than.iWidth, than.iHeight);
                    
                    // saves it from being solved again
                    it.remove();            
                    
                    solvedOne = true;
                    // Restarting lets entries already skipped see the box just added to iKnown.
                    break;
                }
                // What remains references a missing name or forms a cycle; those objects stay
                // unresolved.
                if (!solvedOne)
                    return false;
            }
            
            return true;
        }
        
        /**
         * Computes the relative X position of its anchor point.
         * All positions and offsets are relative to the media box.
         */
        private double computeX(DynObject aThen) {
            // The anchor string needs at least 5 characters, otherwise this throws. Index 1 is
            // this object's horizontal point and index 4 is the reference's ('l', 'm' or 'r'). For
            // example, a reference spanning 10 to 110, an object width of 20 and 'r' at both
            // indexes give x = 110 - 20 = 90, so the right edges meet.
            char anchorWith = aThen.iRefType.charAt(1);
            char anchorThis = aThen.iRefType.charAt(4);

            Rectangle2D knownRect = iKnown.get(aThen.iRefName);
            double    x = aThen.iOffsetX;

            // finds the reference X
            switch (anchorThis) {
            // An unrecognised reference letter adds nothing, so the offset is taken from 0. An
            // unrecognised own letter behaves like 'l'.
            case 'l' :
                x += knownRect.getMinX();
                break;
            case 'm' :
                x += knownRect.getCenterX();
                break;
            case 'r' :
                x += knownRect.getMaxX();
                break;
            }

            // finds the result X
            switch (anchorWith) {
            case 'm' :
                x -= aThen.iWidth/2.0;
                break;
            case 'r' :
                x -= aThen.iWidth;
                break;
            }
            
            return x;
        }

        /**
         * Same as X.
         */
        private double computeY(DynObject aThen) {
            // Index 0 is this object's vertical point and index 3 the reference's ('t', 'm' or
            // 'b'). Y grows downward, so 'b' subtracts the full height. Unrecognised letters
            // behave as in computeX.
            char anchorWith = aThen.iRefType.charAt(0);
            char anchorThis = aThen.iRefType.charAt(3);
            
            Rectangle2D knownRect = iKnown.get(aThen.iRefName);
            double    y = aThen.iOffsetY;
            
            // finds the reference Y
            switch (anchorThis) {
            case 't' :
                y += knownRect.getMinY();
                break;
            case 'm' :
                y += knownRect.getCenterY();
                break;
            case 'b' :
                y += knownRect.getMaxY();
                break;
            }

            // finds the result Y
            switch (anchorWith) {
            case 'b' :
                y -= aThen.iHeight;
                break;
            case 'm' :
                y -= aThen.iHeight/2.0;
                break;
            }
            
            return y;
        }
        
        public double getLeft(String aName) {
            // Throws if the name was never solved; check isResolved first.
            return iKnown.get(aName).getMinX();
        }
        
        public double getTop(String aName) {
            return iKnown.get(aName).getMinY();
        }
        
        public boolean isResolved(String aName) {
            return iKnown.containsKey(aName);
        }
    }
}
