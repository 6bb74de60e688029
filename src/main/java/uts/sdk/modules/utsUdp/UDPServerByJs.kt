/*
 * Exposes UDPServer to JS callers, turning UTSCallback objects into Kotlin functions for listener
 * and passing send and stop straight through.
 */
package uts.sdk.modules.utsUdp

import io.dcloud.uts.UTSCallback

class UDPServerByJs(port: Int, byteSize: Number = 1024) : UDPServer(port, byteSize) {
    fun listenerByJs(
        receive: UTSCallback,
        error: UTSCallback?,
    ) {
        // fnJS is filled only when empty, so passing the same callback again reuses the stored
        // function.
        if (receive.fnJS == null) {
            receive.fnJS = fun(res: UDPData) {
                receive.invoke(res)
            }
        }
        val receiveFn = receive.fnJS as (data: UDPData) -> Unit
        var errorFn: ((errmsg: String) -> Unit)? = null
        // Without an error callback, listener receives null and listen errors go unreported.
        if (error != null) {
            if (error.fnJS == null) {
                error.fnJS = fun(errmsg: String) {
                    error.invoke(errmsg)
                }
            }
            errorFn = error.fnJS as (message: String) -> Unit
        }
        listener(receiveFn, errorFn)
    }

    fun sendByJs(msg: String, host: String, port: Int) {
        send(msg, host, port)
    }

    fun stopByJs() {
        stop()
    }
}
