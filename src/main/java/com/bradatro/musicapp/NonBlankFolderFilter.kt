/*
 * Keeps only folder paths with some non-whitespace character, dropping empty or blank ones.
 */
package com.bradatro.musicapp

internal object NonBlankFolderFilter : (String) -> Boolean {

    override fun invoke(folder: String): Boolean = folder.isNotBlank()
}
