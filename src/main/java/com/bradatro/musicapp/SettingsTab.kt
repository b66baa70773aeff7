/*
 * Settings tabs, each carrying a label string.
 */
package com.bradatro.musicapp

enum class SettingsTab(val label: String) {
    General("General"),
    Admin("Admin Server"),
}
