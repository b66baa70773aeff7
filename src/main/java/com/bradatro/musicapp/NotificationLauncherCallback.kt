package com.bradatro.musicapp

private fun notificationLauncherCallback(): (Boolean) -> Unit = {}
