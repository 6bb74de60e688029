/*
 * Turns a JS-facing option object into a UDPClientSendOption and hands it to UDPClient.send,
 * copying host, port, message and receive settings unchanged.
 */
package uts.sdk.modules.utsUdp

open class UDPClientByJs : UDPClient() {
    companion object {
        fun sendByJs(option: UDPClientSendOptionJSONObject) {
            // Each callback is wrapped in a lambda that reads the JS option's handler when it
            // fires and does nothing if that handler is null. So send always gets non-null
            // callbacks.
            send(UDPClientSendOption(
                host = option.host,
                port = option.port,
                msg = option.msg,
                enableRecive = option.enableRecive,
                receiveTimeout = option.receiveTimeout,
                receiveByteSize = option.receiveByteSize,
                onceReceive = { res ->
                    if (option.onceReceive != null) {
                        option.onceReceive?.invoke(res)
                    }
                },
                onceReceiveTimeout = {
                    if (option.onceReceiveTimeout != null) {
                        option.onceReceiveTimeout?.invoke()
                    }
                },
                onError = { errMsg ->
                    if (option.onError != null) {
                        option.onError?.invoke(errMsg)
                    }
                },
                onCompleted = {
                    if (option.onCompleted != null) {
                        option.onCompleted?.invoke()
                    }
                }
            ))
        }
    }
}
