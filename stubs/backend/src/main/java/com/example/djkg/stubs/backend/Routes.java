/*
 * Part of the backend stand-in (see BackendServer): the paths the app calls, each with its handler.
 */
package com.example.djkg.stubs.backend;

import java.util.HashMap;
import java.util.Map;

final class Routes {
    /** Paths under the group-buy module and the points mall, as the app's Constant.url names them. */
    static final String GROUP = "djgroupon/";
    static final String MALL = "djintegralMall/";

    /** Answers a call with the envelope's data (null allowed), or throws Fail for a refusal. */
    interface Handler {
        Object handle(Call c) throws Fail;
    }

    private final Map<String, Handler> handlers = new HashMap<>();

    void on(String path, Handler handler) {
        if (handlers.put(path, handler) != null) throw new IllegalStateException("two handlers for " + path);
    }

    Handler get(String path) {
        return handlers.get(path);
    }
}
