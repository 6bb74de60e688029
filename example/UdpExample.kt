// Plays the host app's part: what one of its JavaScript pages does with the module's ByJs classes.
import io.dcloud.uts.UTSCallback
import uts.sdk.modules.utsUdp.UDPClientByJs
import uts.sdk.modules.utsUdp.UDPClientSendOptionJSONObject
import uts.sdk.modules.utsUdp.UDPData
import uts.sdk.modules.utsUdp.UDPServerByJs

/**
 * Formats a datagram for printing as its text, its size field and the sender's host and port.
 */
fun describe(data: UDPData) = "${data.msg} (size ${data.size}) from ${data.host}:${data.port}"

fun main(args: Array<String>) {
    // getOrNull sends a missing first argument to the usage line instead of throwing.
    when (args.getOrNull(0)) {
        "listen" -> {
            val port = args[1].toInt()
            // An optional third argument, BYTESIZE in the usage line, goes to the two-argument
            // constructor.
            val server = if (args.size > 2) UDPServerByJs(port, args[2].toInt()) else UDPServerByJs(port)
            // Echoes each datagram's text back to its sender's host and port, so a "send" run with
            // a timeout gets a reply.
            server.listenerByJs(UTSCallback { res ->
                val data = res[0] as UDPData
                println("received ${describe(data)}")
                server.sendByJs(data.msg, data.host, data.port)
            }, UTSCallback { res -> println("error: ${res[0]}") })
            println("listening on port $port; enter a line or end the input to stop")
            // Blocks until a line is entered or input ends, keeping the program alive while the
            // callbacks print.
            readLine()
            server.stopByJs()
            println("stopped")
        }
        "send" -> {
            // The optional fifth argument sets the receive timeout, and its presence alone turns
            // on receiving.
            val timeout = args.getOrNull(4)?.toInt()
            UDPClientByJs.sendByJs(UDPClientSendOptionJSONObject(
                host = args[1],
                port = args[2].toInt(),
                msg = args[3],
                enableRecive = timeout != null,
                receiveTimeout = timeout,
                onceReceive = UTSCallback { res -> println("reply ${describe(res[0] as UDPData)}") },
                onceReceiveTimeout = UTSCallback { println("no reply within $timeout ms") },
                onError = UTSCallback { res -> println("error: ${res[0]}") },
                onCompleted = UTSCallback { println("send completed") }
            ))
        }
        else -> println("usage: listen PORT [BYTESIZE] | send HOST PORT MSG [RECEIVE_TIMEOUT_MS]")
    }
}
