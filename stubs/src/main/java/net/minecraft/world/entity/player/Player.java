// Stand-in for Minecraft's Player: a living entity with a game profile, inventory, shown skin layers, attack (AttackEntityEvent) and player tick events.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    /** Forge: the key of the sub-tag of getPersistentData() that survives death and respawn. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    protected static final EntityDataAccessor<Byte> f_36089_ = SynchedEntityData.m_135353_(Player.class, EntityDataSerializers.f_135027_);
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.m_20084_(profile.getId());
        this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
        this.m_21051_(Attributes.f_22281_).m_22100_(1.0);
        this.m_21051_(Attributes.f_22279_).m_22100_(0.1);
    }

    protected void m_8097_() {
        super.m_8097_();
        // Starts with all seven skin layers shown, whereas Minecraft defines zero and waits for
        // the client's settings.
        f_19804_.m_135372_(f_36089_, (byte) 0x7F);
    }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }

    /** The main hand is the inventory's selected slot. */
    public ItemStack m_6844_(EquipmentSlot slot) { return slot == EquipmentSlot.MAINHAND ? inventory.m_36056_() : super.m_6844_(slot); }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.m_6836_(inventory.f_35977_, stack);
        else super.m_8061_(slot, stack);
    }
    public Abilities m_150110_() { return abilities; }
    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    public Component m_5446_() { return m_7770_() != null ? m_7770_() : m_7755_(); }
    public boolean m_36170_(PlayerModelPart part) { return (f_19804_.m_135370_(f_36089_) & part.m_36445_()) == part.m_36445_(); }
    public boolean m_7578_() { return false; }
    public boolean m_7500_() { return abilities.f_35937_; }
    public boolean m_5833_() { return false; }
    public void m_5661_(Component message, boolean actionBar) {}

    /** Drops a stack in front of the player as an item entity (added to the level). */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        // Ignores includeThrower and gives the 10-tick delay and a fixed push, whereas Minecraft's
        // drop records the thrower and uses a 40-tick delay with random spread.
        if (stack.m_41619_()) return null;
        ItemEntity drop = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        drop.m_32060_();
        drop.m_20256_(m_20154_().m_82490_(0.3));
        m_9236_().m_7967_(drop);
        return drop;
    }

    /** Player tick: PlayerTickEvent START, the living tick, PlayerTickEvent END. */
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** Players are moved by their client, not by the server's physics. */
    public boolean m_6142_() { return false; }

    /** Attacks with the attack-damage attribute unless an AttackEntityEvent listener cancels. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        // Always deals the full attribute value, with none of Minecraft's cooldown scaling,
        // criticals, knockback, enchantment bonus or sweep.
        target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_));
    }

    public boolean m_6673_(DamageSource source) {
        // Skips the drowning, fall, fire and freeze damage game rules that Minecraft checks here.
        return super.m_6673_(source) || abilities.f_35934_ && !source.bypassesInvulnerability();
    }

    protected void afterDeath(DamageSource source) {
    }

    /**
     * Inventory, selected slot and abilities are neither written nor read, unlike Minecraft.
     */
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128344_("ModelCustomisation", f_19804_.m_135370_(f_36089_));
    }

    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("ModelCustomisation")) f_19804_.m_135381_(f_36089_, tag.m_128445_("ModelCustomisation"));
        this.m_20084_(gameProfile.getId());
    }
}
