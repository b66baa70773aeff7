/*
 * Filters, ranks and labels music tracks for search and facet browsing, and every comparison runs
 * on text from normalizeForSearch, which has no accents, is lowercase and uses single spaces. A
 * module-level map caches each track's normalized, space-free and tokenized fields. Both plain
 * filtering (filterTracks, then fuzzyTrackMatch) and relevance scoring (trackSearchScore) read
 * from that cache. Fuzzy comparisons go through fuzzyTokenScore, which can fall back to a bounded
 * Damerau-Levenshtein check over windows of the candidate. Facet functions derive normalized
 * genre, mood and tag keys, count them into options and filter by selection, while a metadata path
 * matches free text against tag keys after removing stop words.
 */
package com.bradatro.musicapp.data

import java.text.Normalizer
import kotlin.math.abs

/**
 * Keyed by the six searchable fields joined with NUL, so tracks with identical text share one
 * entry, whatever their id.
 */
private val trackSearchCache = mutableMapOf<String, CachedTrackSearch>()

/**
 * Only checks that a path string is non-blank, not that a file exists.
 */
fun OfflineEntry.hasLocalMedia(): Boolean =
    !audioPath.isNullOrBlank() || !videoPath.isNullOrBlank()

fun offlineTrackIds(offline: Map<String, OfflineEntry>): Set<String> =
    offline.filterValues { it.hasLocalMedia() }.keys

/**
 * A track adds at most one to each key's count, because musicFacetKeys returns a set. Example:
 * genres [rock], [Rock, pop], [pop] give rock=2 and pop=2, and the tie on count is broken by
 * label, so the result is Pop then Rock.
 */
fun buildMusicFacetOptions(
    tracks: List<MusicTrack>,
    kind: MusicFacetKind,
    minimumCount: Int = 1
): List<MusicFacetOption> {
    return tracks
        .asSequence()
        .flatMap { musicFacetKeys(it, kind).asSequence() }
        .groupingBy { it }
        .eachCount()
        .asSequence()
        .filter { it.value >= minimumCount }
        .map { (key, count) -> MusicFacetOption(key = key, label = musicFacetLabel(key), count = count) }
        .sortedWith(compareByDescending<MusicFacetOption> { it.count }.thenBy { it.label })
        .toList()
}

fun filterTracksByMusicFacets(
    tracks: List<MusicTrack>,
    selectedGenres: Set<String>,
    selectedMoods: Set<String>,
    selectedTags: Set<String> = emptySet()
): List<MusicTrack> {
    // With nothing selected, the input list itself is returned.
    if (selectedGenres.isEmpty() && selectedMoods.isEmpty() && selectedTags.isEmpty()) return tracks
    // Selections are normalized like the keys, so a selected "Reggaetón" matches the key
    // "reggaeton".
    val normalizedGenres = selectedGenres.mapTo(linkedSetOf()) { normalizeForSearch(it) }
    val normalizedMoods = selectedMoods.mapTo(linkedSetOf()) { normalizeForSearch(it) }
    val normalizedTags = selectedTags.mapTo(linkedSetOf()) { normalizeForSearch(it) }
    // A track needs any one selected value within a kind, and must satisfy every kind that has a
    // selection. Genre and mood look only at their own lists, while tags cover all four lists.
    return tracks.filter { track ->
        (normalizedGenres.isEmpty() || musicFacetKeys(track, MusicFacetKind.GENRE).any { it in normalizedGenres }) &&
            (normalizedMoods.isEmpty() || musicFacetKeys(track, MusicFacetKind.MOOD).any { it in normalizedMoods }) &&
            (normalizedTags.isEmpty() || musicFacetKeys(track, MusicFacetKind.TAG).any { it in normalizedTags })
    }
}

fun filterTracksByMetadataQuery(tracks: List<MusicTrack>, query: String): List<MusicTrack> {
    val normalizedQuery = normalizeForSearch(query)
    if (normalizedQuery.isBlank()) return tracks
    // Example: "quiero algo romantico" leaves only [romantico]. One-letter words are already gone
    // unless three or more run together.
    val queryTokens = searchTokens(normalizedQuery)
        .filter { it !in MetadataQueryStopWords }
        .distinct()
    // A query made only of stop words keeps every track.
    if (queryTokens.isEmpty()) return tracks
    val catalogTags = tracks.asSequence()
        .flatMap { musicFacetKeys(it, MusicFacetKind.TAG).asSequence() }
        .toSet()
    // Tokens that match no tag anywhere in the catalog are ignored, so stray words do not empty
    // the result.
    val recognizedTokens = queryTokens.filter { token ->
        catalogTags.any { metadataTagMatchesQuery(it, token) }
    }
    // If no token is recognized the result is empty, unlike the blank-query case.
    if (recognizedTokens.isEmpty()) return emptyList()
    // A track passes if one tag matches the whole normalized query (stop words included), or if
    // each recognized token matches some tag.
    return tracks.filter { track ->
        val tags = musicFacetKeys(track, MusicFacetKind.TAG)
        tags.any { metadataTagMatchesQuery(it, normalizedQuery) } ||
            recognizedTokens.all { token -> tags.any { metadataTagMatchesQuery(it, token) } }
    }
}

/**
 * Known keys get fixed display labels with accents restored. Any other key is title-cased word by
 * word, e.g. "lo fi" becomes "Lo Fi", with accents still stripped.
 */
fun musicFacetLabel(key: String): String {
    val normalized = normalizeForSearch(key)
    return when (normalized) {
        "latin" -> "Latina"
        "reggaeton" -> "Reggaetón"
        "electronic" -> "Electrónica"
        "hip hop" -> "Hip-hop"
        "ambient" -> "Ambient"
        "nostalgico" -> "Nostálgico"
        "romantico" -> "Romántico"
        "melancolico" -> "Melancólico"
        "agresivo" -> "Agresivo"
        "fiestero" -> "Fiestero"
        else -> normalized
            .split(' ')
            .filter(String::isNotBlank)
            .joinToString(" ") { token ->
                token.replaceFirstChar { char -> char.titlecase() }
            }
    }
}

fun musicFacetKeys(track: MusicTrack, kind: MusicFacetKind): Set<String> {
    val values = when (kind) {
        MusicFacetKind.GENRE -> track.genres
        MusicFacetKind.MOOD -> track.moods
        // TAG merges all four lists, so a genre or mood is also a tag key.
        MusicFacetKind.TAG -> track.aiTags + track.genres + track.moods + track.contexts
    }
    // Normalizing before building the set merges variants such as "Rock" and " rock ", and values
    // that normalize to blank are dropped.
    return values
        .map { normalizeForSearch(it) }
        .filter(String::isNotBlank)
        .toSet()
}

fun filterTracks(
    baseTracks: List<MusicTrack>,
    query: String,
    onlyFavorites: Boolean,
    onlyDownloaded: Boolean,
    downloadedIds: Set<String>
): List<MusicTrack> {
    // With no query and neither flag set, the input list is returned unfiltered.
    if (query.isBlank() && !onlyFavorites && !onlyDownloaded) return baseTracks
    val trimmedQuery = query.trim()
    val normalizedQuery = normalizeForSearch(trimmedQuery)
    val compactQuery = normalizedQuery.replace(" ", "")
    return baseTracks.filter { track ->
        if (onlyFavorites && !track.favorite) return@filter false
        if (onlyDownloaded && track.id !in downloadedIds) return@filter false
        // Reached when the raw query is only punctuation, e.g. "!!!". Once the flags pass, such a
        // query keeps the track.
        if (normalizedQuery.isBlank()) return@filter true

        // A raw case-insensitive substring check runs first and needs no normalization or cache
        // work.
        if (
            listOf(track.title, track.name, track.artist, track.album, track.folder, track.path).any {
                it.contains(trimmedQuery, ignoreCase = true)
            }
        ) return@filter true

        val cached = cachedTrackSearch(track)
        // The compact form lets "hiphop" match "hip hop" and the reverse.
        val matchesNormalized = cached.normalizedFields.indices.any { index ->
            cached.normalizedFields[index].contains(normalizedQuery) ||
                (compactQuery.isNotBlank() && cached.compactFields[index].contains(compactQuery))
        }
        // The costly fuzzy check runs only after every exact-style test has failed.
        matchesNormalized || fuzzyTrackMatch(normalizedQuery, compactQuery, cached)
    }
}

fun rankTracksBySearchRelevance(tracks: List<MusicTrack>, query: String): List<MusicTrack> {
    val normalizedQuery = normalizeForSearch(query.trim())
    // The index in the triple keeps equal scores in input order. Tracks that score zero are kept
    // and sorted to the end.
    if (normalizedQuery.isBlank() || tracks.size < 2) return tracks
    return tracks
        .mapIndexed { index, track -> Triple(index, track, trackSearchScore(track, normalizedQuery)) }
        .sortedWith(compareByDescending<Triple<Int, MusicTrack, Int>> { it.third }.thenBy { it.first })
        .map { it.second }
}

private fun cachedTrackSearch(track: MusicTrack): CachedTrackSearch {
    val fields = listOf(track.title, track.name, track.artist, track.album, track.folder, track.path)
    val signature = fields.joinToString("\u0000")
    // The map is cleared before the new entry is inserted, so it can hold 4097 entries at most.
    if (trackSearchCache.size > 4096) trackSearchCache.clear()
    return trackSearchCache.getOrPut(signature) {
        val normalizedFields = fields.map { normalizeForSearch(it) }
        CachedTrackSearch(
            normalizedFields = normalizedFields,
            compactFields = normalizedFields.map { it.replace(" ", "") },
            fieldTokens = normalizedFields.map(::searchTokens),
            tokens = normalizedFields.flatMap(::searchTokens).distinct()
        )
    }
}

private fun trackSearchScore(track: MusicTrack, normalizedQuery: String): Int {
    val cached = cachedTrackSearch(track)
    val compactQuery = normalizedQuery.replace(" ", "")
    val tokens = searchTokens(normalizedQuery)
    val tokenSet = tokens.toSet()
    // Weights follow field position: title, name, artist, album, folder, path.
    val fieldWeights = intArrayOf(80, 55, 70, 25, 10, 5)

    var exactLikeScore = 0
    for (index in cached.normalizedFields.indices) {
        val field = cached.normalizedFields[index]
        if (field.isBlank()) continue
        val weight = fieldWeights.getOrElse(index) { 0 }
        val fieldTokenSet = cached.fieldTokens[index].toSet()
        // The first tier that holds decides each field's score, and the best field wins. Example:
        // query "hello" against title "hello world" fails the equal-set tier, so startsWith gives
        // 1750+80=1830.
        val score = when {
            tokenSet.isNotEmpty() && fieldTokenSet == tokenSet -> 2200 + weight
            field == normalizedQuery -> 2000 + weight
            tokenSet.size > 1 && fieldTokenSet.containsAll(tokenSet) -> 1850 + weight
            field.startsWith(normalizedQuery) -> 1750 + weight
            field.contains(normalizedQuery) -> 1550 + weight
            compactQuery.length >= 3 && cached.compactFields[index].contains(compactQuery) -> 1400 + weight
            else -> 0
        }
        exactLikeScore = maxOf(exactLikeScore, score)
    }
    // Only when the query yields no tokens, e.g. the single letter "a".
    if (tokens.isEmpty()) return exactLikeScore

    var fuzzyScore = 0
    // Each token adds its best fuzzy score plus its field weight. In the example, "hello" equals a
    // title token for 100+80, so the total is 1830+180=2010. If any token matches nothing, no
    // fuzzy score is added.
    for (queryToken in tokens) {
        var bestTokenScore = 0
        for (fieldIndex in cached.fieldTokens.indices) {
            val weight = fieldWeights.getOrElse(fieldIndex) { 0 }
            for (fieldToken in cached.fieldTokens[fieldIndex]) {
                val base = fuzzyTokenScore(queryToken, fieldToken)
                if (base > 0) bestTokenScore = maxOf(bestTokenScore, base + weight)
            }
        }
        if (bestTokenScore == 0) return exactLikeScore
        fuzzyScore += bestTokenScore
    }
    return exactLikeScore + fuzzyScore
}

private fun fuzzyTrackMatch(
    normalizedQuery: String,
    compactQuery: String,
    cached: CachedTrackSearch
): Boolean {
    // Compact queries shorter than 4 or longer than 48 characters are never fuzzy-matched.
    if (compactQuery.length < 4 || compactQuery.length >= 49) return false
    val queryTokens = searchTokens(normalizedQuery)
    // Each token of a multi-word query must fuzzy-match a token in any field. Single-word queries
    // go straight to comparing against whole compact fields.
    val matchesByTokens = queryTokens.size > 1 && queryTokens.all { queryToken ->
        cached.tokens.any { fieldToken -> fuzzyTokenMatch(queryToken, fieldToken) }
    }
    if (matchesByTokens) return true
    return cached.compactFields.any { compactField -> fuzzyTokenMatch(compactQuery, compactField) }
}

private fun fuzzyTokenMatch(query: String, candidate: String): Boolean = fuzzyTokenScore(query, candidate) > 0

/**
 * Scores are 100 for equal, 92 for a prefix, 72 for a two-letter ordered subsequence, 84 for
 * containment and 76 for a near match within an edit budget. The tiers are tried in that order.
 */
private fun fuzzyTokenScore(query: String, candidate: String): Int {
    if (query == candidate) return 100
    if (query.length >= 2 && candidate.startsWith(query)) return 92
    // Example: "rk" matches "rock", but not a candidate longer than 8 characters.
    if (query.length == 2 && candidate.length <= 8 && isOrderedSubsequence(query, candidate)) return 72
    if (query.length < 4 || candidate.length < 4) return 0
    if (candidate.contains(query)) return 84

    // Example: "beatls" gets one edit, so windows of length 5 to 7 (capped at the candidate
    // length) are each tested against it.
    val maxEdits = if (query.length >= 10) 2 else 1
    val minWindow = (query.length - maxEdits).coerceAtLeast(4)
    val maxWindow = (query.length + maxEdits).coerceAtMost(candidate.length)
    // This happens when the candidate is shorter than every window. The whole strings are compared
    // instead, so the length check inside usually rejects them.
    if (minWindow > maxWindow) return if (damerauLevenshteinWithin(query, candidate, maxEdits)) 76 else 0
    // Compare the query against every substring of the candidate with a similar length.
    for (windowSize in minWindow..maxWindow) {
        for (start in 0..candidate.length - windowSize) {
            val slice = candidate.substring(start, start + windowSize)
            if (damerauLevenshteinWithin(query, slice, maxEdits)) return 76
        }
    }
    return 0
}

private fun isOrderedSubsequence(query: String, candidate: String): Boolean {
    var queryIndex = 0
    for (char in candidate) {
        // Greedy matching: each query character must appear later in the candidate than the
        // previous one.
        if (queryIndex < query.length && query[queryIndex] == char) queryIndex++
    }
    return queryIndex == query.length
}

private val MetadataQueryStopWords = setOf(
    "algo", "cancion", "canciones", "con", "de", "del", "el", "escuchar", "la", "las",
    "los", "musica", "o", "para", "poner", "por", "que", "quiero", "rollo", "sonar",
    "suena", "tipo", "un", "una", "unos", "unas", "y"
)

private fun metadataTagMatchesQuery(tagKey: String, normalizedQuery: String): Boolean {
    if (tagKey == normalizedQuery || tagKey.contains(normalizedQuery)) return true
    val compactTag = tagKey.replace(" ", "")
    val compactQuery = normalizedQuery.replace(" ", "")
    // Dropping spaces lets the query "rockand" match the tag "rock and roll".
    if (compactQuery.isNotBlank() && compactTag.contains(compactQuery)) return true

    val queryTokens = searchTokens(normalizedQuery)
    val tagTokens = searchTokens(tagKey)
    // Otherwise each query token must fuzzy-match a token of this one tag.
    return queryTokens.isNotEmpty() && queryTokens.all { queryToken ->
        tagTokens.any { tagToken -> fuzzyTokenMatch(queryToken, tagToken) }
    }
}

private fun searchTokens(value: String): List<String> {
    // Example: "a c d c" has no words of two or more letters, but its run of four single letters
    // adds the token "acdc".
    val words = value.split(' ').filter(String::isNotBlank)
    if (words.isEmpty()) return emptyList()
    val tokens = words.filter { it.length >= 2 }.toMutableList()
    // Runs of three or more single-letter words are also joined into one token.
    var spokenIndex = 0
    while (spokenIndex < words.size) {
        if (words[spokenIndex].length != 1) {
            spokenIndex++
            continue
        }
        val start = spokenIndex
        while (spokenIndex < words.size && words[spokenIndex].length == 1) spokenIndex++
        if (spokenIndex - start >= 3) {
            tokens += words.subList(start, spokenIndex).joinToString("")
        }
    }
    return tokens.distinct()
}

private fun damerauLevenshteinWithin(left: String, right: String, maxDistance: Int): Boolean {
    // If the lengths alone differ by more than the budget, no alignment can succeed.
    if (abs(left.length - right.length) > maxDistance) return false

    // Row i and column j hold the edit distance between the first i characters of left and the
    // first j characters of right.
    val dp = Array(left.length + 1) { IntArray(right.length + 1) }
    for (i in 0..left.length) dp[i][0] = i
    for (j in 0..right.length) dp[0][j] = j

    for (i in 1..left.length) {
        var rowMinimum = Int.MAX_VALUE
        for (j in 1..right.length) {
            val substitutionCost = if (left[i - 1] == right[j - 1]) 0 else 1
            val value = minOf(
                dp[i - 1][j] + 1,
                dp[i][j - 1] + 1,
                dp[i - 1][j - 1] + substitutionCost
            ).let { candidate ->
                if (i > 1 && j > 1 && left[i - 1] == right[j - 2] && left[i - 2] == right[j - 1]) {
                    minOf(candidate, dp[i - 2][j - 2] + 1)
                } else {
                    candidate
                }
            }
            dp[i][j] = value
            rowMinimum = minOf(rowMinimum, value)
        }
        if (rowMinimum > maxDistance && i > right.length + maxDistance) return false
    }
    return dp[left.length][right.length] <= maxDistance
}

// Strips accents, lowercases, and turns each run of other characters into a single space.
private fun normalizeForSearch(value: String): String {
    if (value.isBlank()) return ""
    val normalized = Normalizer.normalize(value, Normalizer.Form.NFD)
    val out = StringBuilder(normalized.length)
    var lastWasSpace = false
    for (char in normalized) {
        // NFD splits "é" into "e" plus a combining mark, and skipping the mark leaves "e".
        if (Character.getType(char) == Character.NON_SPACING_MARK.toInt()) continue
        when {
            char.isLetterOrDigit() -> {
                if (lastWasSpace && out.isNotEmpty()) out.append(' ')
                out.append(char.lowercaseChar())
                lastWasSpace = false
            }
            // A separator only marks a pending space, and that space is written before the next
            // letter or digit. So "  Hip-Hop!" becomes "hip hop", with no leading or trailing
            // space.
            out.isNotEmpty() -> lastWasSpace = true
        }
    }
    return out.toString().trim()
}
