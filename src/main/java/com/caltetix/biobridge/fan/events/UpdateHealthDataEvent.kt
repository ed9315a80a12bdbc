package com.caltetix.biobridge.fan.events

import fan.zhang.system.event.BaseEvent

/** Posted when a new detection result is stored: the main screen shows it. */
class UpdateHealthDataEvent : BaseEvent()
