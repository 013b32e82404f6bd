/*
 * A process-wide singleton holding the float-button flag; the flag has no getter here, and tests
 * read it by reflection.
 */
package com.sy37sdk.core;

public class BelvaZo {
    private static final BelvaZo INSTANCE = new BelvaZo();
    /** Whether the SDK's float button may show. */
    private boolean sqFloatStatus;

    public static BelvaZo getInstance() {
        return INSTANCE;
    }

    public void setSQFolatStatus(boolean status) {
        sqFloatStatus = status;
    }
}
