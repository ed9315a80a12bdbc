// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.interfaces.datasets.ILineDataSet under
// its obfuscated name d.j.a.a.k.b.f_2.
package d.j.a.a.k.b

typealias f_2 = com.github.mikephil.charting.interfaces.datasets.ILineDataSet
