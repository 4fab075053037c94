package com.dorviza.server.load.utl;

import java.util.Map;

/**
 * Maps each active application name to its number of users.
 */
public interface LD_IUserInfoProvider {

        /**
         * Lists the application names and #users per active application.
         */
        public Map<String, Number> listActiveUsers() throws Exception;
}
