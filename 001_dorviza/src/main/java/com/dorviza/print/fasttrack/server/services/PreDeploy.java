/*
 * Runs a bundled SQL script against the application database when the service starts; runScript is
 * shared with PostDeploy, which passes its own script name. The script is read line by line
 * through the given class's class loader, split into batches at lines reading go, and each batch
 * is executed on one statement of a single connection. Comment lines are dropped and DROP INDEX
 * lines become guarded drops. Any failure in start surfaces as a RemoteException.
 */
package com.dorviza.print.fasttrack.server.services;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.jboss.logging.Logger;

public class PreDeploy implements PreDeployMBean
{
	private String sSQLResourceFile = "fasttrack-pre-deploy.sql";

	/**
	 * Wraps the drop in a sysindexes name check, so the drop runs only when an index of that name
	 * exists.
	 */
	private static String removeIdx(String pIndex, String pTable)
	{
		return String.format("if exists (select * from sysindexes where name = '%s') begin \n" +
			"   DROP INDEX %s ON %s \n" +
			" end",
			pIndex,
			pIndex,
			pTable);
	}

	static void runScript(Class pClass, String pSQLFileName) throws Exception
	{
		InputStream is = pClass.getClassLoader().getResourceAsStream(pSQLFileName);
		final BufferedReader br = new BufferedReader(new InputStreamReader(is));
		final Logger logger = Logger.getLogger(pClass.getName());

		// The JNDI name comes from the configuration service's DataSource property, with
		// java:MSSQLDS passed as the second argument.
		DataSource ds = (DataSource) new InitialContext().lookup(ConfigurationService.getService().getPropertyJndi("DataSource", "java:MSSQLDS"));

		Connection conn = ds.getConnection();
		try {
			Statement stmt = conn.createStatement();
			try {
				StringBuffer buf = new StringBuffer();
				String line;
				while ((line = br.readLine()) != null) {
					line = line.trim();
					// A trimmed line equal to go, in any case, ends a batch: the buffer runs and
					// is emptied, and go itself is never sent.
					if (line.equalsIgnoreCase("go")) {
						logger.debug("EXEC:" + buf);
						stmt.execute(buf.toString());
						buf.setLength(0);
						continue;
					}
					if (line.startsWith("--")) {
						// comment;
						continue;
					}

					/*
					 * Transform "DROP INDEX <index> ON <table>" into a statement that only drops the
					 * index if it exists in sysindexes.
					 */
					if (line.startsWith("DROP INDEX")) {
						// Splits on single spaces into at most five parts: DROP INDEX IX_A ON T_B
						// gives IX_A at index 2 and T_B at index 4.
						String[] tabNames = line.split(" ", 5);

						if (buf.length() > 0) {
							buf.append("\n");
						}
						buf = buf.append(removeIdx(tabNames[2], tabNames[4]));
					} else {
						if (buf.length() > 0) {
							buf.append("\n");
						}
						buf.append(line);
					}
				}
				// Text after the last go still runs, so a script need not end with go.
				if (buf.length() > 0) {
					logger.debug("EXEC:" + buf);

					stmt.execute(buf.toString());
				}
			} finally {
				stmt.close();
			}
		} finally {
			conn.close();
		}

		logger.debug("Database updated.");
	}

	@Override
	public void start()
		throws RemoteException
	{
		try {
			runScript(getClass(), sSQLResourceFile);
		} catch (Throwable e) {
			throw new RemoteException("Unable to perform pre-deploy procedure.", e);
		}
	}

	@Override
	public void stop()
		throws RemoteException
	{
	}
}
