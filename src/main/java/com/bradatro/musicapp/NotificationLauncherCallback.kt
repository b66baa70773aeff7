/*
 * Supplies a callback that accepts a boolean and does nothing with it.
 */
package com.bradatro.musicapp

internal fun notificationLauncherCallback(): (Boolean) -> Unit = {}
