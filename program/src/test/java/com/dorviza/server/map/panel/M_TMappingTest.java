/*
 * Checks two mapper helpers in M_TMapperTaskUtils. The first is CSV field-separator detection, run
 * on content written to a temporary file and passed in as a file-server URL. The second is the
 * root nodes that a repeating content yields when it is nested under another one. The detection
 * cases cover a consistent separator, a separator found although quoted values hold other
 * candidates, lines that disagree, and one long line. The nested case parses a small XML string
 * and counts the nodes.
 */
package com.dorviza.server.map.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/** The mapper's CSV separator detection (read through the file server) and the root nodes of nested repeating content. */
public class M_TMappingTest
{
	/**
	 * Writes the content as UTF-8 to a temporary file, which is deleted when the JVM exits, and
	 * returns what detection finds at that file's URL.
	 */
	private static String detect(String pContent) throws Exception
	{
		File lFile = File.createTempFile("map", ".csv");
		lFile.deleteOnExit();
		Files.write(lFile.toPath(), pContent.getBytes("UTF-8"));
		return M_TMapperTaskUtils.detectCSVFieldSeparator(FS_TProxy.Url(lFile));
	}

	@Test
	public void separatorIsTheFirstThatSplitsEveryLineAlike() throws Exception
	{
		assertEquals(";", detect("a;b;c\nd;e;f\n"));
		// Commas and semicolons occur only inside the quoted values, and the tab that follows each
		// of them is what detection is expected to pick.
		assertEquals("\t", detect("'x,y'\t1\n'z;w'\t2"));
		// A semicolon splits the first line into 2 fields and the second into 3, so no separator
		// is expected.
		assertNull(detect("a;b\nc;d;e"));
		// One line of 10241 'a' characters holds no candidate separator and must give null.
		assertNull(detect(new String(new char[10241]).replace('\0', 'a')));
	}

	@Test
	public void nestedRepeatingContentSelectsElementsUnderItsParent() throws Exception
	{
		M_TMapperTaskOptionsModel lModel = new M_TMapperTaskOptionsModel();
		lModel.setTicket(new AT_TTicket(), false);
		Hashtable<String, Object> lOrders = new Hashtable<String, Object>();
		lOrders.put("Number", 1);
		lOrders.put("XPathQuery", "/orders/order");
		Hashtable<String, Object> lLines = new Hashtable<String, Object>();
		lLines.put("Number", 2);
		lLines.put("RepeatingContentNumber", 1);
		lLines.put("XPathQuery", "line");
		lModel.addRepeatingContent(lOrders);
		lModel.addRepeatingContent(lLines);
		String lXML = "<orders><order><line/>text<line/></order><order><line/></order></orders>";
		// Content 2 selects line elements relative to each order of content 1. Two lines under the
		// first order and one under the second give 3, and the text node between lines is not
		// counted.
		assertEquals(3, M_TMapperTaskUtils.getRepeatingContentRootNodesProvider(lModel, 2)
			.getRootNodes(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(lXML)))).size());
		// Number 3 names no repeating content, so even a null document must give an empty list.
		assertTrue(M_TMapperTaskUtils.getRepeatingContentRootNodesProvider(lModel, 3).getRootNodes(null).isEmpty());
	}
}
