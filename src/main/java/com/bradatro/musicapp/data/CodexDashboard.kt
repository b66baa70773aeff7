/*
 * Gathers counts, a token total and nested campaign, control, daily usage and run records into one
 * value; each nested record defaults to its own no-argument instance.
 */
package com.bradatro.musicapp.data

data class CodexDashboard(
    val runtimeReady: Boolean = false,
    val runCount: Int = 0,
    val trackCount: Int = 0,
    val proposalCount: Int = 0,
    val totalTokens: Long = 0L,
    val campaign: CodexCampaignProgress = CodexCampaignProgress(),
    val control: CodexSupervisorControl = CodexSupervisorControl(),
    val dailyUsage: List<CodexDailyUsage> = emptyList(),
    val runs: List<CodexRunSummary> = emptyList(),
)
