/*
 * The stand-in API server's endpoints for touch-read books and unit videos (issue 9).
 */
package com.nordaza.stubserver;

class TouchVideoApi {
    static void register(final ApiServer server) {
    }
}
