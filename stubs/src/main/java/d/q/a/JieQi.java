// Stand-in for lunar-java's JieQi (cn.6tail:lunar, not served; the app never names this class,
// it only calls a() = getName and b() = getSolar on what e_2.W0() returns).
package d.q.a;

public class JieQi {
    private final String name;
    private final h_2 solar;

    JieQi(String name, h_2 solar) {
        this.name = name;
        this.solar = solar;
    }

    public String a() {
        return name;
    }

    public h_2 b() {
        return solar;
    }
}
