/*
 * Part of the backend stand-in (see BackendServer): a refusal, answered as
 * {success:false, code, msg, data} with the codes and messages the app branches on.
 */
package com.example.djkg.stubs.backend;

final class Fail extends RuntimeException {
    final int code;
    final Object data;

    Fail(int code, String msg) {
        this(code, msg, null);
    }

    Fail(int code, String msg, Object data) {
        super(msg, null, false, false);
        this.code = code;
        this.data = data;
    }
}
