/*
 * Builds page slots for the impositions of a fresh job id in the container, then compiles a small
 * JRXML report with two fields. The report is filled from the data source that DataSourceFactory
 * makes for the job and exported as CSV. setImpositions narrows the rows to the named impositions.
 * The CSV text pins both the filter and the row order: impositions in the order the job lists
 * them, then pages by index.
 */
package com.dorviza.jobreport;

import static org.junit.Assert.assertEquals;

import com.dorviza.jobreport.datasource.DataSourceFactory;
import com.dorviza.jobreport.datasource.JobReportDataSource;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.session.warehouse.PagelistManagerServiceLocal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.UUID;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRJdk13Compiler;
import net.sf.jasperreports.engine.export.JRCsvExporter;

import org.junit.Test;

import standin.jboss.FT_TContainer;

/** A job report over the page slots of the job's impositions, filtered to the input impositions as for .imp inputs. */
public class JobReportTest {

	/**
	 * Two fields, ImpositionName and PageIndex, each in a text field of one detail band with no
	 * margins. The CSV exporter writes one line per detail row, with the two values separated by a
	 * comma.
	 */
	private static final String JRXML = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"r\" pageWidth=\"300\" pageHeight=\"300\" columnWidth=\"300\" leftMargin=\"0\" rightMargin=\"0\" topMargin=\"0\" bottomMargin=\"0\">"
		+ "<field name=\"ImpositionName\" class=\"java.lang.String\"/><field name=\"PageIndex\" class=\"java.lang.Integer\"/>"
		+ "<detail><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"100\" height=\"20\"/><textFieldExpression><![CDATA[$F{ImpositionName}]]></textFieldExpression></textField>"
		+ "<textField><reportElement x=\"100\" y=\"0\" width=\"100\" height=\"20\"/><textFieldExpression><![CDATA[$F{PageIndex}]]></textFieldExpression></textField></band></detail></jasperReport>";

	/**
	 * Creates the imposition, one layer L, a dummy 297 by 210 book, and then the given number of
	 * page slots in that book.
	 */
	private static void addImposition(String jid, String name, int pages) throws Exception {
		PagelistManagerServiceLocal pm = LookupMgr.getPagelistManagerLocal();
		Imposition imp = ImpositionUtil.getLocalHome().create(jid, "pid", name, "", 0, 0, 0, null, false);
		pm.createImpositionLayerLocal(jid, imp, "L");
		Book book = pm.createDummyBook(jid, imp, 297, 210, "Book", null, null, 0);
		// Slots are created in descending order (for 2 pages: slot 2, then slot 1), so ascending
		// output proves the rows are sorted by index and not by creation.
		for (int i = pages; i > 0; i--)
			pm.createPageSlotLocal(jid, book, 0, i, 0, i, String.valueOf(i), "");
	}

	@Test
	public void reportListsThePagesOfTheInputImpositionsInOrder() throws Exception {
		FT_TContainer.start();
		// A random job id keeps each run's impositions apart from earlier ones in the same
		// container.
		String jid = UUID.randomUUID().toString();
		addImposition(jid, "Imp1", 2);
		// Imp2 is there so that the filter has something to drop.
		addImposition(jid, "Imp2", 1);
		// the report expressions compile with the JDK's javac
		DefaultJasperReportsContext.getInstance().setProperty("net.sf.jasperreports.compiler.java", JRJdk13Compiler.class.getName());
		JasperReport report = JasperCompileManager.compileReport(new ByteArrayInputStream(JRXML.getBytes("UTF-8")));
		JobReportDataSource ds = (JobReportDataSource) new DataSourceFactory().createDataSource(report, new ServerContext(jid));
		// Must be set before fillReport reads the rows.
		ds.setImpositions(new String[] { "Imp1" });
		File out = File.createTempFile("jobreport", ".csv");
		JRCsvExporter exporter = new JRCsvExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, JasperFillManager.fillReport(report, new HashMap(), ds));
		exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, out.getPath());
		exporter.exportReport();
		// Only Imp1's two slots appear, page 1 then page 2; Imp2 is absent.
		assertEquals("Imp1,1\nImp1,2\n", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}

	/** the pages of the first and the 23rd imposition of a job keep that order */
	@Test
	public void reportKeepsTheImpositionOrderOfManyImpositions() throws Exception {
		FT_TContainer.start();
		String jid = UUID.randomUUID().toString();
		// 23 impositions of one page each, named Imp0 to Imp22.
		for (int i = 0; i < 23; i++)
			addImposition(jid, "Imp" + i, 1);
		java.util.List<String> names = new java.util.ArrayList<String>();
		// The expected names are taken in findByJid's order; a string sort of Imp0 to Imp22 would
		// instead put Imp10 before Imp2.
		for (Object imp : ImpositionUtil.getLocalHome().findByJid(jid))
			names.add(((Imposition) imp).getImpositionName());
		DefaultJasperReportsContext.getInstance().setProperty("net.sf.jasperreports.compiler.java", JRJdk13Compiler.class.getName());
		JasperReport report = JasperCompileManager.compileReport(new ByteArrayInputStream(JRXML.getBytes("UTF-8")));
		JobReportDataSource ds = (JobReportDataSource) new DataSourceFactory().createDataSource(report, new ServerContext(jid));
		// The first and the 23rd imposition in that order; the report must list them in the same
		// order.
		ds.setImpositions(new String[] { names.get(0), names.get(22) });
		File out = File.createTempFile("jobreport", ".csv");
		JRCsvExporter exporter = new JRCsvExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, JasperFillManager.fillReport(report, new HashMap(), ds));
		exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, out.getPath());
		exporter.exportReport();
		assertEquals(names.get(0) + ",1\n" + names.get(22) + ",1\n", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}
}
