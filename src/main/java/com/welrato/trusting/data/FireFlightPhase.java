/*
 * Phases of a flight sequence, decoded from integer ids by ordinal; only SUPERHERO_DESCENT emits
 * descent flames.
 */
package com.welrato.trusting.data;

public enum FireFlightPhase {
    IDLE,
    FLIGHT,
    SUPERHERO_DESCENT,
    SUPERHERO_LANDING;

    /**
     * Ids outside 0 to 3 decode as IDLE instead of throwing.
     */
    public static FireFlightPhase fromId(int id) {
        FireFlightPhase[] values = values();
        if (id < 0 || id >= values.length) {
            return IDLE;
        }
        return values[id];
    }

    public boolean emitsDescentFlames() {
        return this == SUPERHERO_DESCENT;
    }
}
