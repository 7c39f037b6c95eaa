// Replacement for the addonpatcher library's ClientIconSwapSuppression: client flag that turns its hotbar icon swap off.
package com.qualatro.addonpatcher;

public final class ClientIconSwapSuppression {
    public static volatile boolean suppressed;

    private ClientIconSwapSuppression() {}
}
