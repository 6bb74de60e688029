package uts.sdk.modules.utsUdp

import io.dcloud.uts.toString_number_nullable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * port and byteSize are fixed at construction; byteSize sets the one receive buffer reused for
 * every datagram.
 */
open class UDPServer(port: Int, byteSize: Number = 1024) {

    private var port = 0;

    private var byteSize: Int;

    private var isListener = false;

    private var socket: DatagramSocket? = null

    init {
        this.port = port
        this.byteSize = byteSize.toInt()
    }

    fun listener(
        receive: (res: UDPData) -> Unit,
        error: ((errMsg: String) -> Unit)?
    ) {
        // A second call while a socket exists or listening is on does nothing.
        if (this.socket == null && !this.isListener) {
            UDPThread(Runnable {
                // Created unbound so that bind errors land in the catch below and reach the error
                // callback.
                val socket = DatagramSocket(null)
                this.socket = socket
                try {
                    socket.bind(InetSocketAddress(this.port))
                    // 定义接收实体
                    val receiveMsg = ByteArray(this.byteSize)
                    val receivePacket = DatagramPacket(
                        receiveMsg,
                        this.byteSize
                    )
                    this.isListener = true
                    while (true) {
                        // 等待接收消息，已停止时退出循环
                        val currentSocket = this.socket ?: break
                        // After stop and a new listener, the socket belongs to the new thread.
                        if (currentSocket !== socket) break
                        // Blocks until a datagram arrives; stop() closing the socket makes this
                        // throw, which ends the loop.
                        currentSocket.receive(receivePacket)
                        // 读取接收到的消息
                        val data = String(receiveMsg, 0, receivePacket.length)
                        val udpData = UDPData(
                            receivePacket.address,
                            receivePacket.address.hostName,
                            receivePacket.port,
                            data.length,
                            data
                        )
                        // 回调接收到的报文
                        receive(udpData)
                    }
                } catch (e: Throwable) {
                    // A throw after stop() closed the socket is the normal shutdown, so it is not
                    // reported as an error.
                    if (!socket.isClosed) {
                        error?.invoke(e.message.toString_number_nullable())
                    }
                    // Resets state so listener can be called again, unless stop already did and a
                    // new listener now holds the socket.
                    if (this.socket === socket) this.stop()
                }
            }).start()
        }
    }

    /**
     * Sends from the listening socket, so replies carry the bound port; before listening starts,
     * or after stop, or when the host does not resolve or the send fails, the message is silently
     * dropped.
     */
    public fun send(msg: String, host: String, port: Int) {
        UDPThread(Runnable {
            try {
                val sendMsg = msg.toByteArray()
                val ipAddress = InetAddress.getByName(host)
                this.socket?.send(
                    DatagramPacket(
                        sendMsg,
                        sendMsg.size,
                        ipAddress,
                        port
                    )
                )
            } catch (e: Throwable) {
                // send has no error callback: a failed reply is dropped like one with no socket.
            }
        }).start()
    }

    public fun stop() {
        // Closing the socket wakes the blocked receive in the listener thread.
        this.isListener = false
        this.socket?.close()
        this.socket = null
    }

}
