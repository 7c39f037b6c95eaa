/*
 * Carries a player's locked abilities as fixed-length parallel arrays of ability ids and technique
 * names, plus the copy-locked technique and the carrier slot, and copies them into client state on
 * receipt. Encode and decode walk MAX_LOCKED_ABILITIES entries in the same order, so the field
 * order here is the wire format.
 */
package com.qualatro.braintransplant.network;

import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.ClientBrainTransplantState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server-to-client: the player's full locked-ability snapshot. */
public class LockedAbilitiesPacket {
    /**
     * Index i of this array and of lockedTechniques describe the same locked slot; encode reads
     * MAX_LOCKED_ABILITIES entries from each, so both must be at least that long.
     */
    private final double[] lockedAbilities;
    private final String[] lockedTechniques;
    private final String copyLockedTechnique;
    private final int copyCarrierSlot;

    public LockedAbilitiesPacket(double[] lockedAbilities, String[] lockedTechniques, String copyLockedTechnique, int copyCarrierSlot) {
        this.lockedAbilities = lockedAbilities;
        this.lockedTechniques = lockedTechniques;
        this.copyLockedTechnique = copyLockedTechnique;
        this.copyCarrierSlot = copyCarrierSlot;
    }

    /**
     * No length is written, so both sides depend on the same MAX_LOCKED_ABILITIES. Any change to
     * that value or to the write order must be mirrored in decode.
     */
    public static void encode(LockedAbilitiesPacket msg, FriendlyByteBuf buf) {
        for (int i = 0; i < BrainTransplantPlayerState.MAX_LOCKED_ABILITIES; i++) {
            buf.writeDouble(msg.lockedAbilities[i]);
            buf.m_130070_(msg.lockedTechniques[i]);
        }
        buf.m_130070_(msg.copyLockedTechnique);
        buf.m_130130_(msg.copyCarrierSlot);
    }

    public static LockedAbilitiesPacket decode(FriendlyByteBuf buf) {
        double[] abilities = new double[BrainTransplantPlayerState.MAX_LOCKED_ABILITIES];
        String[] techniques = new String[BrainTransplantPlayerState.MAX_LOCKED_ABILITIES];
        for (int i = 0; i < BrainTransplantPlayerState.MAX_LOCKED_ABILITIES; i++) {
            abilities[i] = buf.readDouble();
            techniques[i] = buf.m_130277_();
        }
        String copyTechnique = buf.m_130277_();
        int copyCarrierSlot = buf.m_130242_();
        return new LockedAbilitiesPacket(abilities, techniques, copyTechnique, copyCarrierSlot);
    }

    public static void handle(LockedAbilitiesPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The three setters run together on the main client thread after the packet arrives.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientBrainTransplantState.setLockedAbilities(msg.lockedAbilities, msg.lockedTechniques);
            ClientBrainTransplantState.setCopyLockedTechnique(msg.copyLockedTechnique);
            ClientBrainTransplantState.setCopyCarrierSlot(msg.copyCarrierSlot);
        }));
        ctx.setPacketHandled(true);
    }
}
