package com.geetest.sdk.Bind;

import com.geetest.sdk.GT3GeetestListener;

/**
 * Callbacks of a bind-mode run (GT3GeetestUtilsBind): the same set as the button mode's.
 */
public abstract class GT3GeetestBindListener extends GT3GeetestListener {
}
