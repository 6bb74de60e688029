package uts.sdk.modules.utsUdp

import io.dcloud.uts.UTSCallback

/**
 * The send option as a JavaScript page hands it to UDPClientByJs.sendByJs, its callbacks as
 * UTSCallback; an option or callback left out is null.
 */
class UDPClientSendOptionJSONObject(
    var host: String,
    var port: Number,
    var msg: String,
    var enableRecive: Boolean? = null,
    var receiveTimeout: Number? = null,
    var receiveByteSize: Number? = null,
    var onceReceive: UTSCallback? = null,
    var onceReceiveTimeout: UTSCallback? = null,
    var onError: UTSCallback? = null,
    var onCompleted: UTSCallback? = null
)
