/*
 * Lazy-list item body that shows a jam action notice with the current error, which may be null,
 * and a refresh callback.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class JamNoticeItemContent(private val jamActionError: String?, private val onRefreshJam: () -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable override fun invoke(lazyItemScope: LazyItemScope) { JamActionNotice(error=jamActionError, onRefresh=onRefreshJam) }
}
