// Stand-in for the maker's private library fan.zhang (not published): a lifecycle observer that
// keeps its owner (an Activity) registered on the default EventBus from create to destroy; an owner
// with no @Subscribe method has nothing to hear and is left unregistered.
package fan.zhang.system.lifecycle

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException

class EventBusLifeCycle : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun register(owner: LifecycleOwner) {
        val bus = EventBus.getDefault()
        if (bus.isRegistered(owner)) return
        try {
            bus.register(owner)
        } catch (e: EventBusException) {
            // no subscriber methods
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun unregister(owner: LifecycleOwner) {
        val bus = EventBus.getDefault()
        if (bus.isRegistered(owner)) bus.unregister(owner)
        owner.lifecycle.removeObserver(this)
    }
}
