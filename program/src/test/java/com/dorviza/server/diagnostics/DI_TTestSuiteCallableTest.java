/*
 * Writes a temporary diagnostics XML with one suite, net, holding four tests, and runs that suite
 * through DI_TTestSuiteCallable. The test checks the order and status of each result. Failing
 * always returns ERROR, so the test depending on it should be SKIPPED. AfterLoop is listed before
 * its dependency Loop but must run after it.
 */
package com.dorviza.server.diagnostics;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;

public class DI_TTestSuiteCallableTest
{
  /** A test that always fails. */
  public static class Failing extends DI_TXMLTestSuiteFactory.XMLTest
  {
    @Override
    public DI_IResult execute()
    {
      DI_TResultBuilder builder = new DI_TResultBuilder();
      builder.setStatus(DI_IResult.Status.ERROR);
      return builder.toResult();
    }
  }

  @Test
  public void runsXmlSuiteAndSkipsTestsOfFailedDependencies() throws Exception
  {
    // This is the package prefix of the shared tests. It is joined with DI_TLoopbackTest to give a
    // class name that ClassTestFactory loads.
    String shared = "com.dorviza.server.diagnostics.sharedtests.";
    File xml = File.createTempFile("suites", ".xml");
    // Tests name their suite and dependencies as text. AfterLoop appears before Loop, so the run
    // has to order tests by dependency rather than by their order in the file.
    Files.write(xml.toPath(), ("<diagnostics><testsuites><testsuite><name>net</name></testsuite></testsuites>"
        + "<test><name>Fail</name><class>" + Failing.class.getName() + "</class><testsuite>net</testsuite></test>"
        + "<test><name>AfterFail</name><class>" + shared + "DI_TLoopbackTest</class><testsuite>net</testsuite>"
        + "<dependency>Fail</dependency></test>"
        + "<test><name>AfterLoop</name><class>" + shared + "DI_TLoopbackTest</class><testsuite>net</testsuite>"
        + "<dependency>Loop</dependency></test>"
        + "<test><name>Loop</name><class>" + shared + "DI_TLoopbackTest</class><testsuite>net</testsuite></test>"
        + "</diagnostics>").getBytes());
    try
    {
      DI_TXMLTestSuiteFactory factory = new DI_TXMLTestSuiteFactory(xml.toURI().toURL(),
          new DI_TXMLTestSuiteFactory.ClassTestFactory());
      Map<String, DI_IResult> results = new DI_TTestSuiteCallable("net", factory).call();
      // The key order reflects the run order, with Loop ahead of AfterLoop. The assertion
      // therefore depends on the returned map keeping insertion order.
      assertEquals("[Fail, AfterFail, Loop, AfterLoop]", results.keySet().toString());
      assertEquals(DI_IResult.Status.ERROR, results.get("Fail").getStatus());
      assertEquals(DI_IResult.Status.SKIPPED, results.get("AfterFail").getStatus());
      assertEquals(DI_IResult.Status.OK, results.get("Loop").getStatus());
      assertEquals(DI_IResult.Status.OK, results.get("AfterLoop").getStatus());
    }
    finally
    {
      // Deleting in finally removes the file even when an assertion fails.
      xml.delete();
    }
  }
}
