/*
 * Density presets for the library view. Each one bundles a display label, layout dimensions in dp
 * and text sizes in sp. Entries run from densest to largest: minTileSizeDp rises from 48 to 180
 * and listRowHeightDp from 44 to 112, so the declaration order follows size.
 */
package com.bradatro.musicapp

enum class LibraryGridSize(
    val label: String,
    val minTileSizeDp: Float,
    val listRowHeightDp: Float,
    val listThumbnailSizeDp: Float,
    val gridSpacingDp: Float,
    val listContentPaddingDp: Float,
    val listContentSpacingDp: Float,
    val actionSizeDp: Float,
    val actionIconSizeDp: Float,
    val badgeSizeDp: Float,
    val badgeIconSizeDp: Float,
    val titleTextSizeSp: Float,
    val subtitleTextSizeSp: Float,
    val coverMetadataHeightDp: Float,
    val cardCornerRadiusDp: Float
) {
    /**
     * The smallest preset, and the only one with 3dp grid spacing and 2dp list spacing.
     */
    ULTRA(
        "Ultracompacto",
        48f,
        44f,
        26f,
        3f,
        4f,
        2f,
        28f,
        15f,
        14f,
        9f,
        9.5f,
        8.0f,
        22f,
        10f
    ),
    /**
     * Uses the same 28dp action size as ULTRA and VERY_COMPACT, but larger tiles, badges and text.
     */
    MAXIMUM(
        "Máxima densidad",
        60f,
        48f,
        28f,
        4f,
        4f,
        3f,
        28f,
        16f,
        16f,
        10f,
        10.5f,
        9.0f,
        28f,
        12f
    ),
    VERY_COMPACT(
        "Muy compacto",
        64f,
        56f,
        36f,
        6f,
        6f,
        4f,
        28f,
        17f,
        18f,
        11f,
        11.5f,
        10.0f,
        31f,
        14f
    ),
    /**
     * Its label is "Mini". It already uses the larger presets' 10dp grid spacing and 8dp list
     * padding, but keeps a 30dp action size and smaller text.
     */
    DENSE(
        "Mini",
        68f,
        64f,
        44f,
        10f,
        8f,
        6f,
        30f,
        18f,
        20f,
        12f,
        12.5f,
        10.5f,
        34f,
        16f
    ),
    /**
     * From here on, spacing, action, badge and text sizes stay fixed; only tile size, row height,
     * thumbnail size and cover metadata height keep growing.
     */
    COMPACT(
        "Compacto",
        96f,
        76f,
        60f,
        10f,
        8f,
        10f,
        36f,
        18f,
        22f,
        13f,
        14.0f,
        12.0f,
        39f,
        18f
    ),
    NORMAL(
        "Normal",
        118f,
        88f,
        72f,
        10f,
        8f,
        10f,
        36f,
        18f,
        22f,
        13f,
        14.0f,
        12.0f,
        42f,
        18f
    ),
    LARGE(
        "Grande",
        180f,
        112f,
        92f,
        10f,
        8f,
        10f,
        36f,
        18f,
        22f,
        13f,
        14.0f,
        12.0f,
        46f,
        18f
    )
}
