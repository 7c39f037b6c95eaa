// Stand-in for the base mod's main-menu button packet (client to server) and its button-id dispatch.
package cursedfate.network;

import cursedfate.procedures.*;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class MainMenuButtonMessage {
    private final int buttonID, x, y, z;

    public MainMenuButtonMessage(int buttonID, int x, int y, int z) {
        this.buttonID = buttonID;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static void encode(MainMenuButtonMessage message, FriendlyByteBuf buf) {
        buf.writeInt(message.buttonID);
        buf.writeInt(message.x);
        buf.writeInt(message.y);
        buf.writeInt(message.z);
    }

    public static MainMenuButtonMessage decode(FriendlyByteBuf buf) {
        return new MainMenuButtonMessage(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(MainMenuButtonMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() != null)
                handleButtonAction(context.getSender(), message.buttonID, message.x, message.y, message.z);
        });
        context.setPacketHandled(true);
    }

    /**
     * Buttons: 0 Innate page, 1 reset keybinds, 2 preset switch, 4..10 and 31..34 hotbar keys 1..11 (bind),
     * 11..15 and 22..27 red crosses 1..11 (unbind), 16..21 menu slots 1..6 (pick ability to bind).
     */
    public static void handleButtonAction(Player entity, int buttonID, int x, int y, int z) {
        Level world = entity.m_9236_();
        switch (buttonID) {
            case 0 -> GoToInnateProcedure.execute(world, entity);
            case 1 -> ResetAllKeybindsProcedure.execute(entity);
            case 2 -> entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(pv -> {
                pv.PresetSwich = !pv.PresetSwich;
                pv.syncPlayerVariables(entity);
            });
            case 4 -> ButtonAbilityClick1Procedure.execute(world, x, y, z, entity);
            case 5 -> ButtonAbilityClick2Procedure.execute(world, x, y, z, entity);
            case 6 -> ButtonAbilityClick3Procedure.execute(world, x, y, z, entity);
            case 7 -> ButtonAbilityClick4Procedure.execute(world, x, y, z, entity);
            case 8 -> ButtonAbilityClick5Procedure.execute(world, x, y, z, entity);
            case 9 -> ButtonAbilityClick6Procedure.execute(world, x, y, z, entity);
            case 10 -> ButtonAbilityClick7Procedure.execute(world, x, y, z, entity);
            case 31 -> ButtonAbilityClick8Procedure.execute(world, x, y, z, entity);
            case 32 -> ButtonAbilityClick9Procedure.execute(world, x, y, z, entity);
            case 33 -> ButtonAbilityClick10Procedure.execute(world, x, y, z, entity);
            case 34 -> ButtonAbilityClick11Procedure.execute(world, x, y, z, entity);
            case 11 -> RedCrossButtonClick1Procedure.execute(entity);
            case 12 -> RedCrossButtonClick2Procedure.execute(entity);
            case 13 -> RedCrossButtonClick3Procedure.execute(entity);
            case 14 -> RedCrossButtonClick4Procedure.execute(entity);
            case 15 -> RedCrossButtonClick5Procedure.execute(entity);
            case 22 -> RedCrossButtonClick6Procedure.execute(entity);
            case 23 -> RedCrossButtonClick7Procedure.execute(entity);
            case 24 -> RedCrossButtonClick8Procedure.execute(entity);
            case 25 -> RedCrossButtonClick9Procedure.execute(entity);
            case 26 -> RedCrossButtonClick10Procedure.execute(entity);
            case 27 -> RedCrossButtonClick11Procedure.execute(entity);
            case 16 -> SetAbilityToBind1Procedure.execute(entity);
            case 17 -> SetAbilityToBind2Procedure.execute(entity);
            case 18 -> SetAbilityToBind3Procedure.execute(entity);
            case 19 -> SetAbilityToBind4Procedure.execute(entity);
            case 20 -> SetAbilityToBind5Procedure.execute(entity);
            case 21 -> SetAbilityToBind6Procedure.execute(entity);
            default -> {
            }
        }
    }
}
