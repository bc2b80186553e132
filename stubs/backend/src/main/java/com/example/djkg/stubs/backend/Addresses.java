/*
 * Part of the backend stand-in (see BackendServer): addresses and areas (djgroupon/address/*).
 */
package com.example.djkg.stubs.backend;

final class Addresses {
    private final State st;

    Addresses(State st) {
        this.st = st;
    }

    void register(Routes r) {
    }
}
