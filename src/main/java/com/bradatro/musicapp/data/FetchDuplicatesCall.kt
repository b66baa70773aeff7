/*
 * Holds the folder IDs, the similar-match flag and the file cap for a duplicate search, and on
 * invoke passes them by name to MusicApi.fetchDuplicates.
 */
package com.bradatro.musicapp.data

private class FetchDuplicatesCall(
    private val folderIds: List<Int>,
    private val includeSimilar: Boolean,
    private val maxFiles: Int
) {
    suspend operator fun invoke(
        api: MusicApi,
        baseUrl: String
    ): DuplicateResults = api.fetchDuplicates(
        folderIds = folderIds,
        includeSimilar = includeSimilar,
        maxFiles = maxFiles
    )
}
