/*
 * Process-wide slot that stays null until a screen class is stored in it.
 */
package com.caltetix.biobridge

/** Remembers which screen opened the face liveness check, so that screen takes its result. */
object LivenessStatus {
    var fromPage: Class<*>? = null
}
