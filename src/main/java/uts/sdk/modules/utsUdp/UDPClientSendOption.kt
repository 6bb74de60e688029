package uts.sdk.modules.utsUdp

/**
 * What UDPClient.send reads: target and message, the optional receive step, and the callbacks; an
 * option or callback left out is null.
 */
class UDPClientSendOption(
    var host: String,
    var port: Number,
    var msg: String,
    var enableRecive: Boolean? = null,
    var receiveTimeout: Number? = null,
    var receiveByteSize: Number? = null,
    var onceReceive: ((res: UDPData) -> Unit)? = null,
    var onceReceiveTimeout: (() -> Unit)? = null,
    var onError: ((errMsg: String) -> Unit)? = null,
    var onCompleted: (() -> Unit)? = null
)
