package com.dorviza.server.runscript.task;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.dorviza.server.runscript.utl.ScriptResult;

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
		try (RunScriptTaskProxy lProxy = new RunScriptTaskProxy(Finder.getHost()))
		{
			assertEquals("[APPLESCRIPT, SHELL]", lProxy.getInfo("MacAssistant").get("ScriptTypes").toString());
			lProxy.downloadScript("zip.sh", "SHELL", "MacAssistant");
			Map<String, Object> lInfo = lProxy.getInfo("localhost", 1983);
			assertEquals("[zip.sh]", ((Map) lInfo.get("CentralScriptFiles")).get("SHELL").toString());

			lProxy.scriptFinished(new ScriptResult(3, "done", null, new Vector<String>()), new BG_TURL("file:///tmp/in"), ".*\\.zip");
			Map lResult = (Map) SV_TServices.RunScript().GetFinished().get(0)[0];
			assertEquals(3, lResult.get(ScriptResult.KEY_EXIT_CODE));
			assertFalse(lResult.containsKey(ScriptResult.KEY_ERROR));
		}
	}
}
