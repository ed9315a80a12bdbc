// Stand-in for the maker's private utility library fan.zhang (not published): UtilSDK, the
// library's set-up call.
package fan.zhang.utils

import android.content.Context

object UtilSDK {
    /** The application context handed to [init], if any. */
    @JvmStatic
    var context: Context? = null
        private set

    /** Whether debug-level logs ([logd]) are written; info and warning logs always are. */
    @JvmStatic
    var debug: Boolean = false
        private set

    @JvmStatic
    fun init(context: Context?, debug: Boolean) {
        this.context = context?.applicationContext
        this.debug = debug
    }
}
