package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

/**
 * Typed view of a "create PDF from run list" ticket: the pages per file, colour mappings, page
 * marks and proofs options its panel writes, over the export parameters.
 */
public class RunList2PDFTicketParameters extends ExportTicketParameters {

    public final static String NUMBER_OF_PAGES_PER_FILE = "NUMBER_OF_PAGES_PER_FILE";
    public final static String APPLY_COLOR_MAPPINGS_KEY = "APPLY_COLOR_MAPPINGS";
    public final static String INCLUDE_PAGE_MARKS_KEY = "INCLUDE_PAGE_MARKS";
    public final static String ADD_TO_PROOFS_VIEW_KEY = "ADD_TO_PROOFS_VIEW";

    boolean addMarks = false;

    public RunList2PDFTicketParameters(Hashtable parameters, FastTrackContext currentContext) {
        super(parameters, currentContext);
        // Output of this task defaults to the pdf extension.
        setDefaultExtension("pdf");
        // The pages per file come from a template field: resolved, then read as a number; empty
        // keeps all pages in one file.
        if (parameters.containsKey(NUMBER_OF_PAGES_PER_FILE)) {
            String lPages = resolve(parameters.get(NUMBER_OF_PAGES_PER_FILE).toString()).trim();
            if (!lPages.isEmpty())
                setFlatsPerFile(Integer.valueOf(lPages));
        }
        if (parameters.containsKey(INCLUDE_PAGE_MARKS_KEY))
            addMarks = string2Boolean(parameters, INCLUDE_PAGE_MARKS_KEY);
        if (parameters.containsKey(ADD_TO_PROOFS_VIEW_KEY))
            setCreateProofs(string2Boolean(parameters, ADD_TO_PROOFS_VIEW_KEY));
    }

    public boolean getAddMarks() {
        return addMarks;
    }

    public void setAddMarks(boolean addMarks) {
        this.addMarks = addMarks;
    }

    @Override
    public Hashtable getTicketParameters() {
        Hashtable result = super.getTicketParameters();
        result.put(INCLUDE_PAGE_MARKS_KEY, addMarks);
        result.put(ADD_TO_PROOFS_VIEW_KEY, getCreateProofs());
        return result;
    }
}
