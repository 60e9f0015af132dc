/*
 * The stand-in API server's endpoints for the main screen, the study tab, reports and the banner (issue 5).
 */
package com.nordaza.stubserver;

class MainApi {
    static void register(final ApiServer server) {
    }
}
