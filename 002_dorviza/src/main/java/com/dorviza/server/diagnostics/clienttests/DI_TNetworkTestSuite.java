/*
 * Runs network diagnostics against one server host: a check of the server's configuration on port
 * 8088, a round-trip latency measurement on the same port, and the shared direct-internet test.
 * The host starts as "AESERVER" and is read only when getTests builds fresh test objects, so
 * setHost must be called before getTests to take effect. main runs the suite standalone and prints
 * each result. When the configuration check fails, it narrows down the cause through a chain of
 * local, DNS, port and hosts-file checks, where each later check runs only if no earlier one has
 * set the details.
 */
package com.dorviza.server.diagnostics.clienttests;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgmware.BGM_TProxy;
import com.dorviza.server.diagnostics.DI_IResult;
import com.dorviza.server.diagnostics.DI_ITest;
import com.dorviza.server.diagnostics.DI_ITestSuite;
import com.dorviza.server.diagnostics.DI_TAbstractTest;
import com.dorviza.server.diagnostics.DI_TLocalizedString;
import com.dorviza.server.diagnostics.DI_TResultBuilder;
import com.dorviza.server.diagnostics.sharedtests.DI_TDirectInternetTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Network-related tests:
 *   <ul>
 *   <li>Connection to BGMD
 *   <li>RTT2
 *   </ul>
 *
 */
public class DI_TNetworkTestSuite implements DI_ITestSuite {

    /**
     * Milliseconds, used both for the BGM client connect timeout and for each raw socket probe;
     * with eight probe ports, an unreachable host can spend up to 8 x 15000 = 120000 ms in the
     * probe loop alone.
     */
    private static final int CONNECT_TIMEOUT = 15000; // ms

    /**
     * Copied into each test when getTests runs, so a later setHost does not change tests that were
     * already built.
     */
    private String mHost = "AESERVER";

    public DI_TNetworkTestSuite () {
    }

    public static void main (String[] args) {
        DI_TNetworkTestSuite config = new DI_TNetworkTestSuite();
        String host = System.getenv("BG_SERVER");
        // The BG_SERVER environment variable replaces the default host when it is set.
        if (host != null) {
            config.setHost(host);
        }
        // The first command-line argument is applied after the environment variable, so it wins
        // when both are given.
        if (args.length > 0) {
            config.setHost(args[0]);
        }
        // Tests run in list order; a null result is skipped and prints nothing.
        for (DI_ITest test : config.getTests()) {
            DI_IResult result = test.execute();
            if (result != null) {
                System.out.print(result.getStatus().toString() + " " + test.getName() + " "
                    + result.getDetails().toString());
                if (result.getMessages() != null) {
                    for (String message : result.getMessages()) {
                        System.out.print("; " + message);
                    }
                }
                System.out.println();
                if (result.getException() != null) {
                    result.getException().printStackTrace();
                }
            }
        }
    }

    public void setHost (String host) {
        mHost = host;
    }

    @Override
    public String getName () {
        return "ae_test_suite_001.Network";
    }

    @Override
    public DI_ITest[] getTests () {
        // A new list and new test objects on every call, in the order configuration, latency,
        // direct internet.
        List<DI_ITest> tests = new ArrayList<>();
        tests.add(new ServerConfigurationTest(this, mHost));
        tests.add(new NetworkConnectionTest(this, mHost));
        tests.add(new DI_TDirectInternetTest(this));
        return tests.toArray(new DI_ITest[tests.size()]);
    }

    private static class ServerConfigurationTest extends DI_TAbstractTest {

        private String mHost;

        public ServerConfigurationTest (DI_ITestSuite testSuite, String host) {
            super("BgmdTest",
                new DI_TLocalizedString("clienttests.name.BGMD"),
                new DI_TLocalizedString("clienttests.desc.BGMD"),
                testSuite);
            mHost = host;
        }

        @Override
        public DI_IResult execute () {
            // Every path sets a status; details come from the first branch or diagnostic check
            // that applies.
            DI_TResultBuilder resultBuilder = new DI_TResultBuilder();
            BGM_TProxy proxy = null;
            try {
                BGM_TClient client = new BGM_TClient(mHost, 8088);
                client.SetConnectTimeOut(CONNECT_TIMEOUT);
                proxy = new BGM_TProxy(client);
                // The server configuration is queried only when BGMD reports ready. Either slave
                // mode reports an error naming the master, no-license and idle report their own
                // errors, and any other string, unknown ones included, counts as OK with server
                // name, version label and build number.
                if (proxy.IsBGMDReady()) {
                    String status = proxy.GetServerConfiguration();
                    if ("RunAsSlave".equals(status) || "RunAsSlaveFailSafe".equals(status)) {
                        resultBuilder.setStatus(DI_IResult.Status.ERROR);
                        resultBuilder.setDetails(new DI_TLocalizedString(
                            "clienttests.error.not_master_server", proxy.MasterServerName()));
                    } else if ("RunAsNoLicense".equals(status)) {
                        resultBuilder.setStatus(DI_IResult.Status.ERROR);
                        resultBuilder.setDetails(new DI_TLocalizedString(
                            "clienttests.error.no_server_license"));
                    } else if ("RunAsIdle".equals(status)) {
                        resultBuilder.setStatus(DI_IResult.Status.ERROR);
                        resultBuilder.setDetails(new DI_TLocalizedString(
                            "clienttests.error.master_server_idle"));
                    } else {
                        resultBuilder.setStatus(DI_IResult.Status.OK);
                        resultBuilder.setDetails(new DI_TLocalizedString(
                            "clienttests.bgmd_ready", proxy.ServerName(),
                            proxy.GetVersionLabel(), proxy.GetBuildNumber()));
                    }
                } else {
                    resultBuilder.setStatus(DI_IResult.Status.ERROR);
                    resultBuilder.setDetails(new DI_TLocalizedString(
                        "clienttests.error.bgmd_not_ready"));
                }
            } catch (Exception e) {
                // Any failure above, including client or proxy construction, lands here. Status
                // stays ERROR with the exception attached, and hasResult records whether a later
                // check has already chosen the details.
                e.printStackTrace();
                resultBuilder.setStatus(DI_IResult.Status.ERROR);
                resultBuilder.setException(e);
                boolean hasResult = false;

                // check for pure IPv6 configurations

                // check our own IP addresses:
                try {
                    // Resolves every address of the local host name; only a non-loopback IPv4
                    // address counts. If the lookup throws, the error is only printed and the
                    // server check below still runs.
                    boolean hasIPv4Address = false;
                    InetAddress myAddress = InetAddress.getLocalHost();
                    InetAddress[] addresses = InetAddress.getAllByName(myAddress.getHostName());
                    for (InetAddress address : addresses) {
                        // Only non-loopback IPv4 addresses count.
                        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                            hasIPv4Address = true;
                        }
                    }
                    if (!hasIPv4Address) {
                        hasResult = true;
                        resultBuilder.setDetails(new DI_TLocalizedString(
                            "clienttests.error.no_ipv4_results"));
                    }
                } catch (UnknownHostException e2) {
                    e2.printStackTrace();
                }

                if (!hasResult) {
                    try {
                        // Loopback IPv4 addresses count here as well; zero IPv4 addresses for the
                        // server name means it resolves only to IPv6. An unknown host is printed
                        // and falls through to the port probes.
                        InetAddress[] addresses = InetAddress.getAllByName(mHost);
                        int count = 0;
                        for (int i = 0; i < addresses.length; i++) {
                            if (addresses[i] instanceof Inet4Address) {
                                count++;
                            }
                        }
                        if (count <= 0) {
                            hasResult = true;
                            resultBuilder.setDetails(new DI_TLocalizedString(
                                "clienttests.error.no_server_ipv4_results"));
                        }
                    } catch (UnknownHostException e2) {
                        e2.printStackTrace();
                    }
                }

                if (!hasResult) {
                    // check for connection to other well known ports on the server
                    int[] ports = new int[] {80, 443, 139, 145, 445, 8080, 8088, 9999};
                    // Ports are tried in order and the first successful connect ends the loop.
                    // Reaching any of them means the machine answers but BGMD access failed. Each
                    // socket is closed by try-with-resources, and failed connects are ignored.
                    boolean connected = false;
                    for (int i = 0; i < ports.length; i++) {
                        InetSocketAddress address = new InetSocketAddress(mHost, ports[i]);
                        try (Socket socket = new Socket()) {
                            socket.connect(address, CONNECT_TIMEOUT);
                            connected = true;
                            break;
                        } catch (Exception e2) {
                        }
                    }
                    if (connected) {
                        hasResult = true;
                        resultBuilder.setDetails(new DI_TLocalizedString(
                            "clienttests.access_to_server_failed", mHost));
                    }
                }

                // This generic detail is set first and is replaced only if the hosts file mentions
                // the server.
                if (!hasResult) {
                    // check if the host is overriden in /etc/hosts
                    resultBuilder.setDetails(new DI_TLocalizedString(
                        "clienttests.access_to_system_failed", mHost));
                    File systemFile = null;
                    // A non-empty SystemRoot variable selects the Windows hosts path; otherwise
                    // the Unix path is used.
                    String sysRoot = System.getenv("SystemRoot");
                    if (sysRoot != null && !sysRoot.isEmpty()) {
                        // Windows
                        systemFile = new File(sysRoot + "\\system32\\drivers\\etc\\hosts");
                    } else {
                        // Unix
                        systemFile = new File("/etc/hosts");
                    }
                    if (systemFile.canRead()) {
                        // The host name must be preceded by whitespace with no '#' before it, so
                        // commented lines never match. find() only needs the host name as a whole
                        // word, so a later alias or trailing text on the line still matches.
                        Pattern p = Pattern.compile(
                            "^[^#]*\\s" + mHost + "\\b", Pattern.CASE_INSENSITIVE);
                        try (BufferedReader reader = new BufferedReader(new FileReader(systemFile))) {
                            String line = reader.readLine();
                            while (line != null) {
                                Matcher m = p.matcher(line);
                                if (m.find()) {
                                    // Only the first matching line is printed and reported; any
                                    // read error leaves the generic detail set above.
                                    System.out.println("/etc/hosts contains : " + line);
                                    resultBuilder.setDetails(new DI_TLocalizedString(
                                        "clienttests.warning.server_in_hosts",
                                        systemFile.getPath(), mHost));
                                    break;
                                }
                                line = reader.readLine();
                            }
                        } catch (Exception e2) {
                        }
                    }
                }
            } finally {
                // Runs after success or failure; proxy stays null when the client or proxy
                // constructor threw, so nothing needs cancelling then.
                if (proxy != null) {
                    proxy.CancelConnection();
                }
            }
            return resultBuilder.toResult();
        }
    }

    /**
     * Measures the best observed round trip of a "GetServerVersion" RPC to port 8088 and grades
     * it.
     */
    private static class NetworkConnectionTest extends DI_TAbstractTest {

        private String mHost;

        public NetworkConnectionTest (DI_ITestSuite testSuite, String host) {
            super("BgmdRtt2Test",
                new DI_TLocalizedString("clienttests.name.BGMD_RTT2"),
                new DI_TLocalizedString("clienttests.desc.BGMD_RTT2"),
                testSuite);
            mHost = host;
        }

        @Override
        public DI_IResult execute () {
            DI_TResultBuilder resultBuilder = new DI_TResultBuilder();
            try {
                // Starts at the maximum, so the first measured delay always replaces it; the loop
                // keeps the minimum, which filters out one-off slow calls.
                long rtt2 = Long.MAX_VALUE;
                BGM_TClient client = new BGM_TClient(mHost, 8088);
                try {
                    client.SetConnectTimeOut(CONNECT_TIMEOUT);
                    int iterations = 20;
                    long timeLimitMillis = 3000;
                    long startTime = System.currentTimeMillis();
                    long now = startTime;
                    int i = 0;
                    // Stops after 20 calls or once 3000 ms have elapsed, checked before each call.
                    // Because now starts equal to startTime, at least one call is always made, and
                    // the last call may run past the limit. With 200 ms per call it stops after 15
                    // calls, since 15 x 200 = 3000 is not below 3000.
                    while (i < iterations && now - startTime < timeLimitMillis) {
                        long time = System.currentTimeMillis();
                        client.RPC("GetServerVersion");
                        long delay = System.currentTimeMillis() - time;
                        rtt2 = Math.min(rtt2, delay);
                        now = System.currentTimeMillis();
                        i++;
                    }
                } finally {
                    // Cancels the connection even when an RPC throws; that exception then reaches
                    // the outer catch.
                    client.CancelConnection();
                }
                String rtt2Str = String.valueOf(rtt2);
                // Grading by minimum delay: below 50 ms is OK, 50 to 99 ms is WARNING, and 100 ms
                // or more is ERROR; for example, 75 ms gives a warning.
                if (rtt2 < 50) {
                    resultBuilder.setStatus(DI_IResult.Status.OK);
                    resultBuilder.setDetails(
                        new DI_TLocalizedString("clienttests.info.connection_good", rtt2Str));
                } else if (rtt2 < 100) {
                    resultBuilder.setStatus(DI_IResult.Status.WARNING);
                    resultBuilder.setDetails(
                        new DI_TLocalizedString("clienttests.warning.connection_slow", rtt2Str));
                } else {
                    resultBuilder.setStatus(DI_IResult.Status.ERROR);
                    resultBuilder.setDetails(
                        new DI_TLocalizedString("clienttests.error.connection_too_slow", rtt2Str));
                }
            } catch (Exception e) {
                // Covers client construction and RPC failures alike, reporting a failed connection
                // to the host with the exception attached.
                e.printStackTrace();
                resultBuilder.setStatus(DI_IResult.Status.ERROR);
                resultBuilder.setException(e);
                resultBuilder.setDetails(
                    new DI_TLocalizedString("clienttests.connect_to_server_failed", mHost));
            }
            return resultBuilder.toResult();
        }
    }
}
