/*
 * Part of the backend stand-in (see BackendServer): balance, recharges, bank cards, statements and points (djgroupon/balance/*, bankCard/*, statement/*, integral/*).
 */
package com.example.djkg.stubs.backend;

final class Money {
    private final State st;

    Money(State st) {
        this.st = st;
    }

    void register(Routes r) {
    }
}
