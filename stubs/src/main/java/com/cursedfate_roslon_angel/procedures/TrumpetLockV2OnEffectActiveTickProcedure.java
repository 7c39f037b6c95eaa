// Stand-in for the angel addon's trumpet-lock procedure: stashes the held item while the lock lasts and gives it back after.
package com.cursedfate_roslon_angel.procedures;

import com.cursedfate_roslon_angel.AngelMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class TrumpetLockV2OnEffectActiveTickProcedure {
    private static final String SAVED = "AngelTrumpetLockV2Saved";
    private static final String ITEM = "AngelTrumpetLockV2Item";

    /** Each tick of the lock: the first one takes the main-hand item into the player's persistent data. */
    public static void execute(Entity entity) {
        if (!(entity instanceof Player player) || player.m_9236_().m_5776_() || player.getPersistentData().m_128471_(SAVED)) return;
        ItemStack held = player.m_21205_();
        player.getPersistentData().m_128365_(ITEM, held.m_41739_(new CompoundTag()));
        player.getPersistentData().m_128379_(SAVED, true);
        player.m_150109_().m_6836_(player.m_150109_().f_35977_, ItemStack.f_41583_);
    }

    private static void restoreSavedItem(Player player) {
        if (!player.getPersistentData().m_128471_(SAVED)) return;
        ItemStack saved = ItemStack.m_41712_(player.getPersistentData().m_128469_(ITEM));
        player.getPersistentData().m_128473_(SAVED);
        player.getPersistentData().m_128473_(ITEM);
        if (!saved.m_41619_() && !player.m_150109_().m_36054_(saved))
            player.m_9236_().m_7967_(new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), saved));
    }

    /** Once the lock is gone (worn off or removed), the stashed item comes back. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (event.phase == TickEvent.Phase.END && !player.m_9236_().m_5776_() && player.getPersistentData().m_128471_(SAVED)
                && !player.m_21023_(AngelMod.TRUMPET_LOCK.get()))
            restoreSavedItem(player);
    }
}
