/*
 * Tests the module over real loopback sockets. Every callback pushes a string into one shared
 * blocking queue, and each test compares the events it drains, in order, with the expected list.
 * record fills in all four client callbacks and collects events until "completed" or a silence.
 * settle pauses so that a listener has bound, or a stopped one has ended, before the next step.
 */
package uts.sdk.modules.utsUdp

import io.dcloud.uts.UTSCallback
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class UDPTest {
    private val events = LinkedBlockingQueue<String>()

    /**
     * Returns null after 5 s without an event, so a missing event shows up as null in a compared
     * list instead of hanging the test.
     */
    private fun next(): String? = events.poll(5, TimeUnit.SECONDS)

    /**
     * Port 0 lets the system pick a free port; the socket closes on return, so the port is only
     * likely to still be free when the test binds it.
     */
    private fun freePort() = DatagramSocket(0).use { it.localPort }

    // The listener binds on its own thread, and an old one ends on its own after stop.
    private fun settle() = Thread.sleep(300)

    // Sends and returns what the callbacks reported, up to onCompleted or a 5 s silence.
    private fun record(option: UDPClientSendOption): List<String?> {
        option.onceReceive = { events.add("reply ${it.msg} ${it.size} ${it.port}") }
        option.onceReceiveTimeout = { events.add("timeout") }
        option.onError = { events.add("error $it") }
        option.onCompleted = { events.add("completed") }
        UDPClient.send(option)
        // At least one event is taken; the loop ends at "completed" or at a null from a silence,
        // so a run that never completes ends its list with null.
        val seen = mutableListOf(next())
        while (seen.last() != null && seen.last() != "completed") seen.add(next())
        return seen
    }

    @Test
    fun pageSendsToServerAndTakesItsReply() {
        val port = freePort()
        val server = UDPServerByJs(port)
        val receive = UTSCallback { args ->
            val data = args[0] as UDPData
            events.add("server ${data.msg}")
            server.sendByJs(data.msg, data.host, data.port)
        }
        val error = UTSCallback { args -> events.add("error ${args[0]}") }
        server.listenerByJs(receive, error)
        // The first listenerByJs call leaves a wrapper in fnJS; the assertSame after the second
        // call checks that registering the same callback again reuses that object.
        val wrapper = receive.fnJS
        settle()
        server.listenerByJs(receive, error)
        assertSame(wrapper, receive.fnJS)
        UDPClientByJs.sendByJs(UDPClientSendOptionJSONObject(
            host = "localhost", port = port, msg = "hello", enableRecive = true, receiveTimeout = 2000,
            onceReceive = UTSCallback { args -> events.add("reply ${(args[0] as UDPData).port}") },
            onCompleted = UTSCallback { events.add("completed") }
        ))
        // The server sees "hello" and echoes it, the client's reply reports the server's port, and
        // completion comes last.
        assertEquals(listOf("server hello", "reply $port", "completed"), listOf(next(), next(), next()))
        // A reply to a name that does not resolve is dropped, not thrown on the sending thread.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Any exception escaping on another thread would be queued here; the empty 2 s poll shows
        // none did, and the old handler is then put back.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> events.add("uncaught $e") }
        server.sendByJs("lost", "no.such.host.invalid", port)
        assertEquals(null, events.poll(2, TimeUnit.SECONDS))
        Thread.setDefaultUncaughtExceptionHandler(handler)
        server.stopByJs()
    }

    @Test
    fun sendWithoutReceiveAwaitsNothing() {
        DatagramSocket(0).use { peer ->
            peer.soTimeout = 5000
            // Without enableRecive only "completed" is expected; the peer then must actually
            // receive "ping" within its 5 s timeout.
            assertEquals(listOf("completed"), record(UDPClientSendOption("127.0.0.1", peer.localPort, "ping")))
            val packet = DatagramPacket(ByteArray(16), 16)
            peer.receive(packet)
            assertEquals("ping", String(packet.data, 0, packet.length))
        }
    }

    @Test
    fun noReplyAndFailureEachEndInCompleted() {
        DatagramSocket(0).use { silent ->
            val option = UDPClientSendOption("127.0.0.1", silent.localPort, "x", true, 200)
            assertEquals(listOf("timeout", "completed"), record(option))
        }
        // A name under ".invalid" never resolves, so the send fails before any port is used.
        val failed = record(UDPClientSendOption("no.such.host.invalid", 9, "x", true, 200))
        assertTrue(failed[0]!!.startsWith("error "), failed.toString())
        assertEquals("completed", failed[1])
    }

    @Test
    fun longDatagramsAreCutOnBothSides() {
        val port = freePort()
        val server = UDPServer(port, 4)
        server.listener({ events.add("server ${it.msg} ${it.size}"); server.send(it.msg, it.host, it.port) }, null)
        settle()
        val option = UDPClientSendOption("localhost", port, "abcdefgh", true, 2000, 3)
        // The server's limit of 4 cuts "abcdefgh" to "abcd" (size 4); the client's receiveByteSize
        // of 3 cuts the echo to "abc" (size 3).
        assertEquals(listOf("server abcd 4", "reply abc 3 $port", "completed"), record(option))
        server.stop()
    }

    @Test
    fun busyPortReportsErrorAndStoppedServerListensAgain() {
        val port = freePort()
        val server = UDPServer(port)
        server.listener({ events.add("first ${it.msg}") }, { events.add("first error $it") })
        settle()
        // A second server on the same port cannot bind and reports it through its error callback.
        UDPServer(port).listener({}, { events.add("bind error") })
        assertEquals("bind error", next())
        server.stop()
        settle()
        // The stopped instance listens again; only the new callback may see "hi", and the empty
        // queue shows that no error callback fired.
        server.listener({ events.add("again ${it.msg}") }, { events.add("again error $it") })
        settle()
        DatagramSocket().use { it.send(DatagramPacket("hi".toByteArray(), 2, InetAddress.getLoopbackAddress(), port)) }
        assertEquals("again hi", next())
        assertTrue(events.isEmpty(), events.toString())
        server.stop()
    }
}
