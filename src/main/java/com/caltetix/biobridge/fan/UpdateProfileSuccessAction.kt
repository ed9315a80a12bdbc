/*
 * Closes the details screen after a profile update, setting RESULT_OK first unless mFromBindPage
 * is true.
 */
package com.caltetix.biobridge.fan

import android.app.Activity

class UpdateProfileSuccessAction(private val outer: UpdateProfileConsumer) : () -> Unit {

    override fun invoke() {
        outer.activity.apply {
            if (!mFromBindPage) {
                setResult(Activity.RESULT_OK)
            }
            finish()
        }
    }
}
