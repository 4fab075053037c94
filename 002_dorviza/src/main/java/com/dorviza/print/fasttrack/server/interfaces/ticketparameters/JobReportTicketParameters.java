/*
 * Report export parameters adding a report template and an output format; the format, lower-cased,
 * becomes the default extension, so "PDF" gives "pdf".
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

public class JobReportTicketParameters extends ExportTicketParameters {
	static String reportTemplateKey = "JasperReportTemplate";
	static String outputFormatKey = "OutputFormat";
	
	private String reportTemplate;
	private String outputFormat = "pdf";

	

	public JobReportTicketParameters(Hashtable ticketParameters, FastTrackContext context) {
		super(ticketParameters, context);
		if(ticketParameters.containsKey(reportTemplateKey)){
			reportTemplate=(String)ticketParameters.get(reportTemplateKey);
		}
		if(ticketParameters.containsKey(outputFormatKey)){
			outputFormat=(String)ticketParameters.get(outputFormatKey);
		}
		// getOutputFormat still returns the resolved original case, and neither key is written
		// back by the inherited getTicketParameters.
		setDefaultExtension(outputFormat.toLowerCase());
	}

	public String getReportTemplate() {
		return resolve(reportTemplate);
	}

	public String getOutputFormat() {
		return resolve(outputFormat);
	}
	
}
