package com.dorviza.print.fasttrack.server.lib;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The user of an approvalInfo element: its firstName and lastName children.
 */
public class ApprovalUser 
{
	String firstName;
	String lastName;
	
	public String getFirstName() { return firstName; }
	public String getLastName() { return lastName; }
	
	/**
	 * Reads one approvalUser element; a missing child leaves its field null.
	 */
	public ApprovalUser(Node node)
	{
		NodeList properties = node.getChildNodes();
		for (int i = 0; i < properties.getLength(); i++) {
			Node child = properties.item(i);
			String name = child.getNodeName();
			if (name.equals("firstName")) {
				firstName = child.getTextContent();
			} 
			if (name.equals("lastName")) {
				lastName = child.getTextContent();
			}
		}
	}
}
