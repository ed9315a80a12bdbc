package com.caltetix.biobridge.fan.events

import fan.zhang.system.event.BaseEvent

/** Posted when a partner's face was registered: the partner list reloads. */
class PartnerListNotifyEvent : BaseEvent()
