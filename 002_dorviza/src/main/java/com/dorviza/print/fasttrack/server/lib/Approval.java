/*
 * Parses an approval XML string into an overall status code and a list of ApprovalInfo entries,
 * one for each approvalInfo child of the first approval_overview element. Every instance shares
 * one parser, which is built on first use with external entities and DTD loading turned off.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Approval
{
	Vector approvalInfo = new Vector();
	int approved;
	Boolean approvalCanceled;

	static private DocumentBuilder parser;

	private static DocumentBuilder getParser() throws Throwable 
	{
		if (parser == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser = factory.newDocumentBuilder();
		}
		return parser;
	}

	public int getApproved() { return approved; }
	public boolean getApprovalCanceled() { return Boolean.TRUE.equals(approvalCanceled); }
	public Vector getApprovalInfo() { return approvalInfo; }
	
	public Approval(String approvalInfo) throws Throwable
	{
		DocumentBuilder parser = getParser(); 
		// getBytes encodes with the platform default charset.
		byte[] bytes = approvalInfo.getBytes();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
		// Only the first approval_overview element is read. If there is none, item(0) returns null
		// and the next line throws a NullPointerException.
		Node node = parser.parse(new InputSource(inputStream)).getElementsByTagName("approval_overview").item(0);
		NodeList properties = node.getChildNodes();
		// NO_STATUS stays in place when neither status element is present.
		approved = FastTrackConstants.TASK_STATUS_NO_STATUS;
		for (int i = 0; i < properties.getLength(); i++) {
			node = properties.item(i);
			String name = node.getNodeName();
			if (name.equals("approval_succes")) {
				String v = node.getTextContent();
				// new Boolean is true only for the text "true" in any letter case, so any other
				// text is counted as an error.
				if (new Boolean(v)) {
					approved = FastTrackConstants.TASK_STATUS_OK;
				} else {
					approved = FastTrackConstants.TASK_STATUS_ERROR;
				}
			}
			// Children are read in document order, so the status element that comes last decides
			// approved. A value other than "1" leaves approved unchanged.
			if (name.equals("approved_with_condition")) {
				String v = node.getTextContent();
				if (v.equals("1")) 
					approved = FastTrackConstants.TASK_STATUS_WARNING;
			}
			if (name.equals("approvalInfo")) {
				this.approvalInfo.add(new ApprovalInfo(node));
			}

		}
	}
}
