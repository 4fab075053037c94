package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

public class CreatePDFFromRunListTicketParameters extends BaseTicketParameters {

    public final static String NUMBER_OF_PAGES_PER_FILE = "NUMBER_OF_PAGES_PER_FILE";
    public final static String APPLY_COLOR_MAPPINGS_KEY = "APPLY_COLOR_MAPPINGS";
    public final static String INCLUDE_PAGE_MARKS_KEY = "INCLUDE_PAGE_MARKS";
    public final static String ADD_TO_PROOFS_VIEW_KEY = "ADD_TO_PROOFS_VIEW";


    public CreatePDFFromRunListTicketParameters(Hashtable parameters, FastTrackContext currentContext) {
        super(parameters, currentContext);
        // Output of this task defaults to the pdf extension; the option keys above are not read in
        // this constructor.
        setDefaultExtension("pdf");
    }
}
