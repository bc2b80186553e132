/*
 * Part of the backend stand-in (see BackendServer): the points mall (djintegralMall/*).
 */
package com.example.djkg.stubs.backend;

final class Mall {
    private final State st;

    Mall(State st) {
        this.st = st;
    }

    void register(Routes r) {
    }
}
