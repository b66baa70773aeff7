package com.bradatro.musicapp


// Items in the mix list share no particular content type
internal object DjAiNoContentType : Function1<Any?, Any?> {
    /**
     * Every item, null included, maps to null.
     */
    override fun invoke(it: Any?): Any? {
        return null
    }

}
