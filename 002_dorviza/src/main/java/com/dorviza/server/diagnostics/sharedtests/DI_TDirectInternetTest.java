/*
 * Checks whether a plain TCP connection to the support portal on port 443 can be opened from this
 * machine without any proxy. Success is OK. Any failure is reported as WARNING_INFO rather than
 * ERROR, so a blocked direct route only informs.
 */
package com.dorviza.server.diagnostics.sharedtests;

import com.dorviza.server.diagnostics.DI_IResult;
import com.dorviza.server.diagnostics.DI_ITestSuite;
import com.dorviza.server.diagnostics.DI_TAbstractTest;
import com.dorviza.server.diagnostics.DI_TLocalizedString;
import com.dorviza.server.diagnostics.DI_TResultBuilder;

import java.net.Socket;

/**
 * This test opens a socket directly to the support portal on port 443.
 *
 */

public class DI_TDirectInternetTest extends DI_TAbstractTest {

   public DI_TDirectInternetTest(final DI_ITestSuite parent) {
      super("DirectInternetTest", new DI_TLocalizedString("sharedtests.name.DIRECT_INTERNET"), new DI_TLocalizedString("sharedtests.desc.DIRECT_INTERNET"), parent);
   }

   @Override
   public DI_IResult execute() {
      final DI_TResultBuilder result = new DI_TResultBuilder();
      // The Socket constructor resolves the host and connects, so an unknown host or a refused or
      // timed-out connection throws into the catch below. Try-with-resources closes the socket
      // afterwards.
      try (Socket eskoSocket = new Socket("support-portal.example", 443);) {
         if (eskoSocket.isConnected()) {
            result.setStatus(DI_IResult.Status.OK);
            result.setDetails(new DI_TLocalizedString("sharedtests.direct_access_esko_ok"));
         } else {
            result.setStatus(DI_IResult.Status.WARNING_INFO);
            result.setDetails(new DI_TLocalizedString("sharedtests.direct_access_esko_failed"));
         }
      } catch (final Exception e) {
         result.setStatus(DI_IResult.Status.WARNING_INFO);
         result.setException(e);
         result.setDetails(new DI_TLocalizedString("sharedtests.direct_access_esko_failed"));
      }
      return result.toResult();
   }
}
