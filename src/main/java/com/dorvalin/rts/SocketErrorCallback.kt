/*
 * Declares a one-method callback that hands implementers an error described only as a String.
 */
package com.dorvalin.rts

interface SocketErrorCallback {
    fun onError(error: String)
}
