/*
 * Switches the shared bottom-tab state to Home when invoked.
 */
package com.bradatro.musicapp

private class SelectHomeTab(
    private val selectedTab: androidx.compose.runtime.MutableState<BottomTab>
) : Function0<Unit> {
    override fun invoke() { selectedTab.value = BottomTab.Home }
}
