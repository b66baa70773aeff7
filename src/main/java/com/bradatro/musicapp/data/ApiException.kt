/*
 * Exception that carries an integer code together with its message.
 */
package com.bradatro.musicapp.data

class ApiException(val code: Int, message: String) : Exception(message)
