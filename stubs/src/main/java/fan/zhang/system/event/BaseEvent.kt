// Stand-in for the maker's private library fan.zhang (not published): the base class of the
// events the app posts on EventBus.
package fan.zhang.system.event

open class BaseEvent
