/*
 * Holds which side of an organ system thumbnail is shown, giving a two-line label for each side
 * and the state a toggle moves to.
 */
package com.caltetix.biobridge.fan;

import kotlin.NoWhenBranchMatchedException;

public enum OrganSystemThumbStatus {
    FRONT,
    BACK,
    DETAIL;

    public final String getDesc() {
        switch (this) {
            case FRONT:
                return "前\nFront";
            case BACK:
                return "后\nBack";
            case DETAIL:
                // DETAIL has no side to label, so it gets an empty string.
                return "";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final OrganSystemThumbStatus getToggleStatus() {
        switch (this) {
            case FRONT:
                return BACK;
            case BACK:
                return FRONT;
            case DETAIL:
                // Toggling from DETAIL goes back to FRONT, never to BACK.
                return FRONT;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
