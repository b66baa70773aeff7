package com.bradatro.musicapp

import kotlin.random.Random

/** Supplies a random seed for the library's shared ordering. */
private object LibrarySharedOrderSeedProvider : () -> Long {
    /**
     * Returns a fresh seed on each call; keep it to repeat an order.
     */
    override fun invoke(): Long = Random.nextLong()
}
