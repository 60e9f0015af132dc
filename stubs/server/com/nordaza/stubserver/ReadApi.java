/*
 * The stand-in API server's endpoints for the older read module and the cart (issue 13).
 */
package com.nordaza.stubserver;

class ReadApi {
    static void register(final ApiServer server) {
    }
}
