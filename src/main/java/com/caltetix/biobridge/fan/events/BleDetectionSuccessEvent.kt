package com.caltetix.biobridge.fan.events

import fan.zhang.system.event.BaseEvent

/** Posted when a band detection was sent to the server: the partner list goes on to the result. */
class BleDetectionSuccessEvent : BaseEvent()
