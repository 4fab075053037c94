/*
 * Checks the machine's network adapters. It walks every interface that is up, counts its
 * non-loopback IPv4 addresses and joins them into a comma-separated text. The count then picks the
 * status: none is ERROR, more than one is WARNING, and exactly one is OK with that address as the
 * details. Any exception from the interface queries is reported as ERROR with the exception text.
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
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DI_TAdaptersTest extends DI_TAbstractTest {

   public DI_TAdaptersTest(final DI_ITestSuite parent) {
      super("AdaptersTest", new DI_TLocalizedString("sharedtests.name.ADAPTERS"), new DI_TLocalizedString("sharedtests.desc.ADAPTERS"), parent);
   }

   @Override
   public DI_IResult execute() {
      final DI_TResultBuilder resultBuilder = new DI_TResultBuilder();
      try {
         final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
         int nbrLocaladdress = 0;
         int nbrAnyLocal = 0;
         int nbrNotLocal = 0;
         int nbrInet4Address = 0;
         int nbrInet6Address = 0;
         String msg = "";
         while (networkInterfaces.hasMoreElements()) {
            final NetworkInterface ni = networkInterfaces.nextElement();
            // Interfaces that are down are skipped, so their addresses never reach the counters or
            // the message.
            if (!ni.isUp()) {
               continue;
            }
            //touch IP addresses
            final Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
            while (inetAddresses.hasMoreElements()) {
               final InetAddress inetAddress = inetAddresses.nextElement();
               if (inetAddress instanceof Inet4Address) {
                  nbrInet4Address++;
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
                  // Only IPv4 addresses that are not loopback are counted and listed, so a
                  // non-loopback IPv6 address leaves the outcome unchanged.
                  if (inetAddress instanceof Inet4Address) {
                     nbrNotLocal++;
                     if (nbrNotLocal > 1) {
                        msg += ", ";
                     }
                     msg += inetAddress.getHostAddress();
                  }
               }
            }
         }
         //perform actual test on the non-loopback IPv4 addresses
         if (nbrNotLocal == 0) {
            // The checks run in order: zero, then more than one, then exactly one. Only the last
            // case passes the collected address text into the details.
            resultBuilder.setStatus(DI_IResult.Status.ERROR);
            resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.error.no_public_ipv4_results"));
         } else if (nbrNotLocal > 1) {
            resultBuilder.setStatus(DI_IResult.Status.WARNING);
            resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.warning.multiple_ipv4_results"));
         } else {
            resultBuilder.setStatus(DI_IResult.Status.OK);
            resultBuilder.setDetails(new DI_TLocalizedString("diagnostics.details.VALUE", msg));
         }
      } catch (final Exception e) {
         // A SocketException from listing interfaces or from isUp ends here as ERROR, with the
         // exception attached and its text as the details.
         resultBuilder.setStatus(DI_IResult.Status.ERROR);
         resultBuilder.setException(e);
         resultBuilder.setDetails(new DI_TLocalizedString("diagnostics.details.VALUE", e.toString()));
      }
      return resultBuilder.toResult();
   }
}
