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
 * Testing the functions getByAddress of InetAddress with the loopback IP 127.0.0.1.
 * This test fails if the address is not 127.0.0.1.
 * 
 * When the result is not ok, it holds a message to present to the user.
 * 
 */
public class DI_TLoopbackTest extends DI_TAbstractTest {
 
   public DI_TLoopbackTest(final DI_ITestSuite parent) {
      super("LoopbackTest", new DI_TLocalizedString("sharedtests.name.LOOPBACK"), new DI_TLocalizedString("sharedtests.desc.LOOPBACK"), parent);
   }

   @Override
   public DI_IResult execute() {
      // the loopback address 127.0.0.1 as raw bytes in network byte order,
      // as expected by InetAddress.getByAddress(byte[] address)
      final byte[] LOOPBACK_IP_AS_BYTES = new byte[] { 127, 0, 0, 1 };
      final DI_TResultBuilder resultBuilder = new DI_TResultBuilder();
      String addr = null;
      try {
         // get the address using a byte array
         final InetAddress address = InetAddress.getByAddress(LOOPBACK_IP_AS_BYTES);
         addr = address.getHostAddress();
         if (address instanceof Inet4Address) {
            // check the value of IPv4
            // we expect 127.0.0.1
            if ("127.0.0.1".equals(address.getHostAddress())) {
               resultBuilder.setStatus(DI_IResult.Status.OK);
            } else {
               resultBuilder.setStatus(DI_IResult.Status.ERROR);
               resultBuilder.setDetails(new DI_TLocalizedString("diagnostics.clienttests.wrong_result_ipv4", addr));
            }
         } else if (address instanceof Inet6Address) {
            // check the value of IPv6
            // we do not expect any
            resultBuilder.setStatus(DI_IResult.Status.ERROR);
            // A 16-byte array would give an Inet6Address, which is always an ERROR here.
            resultBuilder.setDetails(new DI_TLocalizedString("diagnostics.clienttests.wrong_result_ipv6", addr));
         }
      } catch (final Exception e) {
         resultBuilder.setStatus(DI_IResult.Status.ERROR);
         resultBuilder.setException(e);
         // If getByAddress threw, addr is still null, so the details carry null rather than the
         // exception text.
         resultBuilder.setDetails(new DI_TLocalizedString("diagnostics.details.VALUE", addr));
      }
      return resultBuilder.toResult();
   }
}
