// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.formatter.ValueFormatter as the
// obfuscated package names it (d.j.a.a.i.ValueFormatter).
package d.j.a.a.i

typealias ValueFormatter = com.github.mikephil.charting.formatter.ValueFormatter
