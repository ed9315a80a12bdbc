/*
 * Holds one fixed integer id constant in a nested Ids class.
 */
package player.res;

public final class PlayerResources {
    public static final class Ids {
        public static final int ijkplayer_dummy = 2131689611;
    }
}
