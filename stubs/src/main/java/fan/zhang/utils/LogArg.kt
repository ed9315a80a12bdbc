// Stand-in for the maker's private utility library fan.zhang (not published): logd in its
// one-argument form (same work as the extension Any?.logd(), in its own file facade because
// both compile to logd(Object)).
@file:JvmName("LogArgKt")

package fan.zhang.utils

fun logd(value: Any?) = value.logd()
