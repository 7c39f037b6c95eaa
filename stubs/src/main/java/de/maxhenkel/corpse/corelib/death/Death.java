// Stand-in for the corpse mod's Death record: who died, where, when, their items; saved to and loaded from NBT.
package de.maxhenkel.corpse.corelib.death;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

public class Death {
    private UUID id = UUID.randomUUID();
    private UUID playerUUID;
    private String playerName = "";
    private long timestamp;
    private double posX, posY, posZ;
    private byte model;
    private final List<ItemStack> items = new ArrayList<>();

    /** Takes every non-empty stack out of the player's inventory. */
    public static Death fromPlayer(Player player) {
        Death death = new Death();
        death.playerUUID = player.m_20148_();
        death.playerName = player.m_36316_().getName();
        death.timestamp = System.currentTimeMillis();
        death.posX = player.m_20185_();
        death.posY = player.m_20186_();
        death.posZ = player.m_20189_();
        try {
            @SuppressWarnings("unchecked")
            EntityDataAccessor<Byte> parts = (EntityDataAccessor<Byte>) ObfuscationReflectionHelper.findField(Player.class, "f_36089_").get(null);
            death.model = player.m_20088_().m_135370_(parts);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // no model bits known: all layers off
        }
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) death.items.add(stack.m_41777_());
        }
        inventory.m_6211_();
        return death;
    }

    public UUID getId() { return id; }

    public UUID getPlayerUUID() { return playerUUID; }

    public String getPlayerName() { return playerName; }

    public long getTimestamp() { return timestamp; }

    public double getPosX() { return posX; }

    public double getPosY() { return posY; }

    public double getPosZ() { return posZ; }

    public byte getModel() { return model; }

    public void setModel(byte model) { this.model = model; }

    /** The stored stacks themselves (emptying one empties it in the death). */
    public List<ItemStack> getAllItems() { return items; }

    public CompoundTag toNBT(boolean withItems) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        if (playerUUID != null) tag.m_128362_("PlayerUuid", playerUUID);
        tag.m_128359_("PlayerName", playerName);
        tag.m_128356_("Timestamp", timestamp);
        tag.m_128347_("PosX", posX);
        tag.m_128347_("PosY", posY);
        tag.m_128347_("PosZ", posZ);
        tag.m_128344_("Model", model);
        if (withItems) {
            ListTag list = new ListTag();
            for (ItemStack stack : items) if (!stack.m_41619_()) list.add(stack.m_41739_(new CompoundTag()));
            tag.m_128365_("Items", list);
        }
        return tag;
    }

    public static Death fromNBT(CompoundTag tag) {
        Death death = new Death();
        if (tag.m_128403_("Id")) death.id = tag.m_128342_("Id");
        if (tag.m_128403_("PlayerUuid")) death.playerUUID = tag.m_128342_("PlayerUuid");
        death.playerName = tag.m_128461_("PlayerName");
        death.timestamp = tag.m_128454_("Timestamp");
        death.posX = tag.m_128459_("PosX");
        death.posY = tag.m_128459_("PosY");
        death.posZ = tag.m_128459_("PosZ");
        death.model = tag.m_128445_("Model");
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) death.items.add(ItemStack.m_41712_(list.m_128728_(i)));
        return death;
    }
}
