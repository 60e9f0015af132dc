/*
 * The stand-in API server's endpoints for the account jobs: log in, register, profile, password (issue 4).
 */
package com.nordaza.stubserver;

class AccountApi {
    static void register(final ApiServer server) {
    }
}
