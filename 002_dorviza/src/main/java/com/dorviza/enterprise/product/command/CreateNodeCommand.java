package com.dorviza.enterprise.product.command;

import com.dorviza.enterprise.backstagebridge.ProxyFactory;
import com.dorviza.enterprise.product.part.Part;

/**
 * Puts a new node (its file and approval state) into the repository.
 */
public class CreateNodeCommand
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
		ProxyFactory.getHandler().create(iNode);
	}
}
