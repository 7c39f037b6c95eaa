/*
 * Handles server chat so that a disguised sender's message goes out in place of the normal one,
 * and undisguised chat is left untouched.
 */
package com.qualatro.braintransplant;

import net.minecraft.network.chat.Component;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Rebroadcasts chat from a disguised player as a system message under the disguised name.
@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class HardcorePossessionChat {
    private HardcorePossessionChat() {
    }

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        String disguisedName = BrainTransplantPlayerState.getDisguisedAsName(event.getPlayer());
        // An empty name means no disguise, so the chat message goes through unchanged.
        if (disguisedName.isEmpty())
            return;
        // Cancelling stops the normal message, so only the rebroadcast line under the disguised
        // name is seen.
        event.setCanceled(true);
        event.getPlayer().m_20194_().m_6846_()
                .m_240416_(Component.m_237113_("<" + disguisedName + "> " + event.getRawText()), false);
    }
}
