package com.dorviza.server.diagnostics.sharedtests;

import com.dorviza.server.diagnostics.DI_IResult;
import com.dorviza.server.diagnostics.DI_ITestSuite;
import com.dorviza.server.diagnostics.DI_TAbstractTest;
import com.dorviza.server.diagnostics.DI_TLocalizedString;
import com.dorviza.server.diagnostics.DI_TResultBuilder;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * This test checks whether InetAddress.getLocalHost() return a public IPv4 address. A failure is returned if the local IP address is 127.0.0.1.
 * 
 */
public class DI_TLocalhostTest extends DI_TAbstractTest {

   public DI_TLocalhostTest(final DI_ITestSuite parent) {
      super("LocalhostTest", new DI_TLocalizedString("sharedtests.name.LOCALHOST"), new DI_TLocalizedString("sharedtests.desc.LOCALHOST"), parent);
   }

   @Override
   public DI_IResult execute() {
      final DI_TResultBuilder resultBuilder = new DI_TResultBuilder();
      try {
         final InetAddress local = InetAddress.getLocalHost();
         final String localAddress = local.getHostAddress();
         if (local instanceof Inet4Address) {
            if (!"127.0.0.1".equals(localAddress)) {
               resultBuilder.setStatus(DI_IResult.Status.OK);
            } else {
               resultBuilder.setStatus(DI_IResult.Status.ERROR);
               resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.error.no_public_ipv4_results"));
            }
         }
      } catch (final Exception e) {
         // An UnknownHostException from getLocalHost ends here as ERROR, with the exception
         // attached and its text as the details.
         resultBuilder.setStatus(DI_IResult.Status.ERROR);
         resultBuilder.setException(e);
         resultBuilder.setDetails(new DI_TLocalizedString("diagnostics.details.VALUE", e.toString()));
      }
      return resultBuilder.toResult();
   }

}
