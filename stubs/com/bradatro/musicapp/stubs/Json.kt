package com.bradatro.musicapp.stubs

// Minimal JSON for the server stand-in (org.json only exists inside Robolectric's android-all):
// objects parse to LinkedHashMap, arrays to ArrayList, numbers to Long or Double.
object Json {
    fun parse(text: String): Any? = P(text).run { val v = value(); ws(); require(i == s.length) { "trailing_data" }; v }

    fun obj(text: String): Map<String, Any?> = runCatching { parse(text) as? Map<String, Any?> }.getOrNull() ?: emptyMap()

    fun write(v: Any?): String = StringBuilder().also { w(it, v) }.toString()

    private fun w(b: StringBuilder, v: Any?) {
        when (v) {
            null -> b.append("null")
            is String -> { b.append('"'); v.forEach { c ->
                when {
                    c == '"' || c == '\\' -> b.append('\\').append(c)
                    c == '\n' -> b.append("\\n")
                    c < ' ' -> b.append("\\u%04x".format(c.code))
                    else -> b.append(c)
                } }; b.append('"') }
            is Number, is Boolean -> b.append(v.toString())
            is Map<*, *> -> { b.append('{'); v.entries.forEachIndexed { n, (k, x) -> if (n > 0) b.append(','); w(b, k.toString()); b.append(':'); w(b, x) }; b.append('}') }
            is Iterable<*> -> { b.append('['); v.forEachIndexed { n, x -> if (n > 0) b.append(','); w(b, x) }; b.append(']') }
            else -> w(b, v.toString())
        }
    }

    private class P(val s: String) {
        var i = 0
        fun ws() { while (i < s.length && s[i].isWhitespace()) i++ }
        fun value(): Any? {
            ws()
            require(i < s.length) { "unexpected_end" }
            // Unlike standard JSON parsers, this one takes true, false and null from their first
            // letter without reading the rest, lets numbers start with +, and turns an unknown
            // escape into the escaped character.
            return when (val c = s[i]) {
                '{' -> { i++; val m = LinkedHashMap<String, Any?>(); ws()
                    if (s[i] == '}') { i++; return m }
                    while (true) { ws(); val k = str(); ws(); require(s[i++] == ':'); m[k] = value(); ws(); if (s[i++] == '}') return m } ; @Suppress("UNREACHABLE_CODE") m }
                '[' -> { i++; val l = ArrayList<Any?>(); ws()
                    if (s[i] == ']') { i++; return l }
                    while (true) { l.add(value()); ws(); if (s[i++] == ']') return l } ; @Suppress("UNREACHABLE_CODE") l }
                '"' -> str()
                't' -> { i += 4; true }
                'f' -> { i += 5; false }
                'n' -> { i += 4; null }
                else -> { val st = i; while (i < s.length && (s[i] in "+-.eE" || s[i].isDigit())) i++
                    require(i > st) { "bad_char $c" }
                    val t = s.substring(st, i); t.toLongOrNull() ?: t.toDouble() }
            }
        }
        fun str(): String {
            require(s[i++] == '"') { "string_expected" }
            val b = StringBuilder()
            while (true) {
                val c = s[i++]
                when (c) {
                    '"' -> return b.toString()
                    '\\' -> when (val e = s[i++]) {
                        'n' -> b.append('\n'); 't' -> b.append('\t'); 'r' -> b.append('\r'); 'b' -> b.append('\b'); 'f' -> b.append('\u000c')
                        'u' -> { b.append(s.substring(i, i + 4).toInt(16).toChar()); i += 4 }
                        else -> b.append(e)
                    }
                    else -> b.append(c)
                }
            }
        }
    }
}
