// Stand-in for the host app's UTS runtime, which no registry serves: only what this module calls.
package io.dcloud.uts

/**
 * A JavaScript function handed to the module: invoke calls it with the given arguments; fnJS is a
 * slot where the module keeps its own wrapper of it.
 */
class UTSCallback(private val fn: (args: Array<out Any?>) -> Unit) {
    var fnJS: Any? = null

    fun invoke(vararg args: Any?) {
        fn(args)
    }
}
