/*
 * The stand-in API server's endpoints for paying for books, and share info (issue 14).
 */
package com.nordaza.stubserver;

class PayApi {
    static void register(final ApiServer server) {
    }
}
