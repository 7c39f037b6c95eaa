// Stand-in for Minecraft's ServerPlayer: the server's player: its server, level, messages printed to the console, teleport, death message, respawn copy.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import standin.Console;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public void m_5661_(Component message, boolean actionBar) {
        Console.println("[" + (actionBar ? "actionbar" : "chat") + " -> " + m_36316_().getName() + "] " + message.getString());
    }

    public void m_213846_(Component message) { m_240418_(message, false); }

    public void m_240418_(Component message, boolean overlay) { m_5661_(message, overlay); }

    /** Moves the player, to another level when it differs (leaving one and joining the other). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            m_284548_().m_143261_(this, RemovalReason.CHANGED_DIMENSION);
            m_146912_();
            m_284535_(level);
            m_7678_(x, y, z, yRot, xRot);
            level.m_8834_(this);
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
    }

    public int m_8088_() { return f_8924_.m_129944_(m_36316_()); }

    /** Dead players stay in the level until respawn; everyone is told how they died. */
    protected void afterDeath(DamageSource source) {
        f_8924_.m_6846_().m_240416_(source.m_6157_(this), false);
    }

    /** Copies what survives a respawn from the old player object: Forge's persisted data; everything when not a death. */
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        if (keepEverything) {
            m_20258_(old.m_20240_(new net.minecraft.nbt.CompoundTag()));
            m_21153_(old.m_21223_());
        }
        if (old.getPersistentData().m_128441_(PERSISTED_NBT_TAG))
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, old.getPersistentData().m_128469_(PERSISTED_NBT_TAG).m_6426_());
    }

    public String toString() { return "ServerPlayer['" + m_36316_().getName() + "'/" + m_19879_() + "]"; }
}
