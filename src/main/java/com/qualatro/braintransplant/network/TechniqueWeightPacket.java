/*
 * Carries two ints, the player's technique weight and technique count, and stores them in client
 * state on the main thread; nothing is computed here.
 */
package com.qualatro.braintransplant.network;

import com.qualatro.braintransplant.ClientBrainTransplantState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server-to-client: the player's current Technique Weight and count. */
public class TechniqueWeightPacket {
    private final int weight;
    private final int count;

    public TechniqueWeightPacket(int weight, int count) {
        this.weight = weight;
        this.count = count;
    }

    public static void encode(TechniqueWeightPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.weight);
        buf.m_130130_(msg.count);
    }

    public static TechniqueWeightPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the first int read becomes weight
        // and the second becomes count, which matches the order in encode.
        return new TechniqueWeightPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(TechniqueWeightPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Both values are set in one queued task, so client code on the main thread sees them
        // updated together.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientBrainTransplantState.setTechniqueWeight(msg.weight);
            ClientBrainTransplantState.setTechniqueCount(msg.count);
        }));
        ctx.setPacketHandled(true);
    }
}
