/*
 * Checks that the local host's canonical name is fully qualified, judging only by whether the name
 * contains a dot. A dotted name gives OK with no details, a bare name gives ERROR with a no-domain
 * message, and any lookup exception gives ERROR with its text.
 */
package com.dorviza.server.diagnostics.sharedtests;

import com.dorviza.server.diagnostics.DI_IResult;
import com.dorviza.server.diagnostics.DI_ITestSuite;
import com.dorviza.server.diagnostics.DI_TAbstractTest;
import com.dorviza.server.diagnostics.DI_TLocalizedString;
import com.dorviza.server.diagnostics.DI_TResultBuilder;

import java.net.InetAddress;

public class DI_TLocalhostFqdnTest extends DI_TAbstractTest {

   public DI_TLocalhostFqdnTest(final DI_ITestSuite parent) {
      super("LocalhostFqdnTest", new DI_TLocalizedString("sharedtests.name.LOCALHOST_FQDN"), new DI_TLocalizedString("sharedtests.desc.LOCALHOST_FQDN"), parent);
   }

   @Override
   public DI_IResult execute() {
      final DI_TResultBuilder resultBuilder = new DI_TResultBuilder();
      try {
         // getCanonicalHostName does a reverse lookup of the local address. For example,
         // "build01.corp.local" passes, while "build01" fails.
         final String fullHostName = InetAddress.getLocalHost().getCanonicalHostName();   
         // check if full_host_name is a fully qualified domain name i.e. its DNS
         // sequence length is at least 2
         // a DNS sequence can be seen as a dot-limited text block
         if (fullHostName.contains(".")) {
            resultBuilder.setStatus(DI_IResult.Status.OK);
         } else {
            resultBuilder.setStatus(DI_IResult.Status.ERROR);
            resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.no_domain"));
         }
      } catch (final Exception e) {
         // An UnknownHostException from getLocalHost lands here as ERROR, with the exception
         // attached.
         resultBuilder.setStatus(DI_IResult.Status.ERROR);
         resultBuilder.setException(e);
         resultBuilder.setDetails(new DI_TLocalizedString("diagnostics.details.VALUE", e.toString()));
      }
      return resultBuilder.toResult();
   }
}
