/*
 * Returns the drawable resource id that the bind-mode dialog plays as its waiting GIF.
 */
package com.geetest.sdk;

import com.caltetix.biobridge.R;

/**
 * The GIF that the bind-mode dialog plays while it waits.
 */
public class GifResolver {
    public int resolve() {
        return R.drawable.gt3gtlogo;
    }
}
