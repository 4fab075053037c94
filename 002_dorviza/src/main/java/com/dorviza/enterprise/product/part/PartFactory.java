package com.dorviza.enterprise.product.part;

import com.barco.bg.core.server.bgtypes.BG_TURL;

/**
 * Builds the parts of the product view.
 */
public class PartFactory
{
	private PartFactory()
	{
	}

	/**
	 * The project part of a backstage job: named after the project, with the job folder and job
	 * ID on its BS side when they are known (null otherwise).
	 */
	public static Part projectFromBS(String project, BG_TURL jobFolder, String jid)
	{
		Part part = new Part(Part.PROJECTTYPE);
		part.setName(project);
		part.setProject(project);
		BSPart bs = new BSPart();
		bs.setName(project);
		bs.setURL(jobFolder);
		bs.setJID(jid);
		part.setBS(bs);
		WCRPart wc = new WCRPart();
		wc.setName(project);
		part.setWC(wc);
		return part;
	}
}
