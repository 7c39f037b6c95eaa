// Stand-in for Forge's Dist: the physical side (this stand-in always runs as CLIENT, single player).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
