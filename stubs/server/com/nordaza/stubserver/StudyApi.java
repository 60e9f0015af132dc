/*
 * The stand-in API server's endpoints for textbooks, units, point-read and follow-read, uploads (issue 7).
 */
package com.nordaza.stubserver;

class StudyApi {
    static void register(final ApiServer server) {
    }
}
