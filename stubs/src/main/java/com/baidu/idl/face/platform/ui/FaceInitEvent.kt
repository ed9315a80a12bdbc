// Stand-in for the Baidu face SDK's UI module (com.baidu.idl.face.platform.ui, as customised for
// the app; not served): the event a passed liveness check posts with the face image (Base64).
// The SDK's licence check refuses (see FaceSDKManager), so nothing posts it.
package com.baidu.idl.face.platform.ui

import fan.zhang.system.event.BaseEvent

class FaceInitEvent(val faceImgData: String) : BaseEvent()
