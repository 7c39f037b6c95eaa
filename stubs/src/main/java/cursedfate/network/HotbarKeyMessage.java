// Stand-in for the base mod's hotbar ability key packet: key n casts the ability bound to its physical slot (n, or n+11 with PresetSwich).
package cursedfate.network;

import cursedfate.network.CursedfateModVariables.PlayerVariables;
import cursedfate.procedures.AbilityTicksProcedure;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class HotbarKeyMessage {
    private static final String HELD_KEY = "cursedfate_held_key";
    private final int key;

    public HotbarKeyMessage(int key) {
        this.key = key;
    }

    public static void encode(HotbarKeyMessage message, FriendlyByteBuf buf) {
        buf.writeInt(message.key);
    }

    public static HotbarKeyMessage decode(FriendlyByteBuf buf) {
        return new HotbarKeyMessage(buf.readInt());
    }

    public static void handle(HotbarKeyMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() != null)
                press(context.getSender(), message.key);
        });
        context.setPacketHandled(true);
    }

    /** Server side of a press of hotbar key n (1..11): the key goes down and its ability is cast; it comes up at the end of the next player tick. */
    public static void press(ServerPlayer player, int key) {
        PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (key < 1 || key > 11 || pv == null)
            return;
        release(player, pv);
        int slot = pv.PresetSwich ? key + 11 : key;
        double id = PlayerVariables.num(pv, "AbilityNum" + slot);
        if (id == 0) {
            player.m_5661_(Component.m_237113_("No ability bound to key " + key), true);
            return;
        }
        PlayerVariables.set(pv, "holdability" + key, true);
        pv.AbilityNumHeld = slot;
        pv.AbilityToCast = id;
        player.getPersistentData().m_128405_(HELD_KEY, key);
        pv.syncPlayerVariables(player);
        AbilityTicksProcedure.castPressed(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, pv);
    }

    /** Key up for the key press() put down, if any: not held, nothing to cast. */
    public static void release(Entity entity, PlayerVariables pv) {
        int key = entity.getPersistentData().m_128451_(HELD_KEY);
        if (key == 0)
            return;
        entity.getPersistentData().m_128473_(HELD_KEY);
        entity.getPersistentData().m_128473_(AbilityTicksProcedure.CAST_KEY);
        PlayerVariables.set(pv, "holdability" + key, false);
        pv.AbilityToCast = 0;
        pv.syncPlayerVariables(entity);
    }
}
