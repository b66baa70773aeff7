/*
 * Offers two ways to build an install callback: one only starts the update install, the other
 * first stores the offered version code as suppressed, then starts it.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

import com.bradatro.musicapp.data.UpdateInfo

internal fun InstallUpdateAction(
    viewModel: AppViewModel
): () -> Unit = {
        viewModel.installUpdate()
}

internal class InstallUpdateAction(
    private val startupUpdateInfo: UpdateInfo,
    private val vm: AppViewModel,
    private val suppressedUpdateVersionCode: MutableState<Long>
) : Function0<Unit> {
    override fun invoke() {
        suppressedUpdateVersionCode.value = startupUpdateInfo.versionCode
        vm.installUpdate()
    }
}
