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
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.FileLib;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
 * Task bean that fills a compiled Jasper report from the job's inputs and writes it in the
 * requested format as the ticket's output.
 */
public class JobReportServiceBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	protected Logger logger = Logger.getLogger(JobReportService.class.getName());

	private ConfigurationServiceMBean iConfiguration = null;

	/**
	 * iSessionContext is initialized in the setSessionContext method.
	 */
	protected SessionContext iSessionContext = null;

	public void taskStarted(String inIDJob, AT_TTicket inTicket) throws FastTrackException {
		logger.info("task started in JobReport");
		
	}

	/**
	 * Returns inFinished unchanged. Only the log line differs.
	 */
	public boolean taskFinished(String inIDJob, AT_TTicket inTicket, boolean inFinished) throws FastTrackException {
		logger.info("task finished in JobReport");
		if(inFinished)
			logger.info("chain finished");
		else
			logger.info("chain not finished");
		return inFinished;
	}

	/**
	 * The taskInit method does nothing for this task.
	 *
	 * @param	inIDJob 	ID of the job that is processed by the task
	 * @param	inTicket 	the Ticket that parameterizes this task.
	 * @param	inProxy		the task manager proxy
	 */
	public void taskInit(String inIDJob, AT_TTicket inTicket, TM_TProxy inProxy) throws FastTrackException {
	}
	
	/**
	 * The job dir must exist and be readable and writable. A single-level "Reports" subdir is
	 * created in it when absent, and its absolute local path is returned.
	 */
	protected BG_TURL SetupOutputDir(String inIDJob, String subdirname) throws Exception {
		// iConfiguration is set in ejbCreate, so this fails before that has run.
		BG_TURL jobUrl = iConfiguration.getJobServer().GetJob(inIDJob).getUrl();
		String lReportsDirName = "Reports";
		File lJobDir = new File(BGTypesNativeProxy.url2local(jobUrl));
		if(!lJobDir.exists())
			throw new Exception(lJobDir.getPath() + ":jobdir non existing");
		if(!lJobDir.canRead())
			throw new Exception(lJobDir.getPath() + ":jobdir-cannot read");
		if(!lJobDir.canWrite())
			throw new Exception(lJobDir.getPath() + ":jobdir-cannot write");
		File lTmpDir = new File(lJobDir, lReportsDirName);
		if (!lTmpDir.exists()) {
			logger.debug("about to make "+lTmpDir.getName());
			if (!lTmpDir.mkdir())
				throw new Exception(lJobDir.getPath() + ":tmpdir "+lTmpDir.getAbsolutePath() + ":creation failed");
		}
		return new BG_TURL(lTmpDir.getAbsolutePath());
	}

	/**
	 * A "FID" parameter takes precedence over the first input. inputs.get(0) still runs first, so
	 * an empty input list fails either way. Any failure rolls back.
	 */
	public Imposition getImposition(String jobid, AT_TTicket ticket, TM_TProxy proxy) throws FastTrackException{
		try {
			ServerContext lContext = new ServerContext(jobid);
			Hashtable parameters = ticket.Parameters();
			Vector inputs = ticket.Inputs();
			Imposition lImposition = null;	
			BG_TURL url = (BG_TURL)inputs.get(0);
			if(parameters.containsKey("FID")) {
				lImposition = ImpositionUtil.getLocalHome().findByPrimaryKey((String)parameters.get("FID"));
			} else {
				lImposition = FileLib.getImposition(lContext, url);
			}
			return lImposition;
		} catch (Exception lExcep) {
			throw FastTrackException.rollbackAndCreateException(jobid,
					"JobReport task failed.", lExcep, getSessionContext());
		}
	}


	/**
	 * The utility method to encode a string into a URL string.
	 *
	 * @param s         String to encode
	 * @return          encoded string
	 */
	public static String toHex(String s) {

    if (s == null)
      return null;

		StringBuffer sb = new StringBuffer(s.length()+20);
		char c[] = new char[1];

		for (int i=0; i<s.length(); i++) {
			char c1 = s.charAt(i);
			// Letters, digits and / - _ . * @ : pass through unchanged. This differs from
			// URLEncoder, which would escape / @ : and turn a space into '+'.
			if ((c1>='0' && c1<='9') || (c1>='a' && c1<='z') || (c1>='A' && c1<='Z') ||
					c1=='/' || c1=='-' || c1=='_' || c1=='.' || c1=='*' || c1=='@' || c1==':')  //diff. with UrlEncoder
				sb.append(c1);
			else if (c1 == ' ')
				sb.append("%20");    //diff. with UrlEncoder
			else {
				// Any other char is written as its UTF-8 bytes, each as %xx in lower-case hex. For
				// example 'é' becomes "%c3%a9" and '&' becomes "%26".
				c[0] = c1;
				try { byte[] s1 = new String(c).getBytes("UTF8");
					for (int j=0; j<s1.length; j++) {
						// The mask undoes sign extension. Without it a byte such as 0xC3 would
						// print as "ffffffc3" instead of "c3".
						String z = Integer.toHexString((int)s1[j]&0xFF);
						sb.append('%');
						// Pads single-digit codes to two characters, so a newline (0x0a) becomes
						// "%0a" rather than "%a".
						if (z.length()<2) sb.append("0");
						sb.append(z);
					}
				} catch (Exception ue) {ue.printStackTrace(); }
			}
		}
		return sb.toString();
	}
	/**
	 * This is the method that gets executed when the Job is processed by this task.
	 * It fills the configured Jasper report and exports it to the output directory.
	 *
	 * @param	inIDJob 	ID of the job that is processed by the task
	 * @param	inContext 	the JobContext coresponding to the job id.
	 * @param	inTicket 	the Ticket that parameterizes this task.
	 * @param	inProxy		the task manager proxy
	 * @return	The Ticket passed as the third parameter, with the report set as its output.
	 * @throws 	FastTrackException Throw an exception when an error occourred while trying to run 
	 *			the task.
	 */
	public AT_TTicket taskExecute(String inIDJob, FastTrackContext inContext, AT_TTicket inTicket, TM_TProxy inProxy) throws FastTrackException {
		logger.info("new task execute in JobReport");

		InputStream xlsStream = null;
		try {
				Loc.addDatabase("fasttrack_plugins");
				logger.info("fasttrack_plugins.properties localization should be loaded");
			
				AT_TTicket ticket = inTicket;
								
				// Taken before the template is loaded, so the logged time covers loading, filling
				// and export.
				long startTime = System.currentTimeMillis();
				Hashtable inParameters = ticket.Parameters();
				
				DataSourceFactory dataSourceFactory = new DataSourceFactory();
				Hashtable parameters = JobParameterTool.getJobParams(inContext);
				
				//need to use the url2local function to get the actual file on disk
				String templatename = (String)inTicket.Parameters().get("JasperReportTemplate_RESOLVED");
				logger.info("Using template: "+templatename);	
				// Loads the compiled .jasper next to the resolved .jrxml. replace swaps every
				// ".jrxml" in the path, not just the suffix.
				String templateLocalPath = templatename.replace(".jrxml", ".jasper");
				//url2local expects a hex encoded url:
				templateLocalPath = toHex(templateLocalPath);
				templateLocalPath = BGTypesNativeProxy.url2local(templateLocalPath);
				logger.info("Using template: "+templatename+" localspec: "+templateLocalPath);
				JasperReport jasperReport;

				jasperReport = (JasperReport)JRLoader.loadObjectFromLocation(templateLocalPath);

				Vector urls = inTicket.Inputs();
				
				// This holds all the necessary locations used for the report:
				String[] locations = new String[urls.size()];
				// Reference to the Jobserver - needed to figure out what folder the file is located in:
				J_TProxy l_taskJobServer = ConfigurationService.getService().getJobServer();
	
				// check if the type of datasource is xml:
				// if so a datasource needs to be created on the fly for every template
		        //create a proper Datasource and Query string
		        // from the current template
				JRDataSource dataSource = null;
	
				// Only the first input's extension chooses the data source. The other inputs are
				// used only by the .imp, path-element and fallback branches. If there are no
				// inputs, get(0) throws and the task rolls back.
				BG_TURL url = (BG_TURL) urls.get(0);
				String sql = null;
				if ( url.Extension().equalsIgnoreCase(".xml") )
				{
					// prepare the xml jrdatasource
					// sql (query) variable is filled with
					// the xpath query string taken from
					// the current template
					sql = jasperReport.getQuery().getText();
					// The template's own query text is used as the XPath that selects the XML
					// records.
					dataSource = new JRXmlDataSource(BGTypesNativeProxy.url2local(url), sql);
				}
				else if ( url.Extension().equalsIgnoreCase(".csv") )
				{
					JRCsvDataSource csvDS = new JRCsvDataSource(BGTypesNativeProxy.url2local(url));
					// The first row is taken as column names, so report fields must match those
					// headers.
					csvDS.setUseFirstRowAsHeader(true);
					dataSource = csvDS;
				}
				else if ( url.Extension().equalsIgnoreCase(".xls") )
				{
					xlsStream = JRLoader.getLocationInputStream(BGTypesNativeProxy.url2local(url));
					JRXlsDataSource xlsDS = new JRXlsDataSource(xlsStream);
					xlsDS.setUseFirstRowAsHeader(true);
					dataSource = xlsDS;
				}
				else if ( url.Extension().equalsIgnoreCase(".xlsx") )
				{
					xlsStream = JRLoader.getLocationInputStream(BGTypesNativeProxy.url2local(url));
					JRXlsxDataSource xlsxDS = new JRXlsxDataSource(xlsStream);
					xlsxDS.setUseFirstRowAsHeader(true);
					dataSource = xlsxDS;
				}
				else if (url.Extension().equalsIgnoreCase(".imp"))
				{
					dataSource = dataSourceFactory.createDataSource(jasperReport, inContext);
					String[] impositions = new String[urls.size()];
					// Every input must resolve to an imposition in the database. A single unknown
					// one aborts the whole report.
					for (int j = 0; j < urls.size(); j++) {
						BG_TURL urlImpo = (BG_TURL)urls.get(j);
						Imposition lImposition = null;
						lImposition = FileLib.getImposition(inContext, urlImpo);
						if(lImposition == null) {
							String lUrlNative2Local = BGTypesNativeProxy.url2local(urlImpo);
							String msg = "JobReport task failed. Imposition "+ lUrlNative2Local + " not found in Fasttrack database. ";
							logger.error(msg);
							throw new FastTrackException(inIDJob, msg);
						}
						String name = lImposition.getImpositionName();
						impositions[j] = name;
						logger.info("Imposition " + name + " found in Fasttrack database. Added to datasource filter");
					}
					((JobReportDataSource)dataSource).setImpositions(impositions);
				}
				else if (
						 url.Extension().equalsIgnoreCase(".IMPOSITION") ||
						 url.Extension().equalsIgnoreCase(".RUNLIST") ||
						 url.Extension().equalsIgnoreCase(".PAGESLOT") ||
	                     url.Extension().equalsIgnoreCase(".LAYER") ||
					     url.Extension().equalsIgnoreCase(".PLATE") ) {
					dataSource = dataSourceFactory.createDataSource(jasperReport, inContext, Uri.ConvertURLs2Selection(inContext, urls));
				}
				else // Any other type of input
				{
					// Collect the job folder of every input
					for (int j = 0; j < urls.size(); j++) {
						BG_TURL curUrl = (BG_TURL)urls.get(j);
						// locations is sized to the inputs, so entry j is the job folder of input
						// j.
						String folderUrl = l_taskJobServer.IsFolderOfJob(curUrl);
						locations[j] = folderUrl;
					}
	
					dataSource = dataSourceFactory.createDataSource(jasperReport, inContext, locations);
				}

				//create the JPBRT_OUTPUT url
				String outputName = (String) inParameters.get("OUTPUTNAME_RESOLVED");
				logger.info("OutputName: "+outputName);	
				
				//decode outputdir from getOutputDir() url;
				BG_TURL outputDir = (BG_TURL) inTicket.OutputDir();
				
				String outputDir_native;
				// A dummy output dir is replaced by "Report/" under the context root.
				if(Uri.isDummyUrl(outputDir))
				{
					outputDir = new BG_TURL(inContext.getRoot(), "Report/");
				}
				
				outputDir_native = BGTypesNativeProxy.url2local(outputDir);
				
				logger.info("Output dir set to "+outputDir_native);
				File outdir = new File(outputDir_native);
				if(!outdir.exists())
				{
					logger.info("creating output dir "+outdir.getAbsolutePath());
					// mkdir creates only the last path level, and its result is not checked here.
					outdir.mkdir();
				}
				
				String resFileUrl_native = BGTypesNativeProxy.url2local( new BG_TURL(outputDir,outputName));
				logger.info("Creating report: "+resFileUrl_native);	

				//get optional output format and override default
				Object oOutputFormatParam = inParameters.get("OutputFormat");
				String OutputFormat = "PDF"; //default to PDF
				if(oOutputFormatParam != null)
				{
					OutputFormat = (String)oOutputFormatParam;
				}
				
				// The dot test looks only at the file name, so a dot in a directory name does not
				// stop the format from being appended. "summary" with format PDF becomes
				// "summary.PDF".
				if(!new File(resFileUrl_native).getName().contains("."))
					resFileUrl_native+= "." + OutputFormat;
				logger.info("After ticket extention: "+resFileUrl_native);

			     //when there is no data, all sections except the detail section are printed
                 jasperReport.setWhenNoDataType(WhenNoDataTypeEnum.ALL_SECTIONS_NO_DETAIL);

				// subreports are looked up next to the template
				String jasperDir = getPath(templateLocalPath);
				logger.info("Using path "+jasperDir+"for subreports templates.");	
				// Put after the job parameters, so it replaces any job parameter with the same
				// name.
				parameters.put("SUBREPORT_DIR",jasperDir);
				JasperPrint jrPrint = (JasperPrint) JasperFillManager.fillReport(jasperReport, parameters, dataSource);

				Object exporter = null;

				// Format names are compared case-sensitively, so "pdf" is rejected as an illegal
				// output type.
				if (OutputFormat.equals("PDF"))
					exporter = (JRPdfExporter) new JRPdfExporter();
				else if (OutputFormat.equals("HTML"))
					exporter = (JRHtmlExporter) new JRHtmlExporter();
				else if (OutputFormat.equals("XML"))
					exporter = (JRXmlExporter) new JRXmlExporter();
				else if (OutputFormat.equals("RTF"))
					exporter = (JRRtfExporter) new JRRtfExporter();
				else if (OutputFormat.equals("CSV"))
					exporter = (JRCsvExporter) new JRCsvExporter();
				else if (OutputFormat.equals("XLS"))
					exporter = (JRXlsExporter) new JRXlsExporter();
				else if (OutputFormat.equals("XLSX"))
					exporter = (JRXlsxExporter) new JRXlsxExporter();
				else
					throw FastTrackException.rollbackAndCreateException(inIDJob, "JobReport task failed.", new Exception("Illegal output type: "+OutputFormat), getSessionContext());

		    export(jrPrint, resFileUrl_native, (JRExporter) exporter); 
		    
		    logger.info("Report time : "+(System.currentTimeMillis()- startTime));

			//set outputs
			BG_TURL outurl = BGTypesNativeProxy.local2url(resFileUrl_native);
			logger.info("Output set to: "+resFileUrl_native);
			// The report file becomes the ticket's only output.
			Vector outputs = new Vector();
			outputs.add(outurl);
			ticket.SetOutputs(outputs);
			return ticket;

		} catch (net.sf.jasperreports.engine.JRException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			// Only the message is passed on, wrapped in a new Exception.
			throw FastTrackException.rollbackAndCreateException(inIDJob, "JobReport task failed.", new Exception("Job Report task failed " + e.getMessage()), getSessionContext());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			throw FastTrackException.rollbackAndCreateException(inIDJob, "JobReport task failed.", e, getSessionContext());
		} finally {
			if (xlsStream != null) {
				try {
					xlsStream.close();
				} catch (IOException e) {
					logger.warn(e.getMessage());
				}
			}
		}
		
	}


	private String getPath(String inURL) {
		File templateFile = new File(inURL);
		
		// Always appends a backslash as the separator. "C:\t\a.jasper" gives "C:\t\". A path with
		// no parent gives "null\".
		return templateFile.getParent() + "\\";
	}

	private void export(JasperPrint jrPrint, String resFileUrl_native,
			JRExporter exporter) throws JRException {
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jrPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, resFileUrl_native);
		exporter.exportReport();
	}

	/**
	 * A configuration lookup failure turns into CreateException, so no instance is created without
	 * iConfiguration.
	 */
	public void ejbCreate() throws CreateException{
		try{
			iConfiguration = ConfigurationService.getService();
		} catch(Exception e) {
			throw new CreateException(e.getMessage());
		}
	}

	/**
	 * The Container invokes this method immediately after it calls ejbCreate.
	 */
	public void ejbPostCreate() throws CreateException {
	}

	/**
	 * The Container calls ejbRemove when it wants to remove the enterprise bean instance. 
	 */
	public void ejbRemove() {
	}


	/**
	 * A container invokes this method before it swaps a session bean instance 
	 * out of memory. 
	 */
	public void ejbPassivate() {
	}


	/**
	 * A container invokes this method after it swaps a session bean instance 
	 * back into memory. 
	 */
	public void ejbActivate() {
	}

	/**
	 * This method is called to associate a particular 
	 * SessionContext with the session bean instance.
	 * 
	 * @param	pSessionContext A Session context that give access to the container's 
	 *			run-time services available for the session bean. 
	 */
	public void setSessionContext(SessionContext pSessionContext) {
		this.iSessionContext = pSessionContext;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}



}
