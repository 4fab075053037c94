/*
 * Holds the settings of a change-layout ticket: plate size, sheet and blank offsets, sheet size,
 * gripper size, two position strings and a backing-up mode. The constructor copies each entry
 * present in the parameter table into a field as an unresolved string. Each getter resolves its
 * string through the shared context only when it is called, so results follow the context's state
 * at call time. Numeric settings go through context.getValue and the position strings through
 * context.resolve. getWorkMethod turns the backing-up text into a work-method constant.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

public class ChangeLayoutTicketParameters extends BaseTicketParameters {
    /**
     * Keys looked up in the ticket's parameter table; whoever builds that table must use these
     * exact upper-case spellings.
     */
    public final static String plateWidthKey = "PLATE_WIDTH";
    public final static String plateHeightKey = "PLATE_HEIGHT";
    public final static String horizontalSheetOffsetKey = "HORIZONTAL_SHEET_OFFSET";
    public final static String verticalSheetOffsetKey = "VERTICAL_SHEET_OFFSET";
    public final static String sheetPositionKey = "SHEET_POSITION";
    public final static String sheetWidthKey = "SHEET_WIDTH";
    public final static String sheetHeightKey = "SHEET_HEIGHT";
    public final static String horizontalBlankOffsetKey = "HORIZONTAL_BLANK_OFFSET";
    public final static String verticalBlankOffsetKey = "VERTICAL_BLANK_OFFSET";
    public final static String blankPositionKey = "BLANK_POSITION";
    public final static String backingUpKey = "BACKING_UP";
    public final static String gripperSizeKey = "GRIPPER_SIZE";
    final double initVal = 9.9999999E07;
    /**
     * Each numeric field stays null when its key is absent, and the matching getter then hands
     * null to the context.
     */
    String plateWidthUnResolved = null;
    String plateHeightUnResolved = null;
    String horizontalSheetOffsetUnResolved = null;
    String verticalSheetOffsetUnResolved = null;
    /**
     * Positions start with a fixed default that is kept when the ticket gives no position, unlike
     * the numeric fields, which start as null.
     */
    String sheetPosition = "CCCC";
    String sheetWidthUnResolved = null;
    String sheetHeightUnResolved = null;
    String horizontalBlankOffsetUnResolved = null;
    String verticalBlankOffsetUnResolved = null;
    String blankPosition = "CCCC";
    String backingUpUnResolved = null;
    String gripperSizeUnResolved = null;

    public double getPlateWidth() throws TaskError {
        // The value is resolved on every call and nothing is cached here, unlike the run-list
        // getters, which store their resolved values.
        return context.getValue(plateWidthUnResolved);
    }

    public double getPlateHeight() throws TaskError {
        return context.getValue(plateHeightUnResolved);
    }

    public double getHorizontalSheetOffset() throws TaskError {
        return context.getValue(horizontalSheetOffsetUnResolved);
    }

    public double getVerticalSheetOffset() throws TaskError {
        return context.getValue(verticalSheetOffsetUnResolved);
    }

    public double getSheetWidth() throws TaskError {
        return context.getValue(sheetWidthUnResolved);
    }

    public double getSheetHeight() throws TaskError {
        return context.getValue(sheetHeightUnResolved);
    }

    public double getHorizontalBlankOffset() throws TaskError {
        return context.getValue(horizontalBlankOffsetUnResolved);
    }

    public double getVerticalBlankOffset() throws TaskError {
        return context.getValue(verticalBlankOffsetUnResolved);
    }

    public double getGripperSize() throws TaskError {
        return context.getValue(gripperSizeUnResolved);
    }

    public String getSheetPosition() throws TaskError {
        return context.resolve(sheetPosition);
    }

    public String getBlankPosition() throws TaskError {
        return context.resolve(blankPosition);
    }

    // Maps the backing-up mode to its numeric work method code
    public int getWorkMethod() {
        // A null result gives the turn method, and so does any text other than the four names
        // below. Names are matched ignoring case, so "work_and_tumble" gives
        // WORK_METHOD_WORKTUMBLE.
        String rez = context.resolve(backingUpUnResolved);
        if (rez == null)
            return FastTrackConstants.WORK_METHOD_TURN;
        else {
            if (rez.equalsIgnoreCase("TUMBLE"))
                return FastTrackConstants.WORK_METHOD_TUMBLE;
            if (rez.equalsIgnoreCase("WORK_AND_TUMBLE"))
                return FastTrackConstants.WORK_METHOD_WORKTUMBLE;
            if (rez.equalsIgnoreCase("WORK_AND_TURN"))
                return FastTrackConstants.WORK_METHOD_WORKTURN;
            if (rez.equalsIgnoreCase("SIMPLEX"))
                return FastTrackConstants.WORK_METHOD_SIMPLEX;
        }
        return FastTrackConstants.WORK_METHOD_TURN;
    }

    public ChangeLayoutTicketParameters(Hashtable parameters, FastTrackContext currentContext) {
        // The base class receives the same table and context before the layout keys are copied.
        super(parameters, currentContext);
        // Each value is cast to String, so a non-string value under one of these keys fails with a
        // ClassCastException while the object is being built.
        if (parameters.containsKey(plateWidthKey))
            plateWidthUnResolved = (String) parameters.get(plateWidthKey);
        if (parameters.containsKey(plateHeightKey))
            plateHeightUnResolved = (String) parameters.get(plateHeightKey);
        if (parameters.containsKey(horizontalSheetOffsetKey))
            horizontalSheetOffsetUnResolved = (String) parameters.get(horizontalSheetOffsetKey);
        if (parameters.containsKey(verticalSheetOffsetKey))
            verticalSheetOffsetUnResolved = (String) parameters.get(verticalSheetOffsetKey);
        if (parameters.containsKey(sheetWidthKey))
            sheetWidthUnResolved = (String) parameters.get(sheetWidthKey);
        if (parameters.containsKey(sheetHeightKey))
            sheetHeightUnResolved = (String) parameters.get(sheetHeightKey);
        if (parameters.containsKey(horizontalBlankOffsetKey))
            horizontalBlankOffsetUnResolved = (String) parameters.get(horizontalBlankOffsetKey);
        if (parameters.containsKey(verticalBlankOffsetKey))
            verticalBlankOffsetUnResolved = (String) parameters.get(verticalBlankOffsetKey);
        if (parameters.containsKey(backingUpKey))
            backingUpUnResolved = (String) parameters.get(backingUpKey);
        if (parameters.containsKey(gripperSizeKey))
            gripperSizeUnResolved = (String) parameters.get(gripperSizeKey);
        // Only the key's presence is checked, so a present but empty position entry still replaces
        // the default.
        if (parameters.containsKey(blankPositionKey))
            blankPosition = (String) parameters.get(blankPositionKey);
        if (parameters.containsKey(sheetPositionKey))
            sheetPosition = (String) parameters.get(sheetPositionKey);
    }
}
