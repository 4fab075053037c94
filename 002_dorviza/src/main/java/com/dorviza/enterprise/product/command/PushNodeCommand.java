package com.dorviza.enterprise.product.command;

import com.dorviza.enterprise.backstagebridge.ProxyFactory;
import com.dorviza.enterprise.product.part.Part;

/**
 * Sends the changes of a node that the repository already holds.
 */
public class PushNodeCommand
{
	private Part iNode;

	public void setNode(Part node)
	{
		iNode = node;
	}

	public Part getNode()
	{
		return iNode;
	}

	public void execute() throws Exception
	{
		ProxyFactory.getHandler().push(iNode);
	}
}
