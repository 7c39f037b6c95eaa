// Stand-in for the corpse mod's event fired after a player's death was recorded and their corpse spawned.
package de.maxhenkel.corpse.corelib.death;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class PlayerDeathEvent extends Event {
    private final Death death;
    private final ServerPlayer player;

    public PlayerDeathEvent(Death death, ServerPlayer player) {
        this.death = death;
        this.player = player;
    }

    public Death getDeath() { return death; }

    public ServerPlayer getPlayer() { return player; }
}
