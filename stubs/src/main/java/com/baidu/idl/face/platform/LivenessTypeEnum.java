// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform, a licence-checked vendor SDK that
// no registry serves): the liveness actions the app can ask for.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    /** Blink. */
    Eye
}
