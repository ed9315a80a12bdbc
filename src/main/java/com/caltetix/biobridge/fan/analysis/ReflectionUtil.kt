/*
 * Calls a method by name through Java reflection and turns every failure into a printed stack
 * trace and null.
 */
package com.caltetix.biobridge.fan.analysis

object ReflectionUtil {

    /**
     * Calls [method] of [className] with [paramTypes] on [target], for the hidden telephony calls;
     * returns null when the class or method is missing or the call fails.
     */
    fun invokeMethod(target: Any, className: String, method: String, paramTypes: Array<Class<*>>, vararg args: Any?): Any? {
        return try {
            // getDeclaredMethod sees only methods declared on that exact class, not inherited
            // ones.
            val m = Class.forName(className).getDeclaredMethod(method, *paramTypes)
            m.isAccessible = true
            m.invoke(target, *args)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
