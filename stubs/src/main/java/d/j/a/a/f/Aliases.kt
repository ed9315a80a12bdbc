// Stand-in for MPAndroidChart 3.1.0 obfuscated names in d.j.a.a.f that need no class of their own:
// a_2 AxisBase, b_2 ComponentBase, c_2 and Description Description, k_2 YAxis
// (all in com.github.mikephil.charting.components).
package d.j.a.a.f

typealias a_2 = com.github.mikephil.charting.components.AxisBase
typealias b_2 = com.github.mikephil.charting.components.ComponentBase
typealias c_2 = com.github.mikephil.charting.components.Description
typealias Description = com.github.mikephil.charting.components.Description
typealias k_2 = com.github.mikephil.charting.components.YAxis
