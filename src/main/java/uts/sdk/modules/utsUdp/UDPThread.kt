package uts.sdk.modules.utsUdp

/**
 * Runs one socket task on a thread of its own, so the caller returns at once.
 */
class UDPThread(runnable: Runnable) : Thread(runnable)
