package com.caltetix.biobridge

/**
 * Reply of the server's "echo": a round trip slower than [millisecond] shows [tips] as a bad-network
 * toast.
 */
data class PingData(val millisecond: Long, val tips: String)
