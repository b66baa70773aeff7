/*
 * Pairs a login server preset's label with its normalizedUrl, private to this file.
 */
package com.bradatro.musicapp

private data class LoginServerPreset(val label: String, val normalizedUrl: String)
