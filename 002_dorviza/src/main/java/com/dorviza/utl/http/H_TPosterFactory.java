package com.dorviza.utl.http;

import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * factory to provide HttpPoster with SecurityToken
 */
public class H_TPosterFactory {

    /**
     * Read when a poster is created; a provider set later does not affect posters already made.
     */
    private H_ITokenProvider iTokenProvider;
    private static Logger sLogger = LoggerFactory.getLogger(H_TPosterFactory.class);

    public void setTokenProvider(H_ITokenProvider pTokenProvider) {
        iTokenProvider = pTokenProvider;
    }

    /**
     * @param pDest the destination address
     * @return Instantiates a new h t poster for the given destination
     */
    public H_TPoster createPoster(URL pDest) {
        return createPoster(pDest, false);
    }

    /**
     * Instantiates a new h t poster
     * @param pDest the destination address
     * @param pEchoResponse if true the poster echoes the response to stdout
     * @return Instantiates a new h t poster for the given destination
     */
    public H_TPoster createPoster(URL pDest, boolean pEchoResponse) {
        H_TPoster poster = new H_TPoster(pDest, pEchoResponse);
        // The configurator is bound to pDest, so the token is looked up again on every new
        // connection to that destination.
        poster.setConnectionConfigurator(new TConnCfg(iTokenProvider, pDest));
        return poster;
    }

    /**
     * configurator assigned to an HttpPoster that will be invoked on each new connection
     */
    private static class TConnCfg extends H_TPoster.TConnectionConfigurator {
        private H_ITokenProvider iTokenProvider;
        private URL iDestination;

        /**
         * @param pTokenProvider
         * @param pDest
         */
        TConnCfg(H_ITokenProvider pTokenProvider, URL pDest) {
            iTokenProvider = pTokenProvider;
            iDestination = pDest;
        }

        @Override
        public void beforeConnecting(HttpURLConnection pConnection) {
            // Without a provider no token header is added.
            if (iTokenProvider == null) {
                return; // nothing to do ...
            }
            boolean bDebug = sLogger.isDebugEnabled();
            // A non-null result must hold at least a name and a value; setRequestProperty replaces
            // an existing value for that name, such as one from setAuthorizationHeader.
            String[] header = iTokenProvider.lookupToken(iDestination.toString());
            if (header != null) {
                pConnection.setRequestProperty(header[0], header[1]);
                // Only the header name is logged, never its value.
                if (bDebug)
                    sLogger.info("added a value for header <" + header[0] + "> on opening the connection to " + iDestination);
            }
            else if (bDebug)
                sLogger.info("no header added on opening the connection to {}", iDestination);
        }
    }
}
