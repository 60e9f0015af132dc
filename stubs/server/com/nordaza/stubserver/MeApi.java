/*
 * The stand-in API server's endpoints for the me tab: user info, class, school, version check (issue 6).
 */
package com.nordaza.stubserver;

class MeApi {
    static void register(final ApiServer server) {
    }
}
