/*
 * Registers every area's endpoints of the stand-in API server.
 */
package com.nordaza.stubserver;

class Apis {
    static void registerAll(ApiServer server) {
        AccountApi.register(server);
        MainApi.register(server);
        MeApi.register(server);
        StudyApi.register(server);
        PracticeApi.register(server);
        TouchVideoApi.register(server);
        MusicApi.register(server);
        HomeworkApi.register(server);
        PictureBookApi.register(server);
        ReadApi.register(server);
        PayApi.register(server);
    }
}
