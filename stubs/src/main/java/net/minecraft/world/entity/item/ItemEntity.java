// Stand-in for Minecraft's ItemEntity: a dropped item stack that falls, waits a pick-up delay and despawns after five minutes.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age, pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        this.item = stack;
    }

    protected void m_8097_() {}

    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack stack) { this.item = stack; }
    public void m_32060_() { this.pickupDelay = 10; }
    public void m_32061_() { this.pickupDelay = 0; }
    public boolean m_32063_() { return pickupDelay > 0; }

    public void m_8119_() {
        super.m_8119_();
        // Counts down on every tick, whereas Minecraft leaves the 32767 never-pickup value alone.
        if (pickupDelay > 0) pickupDelay--;
        if (!m_20068_() && !m_20096_()) m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        Vec3 v = m_20184_();
        if (v.m_82556_() > 1.0E-7) m_6478_(MoverType.SELF, v);
        m_20256_(m_20184_().m_82490_(0.98));
        if (!m_9236_().m_5776_() && (++age >= 6000 || item.m_41619_())) m_146870_();
    }

    /**
     * Saves no item, unlike Minecraft, so a reloaded entity holds the empty stack and is discarded
     * on its next server tick.
     */
    protected void m_7380_(CompoundTag tag) {
        tag.m_128376_("Age", (short) age);
        tag.m_128376_("PickupDelay", (short) pickupDelay);
    }

    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128448_("Age");
        pickupDelay = tag.m_128448_("PickupDelay");
    }
}
