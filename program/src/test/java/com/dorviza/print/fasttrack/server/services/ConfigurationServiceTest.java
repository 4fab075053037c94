package com.dorviza.print.fasttrack.server.services;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

import standin.jboss.FT_TContainer;

/** The BackStage host set on the event poller is kept in the server's data folder and read back at the next start. */
public class ConfigurationServiceTest {

	@Test
	public void backStageServerOutlivesARestart() throws Exception {
		FT_TContainer.start();
		String data = System.getProperty("jboss.server.data.dir");
		System.setProperty("jboss.server.data.dir", Files.createTempDirectory("data").toString());
		try {
			// this host in capitals: it resolves, yet a new service starts from the codebase host as written
			String host = ConfigurationService.getService().getJBossServer().toUpperCase();
			EventPollerService.getService().setBackStageServer(host);
			assertEquals(host, new ConfigurationService().getBackStageServer());
		} finally {
			EventPollerService.getService().setBackStageServer("localhost");
			System.setProperty("jboss.server.data.dir", data);
		}
	}
}
