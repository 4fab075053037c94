/*
 * Builds a JasperReports document for a job task and hands the written file back as the task's
 * output. taskExecute loads the compiled template and picks a data source from the extension of
 * the first input. It then fills the report with the job parameters plus SUBREPORT_DIR, exports it
 * in the requested format to the resolved output path, and replaces the ticket's outputs with that
 * one file. ejbCreate must run before SetupOutputDir, because it stores the configuration service
 * that SetupOutputDir reads. The container's setSessionContext stores the context that the
 * illegal-output-type branch uses to roll back.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.jobreport.datasource.DataSourceFactory;
import com.dorviza.jobreport.datasource.JobReportDataSource;
import com.dorviza.jobreport.tools.JobParameterTool;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.JobReportTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.FileLib;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRCsvDataSource;
import net.sf.jasperreports.engine.data.JRXlsDataSource;
import net.sf.jasperreports.engine.data.JRXlsxDataSource;
import net.sf.jasperreports.engine.data.JRXmlDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXmlExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.type.WhenNoDataTypeEnum;
import net.sf.jasperreports.engine.util.JRLoader;

import org.jboss.logging.Logger;

/**
 * The JobReportServiceBean class is an EJB used to to execute an action on a fasttrack job.
 */
public class JobReportServiceBean implements SessionBean
{
	/**
	 * Unique identifier for this class. This value is used by the Java Virtual Machine (JVM) to validate
	 * compatible versions of class member fields during the process of de-serializing objects.
	 */
	private static final long serialVersionUID = 1L;

	// Logging
	protected org.jboss.logging.Logger logger = org.jboss.logging.Logger.getLogger(JobReportService.class.getName());

	/**
	 * The iConfiguration class member represents the Fasttrack configuration bean.
	 */
	private ConfigurationServiceMBean iConfiguration = null;
	
	/**
	 * Filled by the container through setSessionContext and read back through getSessionContext
	 * when an unknown output format forces a rollback.
	 */
	protected javax.ejb.SessionContext iSessionContext = null;

	/**
	 * Called by the Entity bean to indicate that it has just been started or restarted.
	 * 
	 * @jobID - Friendly Name of the job that's started
	 * @ticket - Last ticket in the chain
	 */
	public void taskStarted(String jobID, AT_TTicket ticket) throws FastTrackException
	{
		// Only logs; the task keeps no state between calls.
		logger.info("task started in JobReport");  
	}

	/**
	 * Called by the Entity bean to indicate that it has just been finished.
	 * 
	 * @jobID - BG_TURL of the job that's finished
	 * @ticket - Last ticket in the chain
	 * @status - Wether task is regarded as finished
	 */
	public boolean taskFinished(String jobID, AT_TTicket ticket, boolean status) throws FastTrackException {
		logger.info("task finished in JobReport");
		// The status flag is only logged and is returned unchanged, so the caller's decision
		// decides whether the chain counts as finished.
		if(status) {
			logger.info("chain finished");
		}
		else {
			logger.info("chain not finished");
		}
		return status;
	}

	/**
	 * Called by the Entity bean to indicate that it has just been (re)initialized
	 * 
	 * @jobID - BG_TURL of the job that's started
	 * @ticket - Last ticket in the chain
	 * @taskManager - Reference to the task maanger that is requesting us to execute a task
	 */
	public void taskInit(String jobID, AT_TTicket ticket, TM_TProxy taskManager) throws FastTrackException { }

	/**
	 * Prepares an output folder by creating the Reports subfolder of the job.
	 */
	protected BG_TURL SetupOutputDir(String jobID, String tmpDirName) throws Exception
	{
		// Reads iConfiguration, which stays null until ejbCreate succeeds, so this method depends
		// on the bean having been created first.
		BG_TURL jobUrl = iConfiguration.getJobServer().GetJob(jobID).getUrl();
		String rmDirName = "Reports";

		// The checks run in order (exists, readable, writable), so the first failed condition
		// alone decides the exception text.
		File jobDir = new File(BGTypesNativeProxy.url2local(jobUrl));
		if (!jobDir.exists())
			throw new Exception(jobDir.getPath() + ":jobdir non existing");
		if (!jobDir.canRead())
			throw new Exception(jobDir.getPath() + ":jobdir-cannot read");
		if (!jobDir.canWrite())
			throw new Exception(jobDir.getPath() + ":jobdir-cannot write");

		// mkdir creates a single level, which is enough because the job folder was just confirmed
		// to exist; an existing Reports folder is reused as is.
		File rmDir = new File(jobDir, rmDirName);
		if (!rmDir.exists())
		{
			logger.debug("about to make " + rmDir.getName());
			if (rmDir.mkdir() == false)
				throw new Exception(jobDir.getPath() + ":tmpdir " + rmDir.getAbsolutePath() + ":creation failed");
		}

		// The returned URL points at the absolute path of the Reports folder, not at the job
		// folder.
		return new BG_TURL(rmDir.getAbsolutePath());
	}

	/**
	 * Retrieves the imposition, if available, from the task's parameters or from the input path
	 */
	public Imposition getImposition(String jobID, AT_TTicket ticket, TM_TProxy taskManager) throws Exception
	{
		ServerContext context = new ServerContext(jobID);
		Hashtable params = ticket.Parameters();
		Vector inputs = ticket.Inputs();
		Imposition imposition = null;
		// Only the first input is used for the path lookup, so the ticket must carry at least one
		// input or get(0) throws.
		BG_TURL inputURL = (BG_TURL) inputs.get(0);
		/*
		 * Try to find imposition.
		 */
		if (params.containsKey("FID"))
		{
			/* Get from FID. */
			imposition = ImpositionUtil.getLocalHome().findByPrimaryKey((String) params.get("FID"));
		}
		else
		{
			/* Find from path */
			imposition = FileLib.getImposition(context, inputURL);
		}
		// An FID parameter takes precedence; the input path is consulted only when that key is
		// absent.
		return imposition;
	}

	public static String toHex(String url)
	{
		// Thin delegate, used by taskExecute to encode the template URL before it is converted to
		// a local path.
		return BGTypesNativeProxy.toHex(url);
	}

	/**
	 * Create the job report.
	 */
	public AT_TTicket taskExecute(String jobID, FastTrackContext context, AT_TTicket ticket,TM_TProxy taskManager)
			throws Exception
	{
		logger.info("new task execute in JobReport");

		//Add fasttrack_plugins localization.
		Loc.addDatabase("fasttrack_plugins");
		// The localization database is registered before any report text is produced on each
		// execution.
		logger.info("fasttrack_plugins.properties localization should be loaded");

		String outputPath;
		String outputType;

		// The output ticket is the same object as the incoming ticket; only its outputs are
		// replaced at the end.
		AT_TTicket outputTicket = ticket;
		// Start time for the elapsed-time log written after export.
		long time = System.currentTimeMillis();
		Vector inputs = ticket.Inputs();
		// An empty PlateSet is the default and stays in place for input kinds that yield no
		// imposition.
		PlateSet plateSet = new PlateSet();
		JobReportTicketParameters params = new JobReportTicketParameters(ticket.Parameters(), context);

		DataSourceFactory dataSourceFactory = new DataSourceFactory();
		Hashtable jobParams = JobParameterTool.getJobParams(context);
		
		
		/*
		 * Get the input.
		 */
		String template = params.getReportTemplate();
		logger.info("Using template: " + template);
		// Swaps every ".jrxml" for ".jasper" so the compiled report is loaded, e.g.
		// "tpl/report.jrxml" becomes "tpl/report.jasper", which is then hex-encoded and mapped to
		// a local file path.
		String templateLocalSpec = BGTypesNativeProxy.url2local(toHex(template.replace(".jrxml", ".jasper")));
		logger.info("Using template: " + template + " localspec: " + templateLocalSpec);
		JasperReport jasperReport = (JasperReport) JRLoader.loadObjectFromLocation(templateLocalSpec);
		
		// Filled only by the fallback branch below, one job per input.
		String[] jobs = new String[inputs.size()];
		
		

		ConfigurationServiceMBean config = ConfigurationService.getService();

		
		J_TProxy jobBG = config.getJobServer();
		//find out what kind of inputs were connected
		BG_TURL inputURL = (BG_TURL) inputs.get(0);
		JRDataSource jrDataSource = null;
		// The data source is chosen from the first input's extension alone, compared with its dot
		// and ignoring case. The XML, CSV, XLS and XLSX branches read only that first input.
		if (inputURL.Extension().equalsIgnoreCase(".xml"))
		{
			// The template's own query text is passed as the XML select expression, so an XML
			// input only works with a template written for XML.
			String query = jasperReport.getQuery().getText();
			jrDataSource = new JRXmlDataSource(BGTypesNativeProxy.url2local(inputURL), query);
		}
		else if (inputURL.Extension().equalsIgnoreCase(".csv"))
		{
			JRCsvDataSource tempDataSource = new JRCsvDataSource(BGTypesNativeProxy.url2local(inputURL));
			// With the header flag set, the first CSV row supplies the field names instead of
			// being read as data. This source is closed in the finally block after filling.
			tempDataSource.setUseFirstRowAsHeader(true);
			jrDataSource = tempDataSource;
		}
		else if (inputURL.Extension().equalsIgnoreCase(".xls"))
		{
			// The stream is closed in the finally block whether or not the data source constructor
			// succeeds.
			InputStream xlsInput = JRLoader.getLocationInputStream(BGTypesNativeProxy.url2local(inputURL));
			JRXlsDataSource tempDatasource;
			try {
				tempDatasource = new JRXlsDataSource(xlsInput);
			} finally {
				xlsInput.close();
			}
			tempDatasource.setUseFirstRowAsHeader(true);
			jrDataSource = tempDatasource;
		}
		else if (inputURL.Extension().equalsIgnoreCase(".xlsx"))
		{
			// Same handling as the XLS branch, with the XLSX reader.
			InputStream xlsxInput = JRLoader.getLocationInputStream(BGTypesNativeProxy.url2local(inputURL));
			JRXlsxDataSource tempDatasource;
			try {
				tempDatasource = new JRXlsxDataSource(xlsxInput);
			} finally {
				xlsxInput.close();
			}
			tempDatasource.setUseFirstRowAsHeader(true);
			jrDataSource = tempDatasource;
		}
		else if (inputURL.Extension().equalsIgnoreCase(".imp"))
		{
			// Every input must resolve to an imposition. The first one that does not ends the task
			// with a FastTrackException naming its local path. The plate set is taken from the
			// first input only.
			jrDataSource = dataSourceFactory.createDataSource(jasperReport, context);
			String[] validImposition = new String[inputs.size()];
			Imposition imposition = null;
			String impositionPath = null;
			for (int i = 0; i < inputs.size(); i++)
			{
				BG_TURL input = (BG_TURL) inputs.get(i);
				imposition = FileLib.getImposition(context, input);
				if (imposition == null)
				{
					impositionPath = BGTypesNativeProxy.url2local(input);
					String errorMsg = "JobReport task failed. Imposition " + impositionPath + " not found in Fasttrack database. ";
					logger.error(errorMsg);
					throw new FastTrackException(jobID, errorMsg);
				}
				String validImpo = imposition.getImpositionName();
				validImposition[i] = validImpo;
				if (i == 0) {
					plateSet = new PlateSet(imposition);
				}
				logger.info("Imposition " + validImpo + " found in Fasttrack database. Added to datasource filter");
			}
			// Set validImpositions to filter datasource rows
			((JobReportDataSource) jrDataSource).setImpositions(validImposition);
		}
		else if (inputURL.Extension().equalsIgnoreCase(".IMPOSITION") 
				|| inputURL.Extension().equalsIgnoreCase(".RUNLIST") 
				|| inputURL.Extension().equalsIgnoreCase(".PAGESLOT") 
				|| inputURL.Extension().equalsIgnoreCase(".LAYER") 
				|| inputURL.Extension().equalsIgnoreCase(".PLATE"))
		{
			// The inputs are turned into an element selection. Only the first imposition found
			// sets the plate set, while the factory receives the whole selection.
			ElementSelection elements = Uri.ConvertURLs2Selection(context, inputs);
			Collection plates = elements.getElementsOfType("Imposition");
			if (!plates.isEmpty()) {
				Collection impositions = EntityConvertorLib.loadEntitiesLocal(context, "Imposition", plates);
				plateSet = new PlateSet((Imposition)impositions.iterator().next());
			}
			jrDataSource = dataSourceFactory.createDataSource(jasperReport, context, elements);
		}
		else
		{
			for (int i = 0; i < inputs.size(); i++)
			{
				// Any other extension is treated as a folder, and each input is mapped to the job
				// that owns it.
				jobs[i] = jobBG.IsFolderOfJob((BG_TURL) inputs.get(i));
			}
			jrDataSource = dataSourceFactory.createDataSource(jasperReport, context, jobs);
		}
		
		// The plate set is stored on the context after the data source is built, and before the
		// fill.
		context.setPlateSet(plateSet);
		
		/*
		 * Get the parameters.
		 */
		String outputName = params.getOutputNameResolved();
		logger.info("OutputName: " + outputName);
		outputPath = params.getOutputPathResolved();
		logger.info("Creating report: " + outputPath);
		outputType = params.getOutputFormat();
		logger.info("After ticket extention: " + outputPath);

		// An empty data source still produces every section except the detail band, instead of an
		// empty document.
		jasperReport.setWhenNoDataType(WhenNoDataTypeEnum.ALL_SECTIONS_NO_DETAIL);

		// Subreports are looked up next to the main template, e.g. "/data/tpl/report.jasper" gives
		// "/data/tpl/" on a "/" separator system.
		String templateDir = getPath(templateLocalSpec);
		logger.info("Using path " + templateDir + "for subreports templates.");
		// The "SUBREPORT_DIR" report parameter is given the directory of the template.
		jobParams.put("SUBREPORT_DIR", templateDir);
		JasperPrint jp;
		try {
			// Only the CSV source is closed here, even when filling fails.
			jp = JasperFillManager.fillReport(jasperReport, jobParams, jrDataSource);
		} finally {
			if (jrDataSource instanceof JRCsvDataSource) {
				((JRCsvDataSource) jrDataSource).close();
			}
		}
		JRExporter exporter = null;

		// The format string must match exactly, in upper case. Anything else rolls back through
		// the session context and throws, so no file is written.
		if (outputType.equals("PDF")) {
			exporter = new JRPdfExporter();
		}

		else if (outputType.equals("HTML")) {
			exporter = new JRHtmlExporter();
		}

		else if (outputType.equals("XML")) {
			exporter = new JRXmlExporter();
		}

		else if (outputType.equals("RTF")) {
			exporter = new JRRtfExporter();
		}

		else if (outputType.equals("CSV")) {
			exporter = new JRCsvExporter();
		}

		else if (outputType.equals("XLS")) {
			exporter = new JRXlsExporter();
		}

		else if (outputType.equals("XLSX")) {
			exporter = new JRXlsxExporter();
		}

		else {
			String errorMessage = "JobReport task failed.";
			Exception exp = new Exception("Illegal output type: " + outputType);
			throw FastTrackException.rollbackAndCreateException(jobID, errorMessage, exp, this.getSessionContext());
		}
		// Writes the filled report to the resolved output path with the chosen exporter.
		export(jp , outputPath, exporter);
		
		logger.info("Report time : " + (System.currentTimeMillis()-time));
		
		// The local output path is converted back to a URL and becomes the only output on the
		// ticket. Any previous outputs are dropped.
		BG_TURL jobURLOfOutputPath = BGTypesNativeProxy.local2url(outputPath);
		
		logger.info("Output set to: " + outputPath);
		
		Vector outputs = new Vector();
		outputs.add(jobURLOfOutputPath);

		outputTicket.SetOutputs(outputs);

		return outputTicket;
	}

	/**
	 * Returns the parent directory with a trailing separator, so file names can be appended
	 * directly.
	 */
	private String getPath(String path) {
	    File f = new File(path);
	    return f.getParent()+File.separator;
	}

	/**
	 * The exporter needs both the filled print and a target file name before exportReport writes
	 * the file.
	 */
	private void export(JasperPrint jasperPrint, String destination, JRExporter exporter) throws JRException {
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, destination);
		exporter.exportReport();
	}
	
	/**
	 * Configuration lookup failures are rethrown as CreateException carrying only the original
	 * message, so the container fails the bean creation.
	 */
	public void ejbCreate() throws javax.ejb.CreateException
	{
		try
		{
			iConfiguration = ConfigurationService.getService();
		}
		catch (Exception ex)
		{
			throw new javax.ejb.CreateException(ex.getMessage());
		}
	}

	/**
	 * The remaining lifecycle hooks do nothing; the bean holds only the configuration reference
	 * and the session context.
	 */
	public void ejbPostCreate() throws javax.ejb.CreateException
	{
	}

	public void ejbRemove()
	{
	}

	public void ejbPassivate()
	{
	}

	public void ejbActivate()
	{
	}

	/**
	 * Sets Session Context
	 */
	public void setSessionContext(javax.ejb.SessionContext context)
	{
		// Called by the container; the stored context is needed later for the rollback on an
		// illegal output type.
		iSessionContext = context;
	}
	
	/**
	 * SessionContext for this bean
	 */
	protected javax.ejb.SessionContext getSessionContext()
	{
		return iSessionContext;
	}
}
