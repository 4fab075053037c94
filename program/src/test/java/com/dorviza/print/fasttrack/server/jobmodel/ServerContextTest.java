/*
 * Adds a template name of category plate to the config server and checks that a fresh context
 * resolves the tag from its own smart name rather than from the template value.
 */
package com.dorviza.print.fasttrack.server.jobmodel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.configserver.CFS_TProxy;

import java.util.UUID;

import org.junit.Test;

import standin.jboss.FT_TContainer;

/** Smart names resolved by a context that runs without a task, on its own resolver. */
public class ServerContextTest {

	@Test
	public void plateTemplateNameIsResolvedByTheContextNotByItsTemplateValue() throws Exception {
		FT_TContainer.start();
		CFS_TProxy cfs = new CFS_TProxy("localhost");
		// The template set lives under the server tree name in lower case.
		String set = "Resources/" + cfs.GetServerTreeName().toLowerCase() + "/TemplateNames/CtxTest";
		cfs.SetAt(set + "/Names/tname_plate_code", "template");
		cfs.SetAt(set + "/Names/tname_plate_code/Category", "plate");
		try {
			ServerContext ctx = new ServerContext(UUID.randomUUID().toString());
			ctx.addSmartName("tname_plate_code", "plate code");
			assertEquals("plate code", ctx.resolve("<tname_plate_code/>"));
		} finally {
			// The set is deleted even when the check fails.
			cfs.Delete(set);
		}
	}
}
