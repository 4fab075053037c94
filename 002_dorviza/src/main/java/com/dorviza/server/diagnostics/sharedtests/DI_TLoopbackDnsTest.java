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
 * Testing the functions getAllByName of InetAddress with localhost.
 * This test fails if any returned IPv4 address is not 127.0.0.1 or if no IPv4 address is returned;
 * it warns if more than one IPv4 address is returned.
 * 
 * When the result is not ok, it holds a message to present to the user.
 * 
 */

public class DI_TLoopbackDnsTest extends DI_TAbstractTest {
   
   public DI_TLoopbackDnsTest(final DI_ITestSuite parent) {
      super("LoopbackDnsTest", new DI_TLocalizedString("sharedtests.name.LOOPBACK_DNS"), new DI_TLocalizedString("sharedtests.desc.LOOPBACK_DNS"), parent);
   }

   @Override
   public DI_IResult execute() {
      final DI_TResultBuilder resultBuilder = new DI_TResultBuilder();
      try {
         // Every IPv4 result for "localhost" must be 127.0.0.1. IPv6 results are counted but do
         // not affect the status.
         final InetAddress[] addresses = InetAddress.getAllByName("localhost");
         int nbrLocaladdress = 0;
         int nbrAnyLocal = 0;
         int nbrNotLocal = 0;
         int nbrInet4Address = 0;
         int nbrInet6Address = 0;
         String msg = "";
         boolean nonLocalIP = false;
         for (int i = 0; i < addresses.length; i++) {
            final InetAddress inetAddress = addresses[i];
            if (inetAddress instanceof Inet4Address) {
               nbrInet4Address++;
               // check value
               if (!"127.0.0.1".equals(inetAddress.getHostAddress())) {
                  nonLocalIP = true;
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
         // perform actual test
         if (nonLocalIP) {
            resultBuilder.setStatus(DI_IResult.Status.ERROR);
            resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.wrong_result_ipv4"));
         } else if (nbrInet4Address == 0) {
            resultBuilder.setStatus(DI_IResult.Status.ERROR);
            resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.no_ipv4_results"));
         } else if (nbrInet4Address > 1) {
            resultBuilder.setStatus(DI_IResult.Status.WARNING_INFO);
            resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.multiple_ipv4_results"));
         } else {
            resultBuilder.setStatus(DI_IResult.Status.OK);
            resultBuilder.setDetails(new DI_TLocalizedString("diagnostics.details.VALUE", msg));
         }
      } catch (final Exception e) {
         // A failed lookup, e.g. UnknownHostException, becomes an ERROR with the exception text.
         resultBuilder.setStatus(DI_IResult.Status.ERROR);
         resultBuilder.setException(e);
         resultBuilder.setDetails(new DI_TLocalizedString("diagnostics.details.VALUE", e.toString()));
      }
      return resultBuilder.toResult();
   }

}
