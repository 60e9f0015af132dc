/*
 * The stand-in API server's endpoints for practice units and question logs (issue 8).
 */
package com.nordaza.stubserver;

class PracticeApi {
    static void register(final ApiServer server) {
    }
}
