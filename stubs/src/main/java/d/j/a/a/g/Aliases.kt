// Stand-in for MPAndroidChart 3.1.0 obfuscated names in d.j.a.a.g: c_2 is
// com.github.mikephil.charting.data.BarEntry and n_2 is com.github.mikephil.charting.data.ChartData.
package d.j.a.a.g

typealias c_2 = com.github.mikephil.charting.data.BarEntry
typealias n_2 = com.github.mikephil.charting.data.ChartData
