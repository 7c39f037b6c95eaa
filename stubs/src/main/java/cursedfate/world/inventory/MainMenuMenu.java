// Stand-in for the base mod's main-menu container (no item slots) and the server side of opening it.
package cursedfate.world.inventory;

import cursedfate.CursedfateMod;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class MainMenuMenu extends AbstractContainerMenu {
    public final Level world;
    public final Player entity;
    public final int x, y, z;

    public MainMenuMenu(int id, Inventory inventory) {
        super(null, id);
        this.entity = inventory.f_35978_;
        this.world = entity.m_9236_();
        this.x = (int) Math.floor(entity.m_20185_());
        this.y = (int) Math.floor(entity.m_20186_());
        this.z = (int) Math.floor(entity.m_20189_());
    }

    public boolean m_6875_(Player player) {
        return true;
    }

    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    /** Opens the main menu for a player: the server sends the open packet, the player's client shows the screen. */
    public static void open(ServerPlayer player) {
        CursedfateMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new OpenMessage());
    }

    /** Server to client: show the main menu screen. */
    public static class OpenMessage {
        public static void encode(OpenMessage message, FriendlyByteBuf buf) {
        }

        public static OpenMessage decode(FriendlyByteBuf buf) {
            return new OpenMessage();
        }

        public static void handle(OpenMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                Minecraft minecraft = Minecraft.m_91087_();
                Player player = minecraft.f_91074_;
                if (player != null)
                    minecraft.m_91152_(new cursedfate.client.gui.MainMenuScreen(new MainMenuMenu(0, player.m_150109_()),
                            player.m_150109_(), Component.m_237113_("Main Menu")));
            });
            context.setPacketHandled(true);
        }
    }
}
