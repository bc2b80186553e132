/*
 * Part of the backend stand-in (see BackendServer): the home feed, group-buy products, device parameters and the cart (djgroupon/product/*, placeOrder/*, shoppingCart/*).
 */
package com.example.djkg.stubs.backend;

final class Shop {
    private final State st;

    Shop(State st) {
        this.st = st;
    }

    void register(Routes r) {
    }
}
