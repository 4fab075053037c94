/*
 * Checks that a local host name can be obtained by asking InetAddress.getLocalHost() for its host
 * name. A null or empty name gives ERROR with a no-result message, and any other name gives OK
 * without details.
 */
package com.dorviza.server.diagnostics.sharedtests;

import com.dorviza.server.diagnostics.DI_IResult;
import com.dorviza.server.diagnostics.DI_ITestSuite;
import com.dorviza.server.diagnostics.DI_TAbstractTest;
import com.dorviza.server.diagnostics.DI_TLocalizedString;
import com.dorviza.server.diagnostics.DI_TResultBuilder;

import java.net.InetAddress;

/**
 * Testing the functions getLocalHost of InetAddress.
 * This test fails if the local host name is null or empty.
 *
 */

public class DI_TLocalhostNameTest extends DI_TAbstractTest {

   public DI_TLocalhostNameTest(final DI_ITestSuite parent) {
      super("LocalhostNameTest", new DI_TLocalizedString("sharedtests.name.LOCALHOST_NAME"), new DI_TLocalizedString("sharedtests.desc.LOCALHOST_NAME"), parent);
   }

   @Override
   public DI_IResult execute() {
      final DI_TResultBuilder resultBuilder = new DI_TResultBuilder();
      try {
         // getLocalHost throws UnknownHostException when the local name cannot be resolved to an
         // address, and the catch below reports that as ERROR.
         final String hostname = InetAddress.getLocalHost().getHostName();
         if (hostname == null || hostname.isEmpty()) {
            resultBuilder.setStatus(DI_IResult.Status.ERROR);
            resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.no_result"));
         } else {
            resultBuilder.setStatus(DI_IResult.Status.OK);
         }
      } catch (final Exception e) {
         // The exception's toString text becomes the details, so the cause is visible in the
         // result.
         resultBuilder.setStatus(DI_IResult.Status.ERROR);
         resultBuilder.setException(e);
         resultBuilder.setDetails(new DI_TLocalizedString("diagnostics.details.VALUE", e.toString()));
      }
      return resultBuilder.toResult();
   }
}
