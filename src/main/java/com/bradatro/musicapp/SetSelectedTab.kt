/*
 * Writes whichever tab it receives into the shared selected-tab state.
 */
package com.bradatro.musicapp

private class SetSelectedTab(
    private val selectedTab: androidx.compose.runtime.MutableState<BottomTab>
) : Function1<BottomTab, Unit> {
    override fun invoke(tab: BottomTab) { selectedTab.value = tab }
}
