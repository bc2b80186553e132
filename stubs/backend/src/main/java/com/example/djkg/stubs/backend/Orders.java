/*
 * Part of the backend stand-in (see BackendServer): group-buy orders and their payment (djgroupon/order/*, grouponpay/*).
 */
package com.example.djkg.stubs.backend;

final class Orders {
    private final State st;

    Orders(State st) {
        this.st = st;
    }

    void register(Routes r) {
    }
}
