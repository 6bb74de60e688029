/*
 * Sends one UDP datagram to a host and port and, when enableRecive is true, waits for a single
 * reply on the same socket. Results go back only through the option's callbacks. All work runs in
 * the Runnable passed to UDPThread and started, so send returns before any callback fires. Each
 * call opens its own socket, and closes it in finally before onCompleted runs.
 */
package uts.sdk.modules.utsUdp

import io.dcloud.uts.toString_number_nullable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException

open class UDPClient {

    companion object {
        fun send(option: UDPClientSendOption) {
            UDPThread(Runnable {
                val sendMsg = option.msg.toByteArray()
                val udpSocket = DatagramSocket()
                // Unset options fall back to a 5000 ms receive timeout, a 1024-byte buffer and no
                // receive.
                val receive_timeout = option.receiveTimeout ?: 5000
                val receive_byteSize = option.receiveByteSize ?: 1024
                val enableRecive = option.enableRecive ?: false
                try {
                    udpSocket.send(
                        DatagramPacket(
                            sendMsg,
                            sendMsg.size,
                            InetAddress.getByName(option.host),
                            option.port.toInt()
                        )
                    )
                    if (enableRecive) {
                        // 读取消息
                        val receiveMsg = ByteArray(receive_byteSize.toInt())
                        val receivePacket = DatagramPacket(
                            receiveMsg,
                            receive_byteSize.toInt()
                        )
                        // The timeout is set only just before receive, so it never limits the
                        // send; a value of 0 means receive waits without limit.
                        udpSocket.soTimeout = receive_timeout.toInt()
                        udpSocket.receive(receivePacket)

                        // 接收到的数据
                        val data = String(receiveMsg, 0, receivePacket.length)
                        val udpData = UDPData(
                            receivePacket.address,
                            receivePacket.address.hostName,
                            receivePacket.port,
                            data.length,
                            data
                        )
                        option.onceReceive?.invoke(udpData)
                    }
                } catch (e: Throwable) {
                    // A missed reply goes to onceReceiveTimeout rather than onError; any other
                    // failure, such as an unresolvable host, reaches onError.
                    if (e is SocketTimeoutException) {
                        option.onceReceiveTimeout?.invoke()
                    } else {
                        option.onError?.invoke(e.message.toString_number_nullable())
                    }
                } finally {
                    // 关闭资源
                    udpSocket.close()
                    // onCompleted runs last on the success, timeout and error paths alike.
                    option.onCompleted?.invoke()
                }
            }).start()
        }
    }

}
