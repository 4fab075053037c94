package com.dorviza.print.fasttrack.server.services;

import static org.junit.Assert.*;

import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.dorviza.print.fasttrack.server.session.warehouse.DBConfigurationServiceUtil;

import java.io.File;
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

	@Test
	public void migrationFromAServerWithAnHsqldbDatasourceTakesItsSettings() throws Exception {
		FT_TContainer.start();
		String home = System.getProperty("jboss.server.home.dir"), server = "old" + System.nanoTime();
		System.setProperty("jboss.server.home.dir", Files.createTempDirectory("home").toString());
		// the old server's deploy share as a path here, and the data deploy folder named by the unset BG_DATA_FASTSERVER_V100
		File share = new File("\\\\" + server + "\\EG_APPSRV_DEPLOY\\deploy"), dat = new File("null\\deploy\\");
		share.mkdirs();
		Files.write(new File(share, "mssql-ds.xml").toPath(),
			"<datasources><local-tx-datasource><connection-url>jdbc:hsqldb:dbsrv/ftdb</connection-url></local-tx-datasource></datasources>".getBytes());
		try {
			DBConfigurationServiceUtil.getLocalHome().create().DBfromEGAppServer(server);
			String db = ConfigurationService.getService().getPropertyString("database") + "/";
			CFS_TProxy cfs = ConfigurationService.getService().getConfigServer();
			assertEquals("hsqldb", cfs.Get(db + "dbms"));
			assertEquals("dbsrv", cfs.Get(db + "host"));
			assertEquals("ftdb", cfs.Get(db + "database"));
		} finally {
			if (home == null) System.clearProperty("jboss.server.home.dir"); else System.setProperty("jboss.server.home.dir", home);
			for (File f : new File[] { new File(share, "mssql-ds.xml"), share, new File(dat, "mssql-ds.xml"), dat }) f.delete();
		}
	}
}
