/*
 * Reports whether animators are enabled, through a call that needs API level 26.
 */
package com.bradatro.musicapp

import android.animation.ValueAnimator
import androidx.annotation.RequiresApi

@RequiresApi(26)
internal object Api26Impl {
    fun areAnimatorsEnabled(): Boolean = ValueAnimator.areAnimatorsEnabled()
}
