/*
 * Function object mapping any item, including null, to null.
 */
package com.bradatro.musicapp

private object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
