/*
 * Does nothing when invoked; usable wherever a () -> Unit is required.
 */
package com.caltetix.biobridge.fan

object ConfirmCommitNoopAction :
    () -> Unit {

    override fun invoke() {
    }
}
