/*
 * Checks that a forward lookup of the local host's canonical name leads back to the local address.
 * The name is resolved again with getAllByName, and the returned addresses are scanned. The first
 * IPv4 address must equal the local host's address, and there must be exactly one IPv4 address in
 * total. A mismatch or no IPv4 address gives ERROR, several give WARNING_INFO, and otherwise the
 * result is OK.
 */
package com.dorviza.server.diagnostics.sharedtests;

import com.dorviza.server.diagnostics.DI_IResult;
import com.dorviza.server.diagnostics.DI_ITestSuite;
import com.dorviza.server.diagnostics.DI_TAbstractTest;
import com.dorviza.server.diagnostics.DI_TLocalizedString;
import com.dorviza.server.diagnostics.DI_TResultBuilder;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Testing localhost host name
 *
 */

public class DI_TLocalhostReverseDnsTest extends DI_TAbstractTest {
   
   public DI_TLocalhostReverseDnsTest(final DI_ITestSuite parent) {
      super("LocalhostReverseDnsTest", new DI_TLocalizedString("sharedtests.name.LOCALHOST_REVERSEDNS"), new DI_TLocalizedString("sharedtests.desc.LOCALHOST_REVERSEDNS"), parent);
   }

   @Override
   public DI_IResult execute() {
      final DI_TResultBuilder resultBuilder = new DI_TResultBuilder();
      try {
         final InetAddress local_host = InetAddress.getLocalHost();
         // getCanonicalHostName does a reverse lookup of the local address, and getAllByName then
         // resolves that name forward, so both directions of the DNS setup are exercised.
         final InetAddress[] addresses = InetAddress.getAllByName(local_host.getCanonicalHostName());
         int nbrLocaladdress = 0;
         int nbrAnyLocal = 0;
         int nbrNotLocal = 0;
         int nbrInet4Address = 0;
         int nbrInet6Address = 0;
         String msg = "";
         boolean firstIP4Error = false;
         String firstIP4Wrong = null;
         for (int i = 0; i < addresses.length; i++) {
            final InetAddress inetAddress = addresses[i];
            if (inetAddress instanceof Inet4Address) {
               nbrInet4Address++;
               // Only the first IPv4 entry in lookup order is compared; later IPv4 entries are
               // counted but never checked against the local address.
               if (nbrInet4Address == 1) {
                  String hostAddress = inetAddress.getHostAddress();
                  if (!hostAddress.equals(local_host.getHostAddress())) {
                     firstIP4Wrong = hostAddress;
                     firstIP4Error = true;
                  }
               }
            }
            if (inetAddress instanceof Inet6Address) {
               nbrInet6Address++;
            }
            if (inetAddress.isAnyLocalAddress()) {
               // means the address is 0.0.0.0 or [::]
               nbrAnyLocal++;
            }
            if (inetAddress.isLoopbackAddress()) {
               // means the address is a loopback address such as 127.0.0.1
               nbrLocaladdress++;
            } else {
               nbrNotLocal++;
            }
            if (i > 0) {
               msg += ", ";
            }
            msg += inetAddress.getHostAddress();
         }
         if (firstIP4Error) {
            resultBuilder.setStatus(DI_IResult.Status.ERROR);
            resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.error.wrong_first_result_ipv4", firstIP4Wrong));
         } else if (nbrInet4Address == 0) {
            resultBuilder.setStatus(DI_IResult.Status.ERROR);
            resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.error.no_public_ipv4_results"));
         } else if (nbrInet4Address > 1) {
            resultBuilder.setStatus(DI_IResult.Status.WARNING_INFO);
            resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.error.multiple_ipv4_results"));
         } else{
            resultBuilder.setStatus(DI_IResult.Status.OK);
            resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.localhost_reversedns_ok"));

         }
      } catch (final Exception e) {
         resultBuilder.setStatus(DI_IResult.Status.ERROR);
         resultBuilder.setException(e);
         resultBuilder.setDetails(new DI_TLocalizedString("diagnostics.details.VALUE", e.toString()));
      }
      return resultBuilder.toResult();

   }
   
}
