// Stand-in for lunar-java's JieQi (cn.6tail:lunar, not served; the app never names this class,
// it only calls getName and getSolar on what Lunar.getNextJieQi() returns).
package com.nlf.calendar;

public class JieQi {
    private final String name;
    private final Solar solar;

    JieQi(String name, Solar solar) {
        this.name = name;
        this.solar = solar;
    }

    public String getName() {
        return name;
    }

    public Solar getSolar() {
        return solar;
    }
}
