/*
 * Holds one received datagram: sender address, host name and port, the decoded text's length and
 * the text, all set at construction.
 */
package uts.sdk.modules.utsUdp

import java.net.InetAddress
import kotlin.properties.Delegates

class UDPData(
    address: InetAddress,
    host: String,
    port: Int,
    size: Int,
    msg: String
) {
    lateinit var address: InetAddress
    lateinit var host: String
    var port by Delegates.notNull<Int>()
    var size by Delegates.notNull<Int>()
    lateinit var msg: String

    init {
        this.address = address
        this.host = host
        this.port = port
        this.size = size
        this.msg = msg
    }
}
