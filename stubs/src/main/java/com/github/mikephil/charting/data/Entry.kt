// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.data.Entry: the real name of the
// obfuscated d.j.a.a.g.q_2, so an entry made under either name is the same object.
package com.github.mikephil.charting.data

typealias Entry = d.j.a.a.g.q_2
