/*
 * Registers every area's endpoints of the stand-in API server.
 */
package com.nordaza.stubserver;

class Apis {
    static void registerAll(ApiServer server) {
    }
}
