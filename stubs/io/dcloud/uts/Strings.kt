// Stand-in for the host app's UTS runtime, which no registry serves: only what this module calls.
package io.dcloud.uts

/**
 * The text of a nullable value, such as an exception's message.
 */
fun Any?.toString_number_nullable(): String = this.toString()
