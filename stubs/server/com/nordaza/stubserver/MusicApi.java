/*
 * The stand-in API server's endpoints for listening books and their music (issue 10).
 */
package com.nordaza.stubserver;

class MusicApi {
    static void register(final ApiServer server) {
    }
}
