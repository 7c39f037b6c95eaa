// Replacement for the addonpatcher library's ClientSimpleDomainIcon: client flag selecting Kusakabe's ring as the Simple Domain icon.
package com.qualatro.addonpatcher;

public final class ClientSimpleDomainIcon {
    public static volatile boolean kusakabeRing;

    private ClientSimpleDomainIcon() {}
}
