package com.caltetix.biobridge.fan.events

import fan.zhang.system.event.BaseEvent

/** Posted when the bound band changed: the main screen shows the new band. */
class UpdateBLEInfoEvent : BaseEvent()
