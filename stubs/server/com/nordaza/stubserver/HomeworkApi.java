/*
 * The stand-in API server's endpoints for homework, its answers and the wrong-answer book (issue 11).
 */
package com.nordaza.stubserver;

class HomeworkApi {
    static void register(final ApiServer server) {
    }
}
