/*
 * No-argument action presetting the keep-rule callback to DupKeepRule.Size.
 */
package com.bradatro.musicapp

import kotlin.Unit

internal class KeepSizeRuleAction(
    private val onKeepRule: (DupKeepRule) -> Unit
) : () -> Unit {
    override fun invoke() {
        onKeepRule(DupKeepRule.Size)
    }
}
