package com.caltetix.biobridge.fan.events

import fan.zhang.system.event.BaseEvent

/** Posted when a follow was added: the follow list reloads. */
class AddFollowEvent : BaseEvent()
