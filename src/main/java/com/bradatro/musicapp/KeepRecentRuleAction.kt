/*
 * No-argument action presetting the keep-rule callback to DupKeepRule.Recent.
 */
package com.bradatro.musicapp

import kotlin.Unit

internal class KeepRecentRuleAction(
    private val onKeepRule: (DupKeepRule) -> Unit
) : () -> Unit {
    override fun invoke() {
        onKeepRule(DupKeepRule.Recent)
    }
}
