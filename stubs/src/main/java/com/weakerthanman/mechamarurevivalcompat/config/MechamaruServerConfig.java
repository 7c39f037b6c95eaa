// Stand-in for the puppet addon's server config: whether a copied Puppet Manipulation may use puppets (default yes).
package com.weakerthanman.mechamarurevivalcompat.config;

import net.minecraft.server.level.ServerLevel;

public class MechamaruServerConfig {
    private static final MechamaruServerConfig INSTANCE = new MechamaruServerConfig();
    private boolean allowCopiedPuppetManipulation = true;

    public static MechamaruServerConfig get(ServerLevel level) { return INSTANCE; }

    public boolean allowCopiedPuppetManipulation() { return allowCopiedPuppetManipulation; }

    public void setAllowCopiedPuppetManipulation(boolean allow) { this.allowCopiedPuppetManipulation = allow; }
}
