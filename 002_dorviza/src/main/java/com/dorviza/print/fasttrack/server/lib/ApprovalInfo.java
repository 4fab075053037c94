/*
 * Reads the children of one approvalInfo element into comment, status, date and user. A field
 * whose child is absent stays null, and a repeated child overwrites the earlier value.
 */
package com.dorviza.print.fasttrack.server.lib;

import java.sql.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApprovalInfo 
{
	ApprovalUser user;
	Date date;
	String comment;
	String status;
	
	public ApprovalUser getUser(){ return user; }
	public Date getDate() { return date; }
	public String getComment() { return comment; }
	public String getStatus() { return status; }
	
	public ApprovalInfo(Node node) throws Throwable
	{
		NodeList properties = node.getChildNodes();
		for (int i = 0; i < properties.getLength(); i++) {
			node = properties.item(i);
			String name = node.getNodeName();
			if (name.equals("approvalComment")) {
				comment = node.getTextContent();
			} 
			if (name.equals("approvalDate")) {
				String v = node.getTextContent();
				// The date text is read as milliseconds since the epoch, and text that is not a
				// number throws NumberFormatException.
				Long l = new Long(v);
				date = new Date(l);
			}
			if (name.equals("approvalStatus")) {
				status = node.getTextContent();
			}
			if (name.equals("approvalUser")) {
				user = new ApprovalUser(node);
			}
		}
	}
}
