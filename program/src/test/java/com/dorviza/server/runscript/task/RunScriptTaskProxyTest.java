/*
 * Exercises the run-script client against the started services and, in two tests, against a thread
 * that plays the script assistant on a local server socket. The first test lists an assistant's
 * script types, downloads a script, reads back the central scripts, and reports a finished script
 * whose result the service records. The other two run a script with data while the assistant
 * answers with one output file, a.txt. A complete answer must overwrite the a.txt already present,
 * and a body shorter than the announced size must end in an IOException.
 */
package com.dorviza.server.runscript.task;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgmware.BGM_TByteArrayOutputStream;
import com.barco.bg.core.server.bgmware.BGM_TDaemon;
import com.barco.bg.core.server.bgmware.BGM_TSupport;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.dorviza.server.runscript.server.RunScriptProxy;
import com.dorviza.server.runscript.utl.ScriptResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

import standin.services.SV_TServices;

/** The run-script client and its service: the scripts of an assistant the config server names are listed, one is downloaded to the central scripts, a script end is reported. */
public class RunScriptTaskProxyTest
{
	@Test
	public void infoDownloadAndFinish() throws Exception
	{
		SV_TServices.Start();
		// The proxy is closed by try-with-resources once the checks end.
		try (RunScriptTaskProxy lProxy = new RunScriptTaskProxy(Finder.getHost()))
		{
			assertEquals("[APPLESCRIPT, SHELL]", lProxy.getInfo("MacAssistant").get("ScriptTypes").toString());
			lProxy.downloadScript("zip.sh", "SHELL", "MacAssistant");
			// Reads the info of an explicit host and port; after the download, its central scripts
			// must list only zip.sh under SHELL.
			Map<String, Object> lInfo = lProxy.getInfo("localhost", 1983);
			assertEquals("[zip.sh]", ((Map) lInfo.get("CentralScriptFiles")).get("SHELL").toString());

			// Reports exit code 3 with a null third argument; the service's first finished entry
			// must keep the code and contain no KEY_ERROR.
			lProxy.scriptFinished(new ScriptResult(3, "done", null, new Vector<String>()), new BG_TURL("file:///tmp/in"), ".*\\.zip");
			Map lResult = (Map) SV_TServices.RunScript().GetFinished().get(0)[0];
			assertEquals(3, lResult.get(ScriptResult.KEY_EXIT_CODE));
			assertFalse(lResult.containsKey(ScriptResult.KEY_ERROR));
		}
	}

	/** Runs a script with data against a script assistant that answers one output file a.txt announced as pSize bytes and sends pBytes of it. */
	private static void runWithOutput(Path pOutputs, long pSize, byte[] pBytes) throws Exception
	{
		// Listens on localhost with a backlog of 1 and is closed only after the assistant thread
		// has been joined.
		try (ServerSocket lServer = new ServerSocket(1983, 1, InetAddress.getByName("localhost")))
		{
			Thread lAssistant = new Thread(() -> {
				try (Socket lSocket = lServer.accept())
				{
					// The request block is read and discarded before the answer is written, so the
					// client's send completes first.
					BGM_TSupport.ReadBlock(lSocket);
					Map<String, Object> lOutput = new HashMap<String, Object>();
					lOutput.put("FileName", "a.txt");
					lOutput.put("FileSize", pSize);
					lOutput.put("FileModif", 0L);
					lOutput.put("IsFile", true);
					Map<String, Object> lResponse = new HashMap<String, Object>();
					lResponse.put("Outputs", new ArrayList<Object>(Arrays.asList(lOutput)));
					// The response block announces one output with the given size; the raw file
					// bytes follow it on the same stream.
					BGM_TSupport.WriteBlock(lSocket, new BGM_TByteArrayOutputStream(1024), lResponse);
					lSocket.getOutputStream().write(pBytes);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			});
			lAssistant.start();
			try (RunScriptProxy lProxy = new RunScriptProxy("localhost", BGM_TDaemon.PORT))
			{
				Map<String, Object> lRequest = new HashMap<String, Object>();
				lRequest.put("P4", BG_TURL.LocalToBG_TURL(pOutputs.toString()));
				lProxy.runScriptWithData(lRequest);
			}
			finally
			{
				// Joined in finally so that the assistant thread has ended before the server
				// socket closes, even when the run throws.
				lAssistant.join();
			}
		}
	}

	@Test
	public void rerunOverwritesAnOutputFile() throws Exception
	{
		Path lOutputs = Files.createTempDirectory("runscript");
		Files.write(lOutputs.resolve("a.txt"), "old".getBytes(StandardCharsets.UTF_8));
		// Three bytes are announced and three are sent, exactly "new".
		runWithOutput(lOutputs, 3, "new".getBytes(StandardCharsets.UTF_8));
		assertEquals("new", new String(Files.readAllBytes(lOutputs.resolve("a.txt")), StandardCharsets.UTF_8));
	}

	/**
	 * The timeout fails the test if a short body leaves the client waiting instead of throwing.
	 */
	@Test(timeout = 20000)
	public void outputCutShortFailsTheRun() throws Exception
	{
		try
		{
			// Ten bytes are announced but four are sent, and the socket then closes, so the client
			// reaches end of stream early.
			runWithOutput(Files.createTempDirectory("runscript"), 10, "half".getBytes(StandardCharsets.UTF_8));
			fail("an output file cut short was taken as complete");
		}
		catch (IOException e)
		{
		}
	}
}
