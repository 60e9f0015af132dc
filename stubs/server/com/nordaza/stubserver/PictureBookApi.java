/*
 * The stand-in API server's endpoints for picture books (issue 12).
 */
package com.nordaza.stubserver;

class PictureBookApi {
    static void register(final ApiServer server) {
    }
}
