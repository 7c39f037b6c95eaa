// Stand-in for Minecraft's Entity: id/UUID, level, position, motion with gravity and a flat ground, rotation, synched data, persistent data, capabilities, save/load.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected static final EntityDataAccessor<Byte> f_19805_ = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Optional<Component>> f_19833_ = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135032_);
    private static final EntityDataAccessor<Boolean> f_19834_ = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> f_19835_ = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> f_19836_ = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    protected static final EntityDataAccessor<Pose> f_19806_ = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135033_);
    private static final int FLAG_SHIFT_KEY_DOWN = 1, FLAG_SPRINTING = 3, FLAG_INVISIBLE = 5;

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    private Level level;
    protected final SynchedEntityData f_19804_;
    public double f_19854_, f_19855_, f_19856_;
    public float f_19859_, f_19860_;
    public float f_19789_;
    public int f_19797_;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private float yRot, xRot;
    private boolean onGround, invulnerable;
    private EntityDimensions dimensions;
    private RemovalReason removalReason;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        f_19804_.m_135372_(f_19805_, (byte) 0);
        f_19804_.m_135372_(f_19833_, Optional.empty());
        f_19804_.m_135372_(f_19834_, false);
        f_19804_.m_135372_(f_19835_, false);
        f_19804_.m_135372_(f_19836_, false);
        f_19804_.m_135372_(f_19806_, Pose.STANDING);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
        this.gatherCapabilities();
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy, save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean m_146965_() { return destroy; }
        public boolean m_146966_() { return save; }
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    // ---- identity

    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return f_19820_; }
    public void m_20084_(UUID uuid) { this.f_19820_ = uuid; }
    public String m_20149_() { return f_19820_.toString(); }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void m_284535_(Level level) { this.level = level; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public DamageSources m_269291_() { return level.m_269111_(); }

    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    /** Forge: data that mods keep on the entity; saved with it under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public void m_7350_(EntityDataAccessor<?> key) {
        if (f_19806_.equals(key)) m_6210_();
    }

    // ---- position and movement

    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public Vec3 m_20182_() { return position; }
    public AABB m_20191_() { return bb; }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = dimensions.m_20393_(position);
    }

    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
    }

    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    public float m_146908_() { return yRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public float m_146909_() { return xRot; }
    /**
     * Every pitch is clamped to ±90 here; the game's setter stores the value as given.
     */
    public void m_146926_(float xRot) { this.xRot = Math.max(-90F, Math.min(90F, xRot)); }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    /** Moves by the motion; the world is solid below Level.GROUND_Y: a downward move ends on it (landing resets the fall distance). */
    public void m_6478_(MoverType type, Vec3 motion) {
        // No block collision: only the flat ground at GROUND_Y stops movement, where the game
        // collides with the world's blocks.
        double y = m_20186_() + motion.f_82480_;
        boolean landed = motion.f_82480_ <= 0 && y <= Level.GROUND_Y;
        if (landed) y = Level.GROUND_Y;
        m_6034_(m_20185_() + motion.f_82479_, y, m_20189_() + motion.f_82481_);
        this.onGround = landed;
        if (landed) {
            m_7840_(f_19789_);
            f_19789_ = 0.0F;
            if (deltaMovement.f_82480_ < 0) deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
        } else if (motion.f_82480_ < 0) {
            f_19789_ -= (float) motion.f_82480_;
        }
    }

    /** Called when landing after falling the given distance. */
    protected void m_7840_(float fallDistance) {}

    public boolean m_20068_() { return f_19804_.m_135370_(f_19836_); }
    public void m_20242_(boolean noGravity) { f_19804_.m_135381_(f_19836_, noGravity); }

    public double m_20280_(Entity other) { return position.m_82557_(other.position); }
    public double m_20275_(double x, double y, double z) { return position.m_82557_(new Vec3(x, y, z)); }

    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }
    public float m_20192_() { return dimensions.f_20378_ * 0.85F; }
    public Vec3 m_146892_() { return position.m_82520_(0, m_20192_(), 0); }
    public double m_20188_() { return m_20186_() + m_20192_(); }

    // ---- size and pose

    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public Pose m_20089_() { return f_19804_ == null ? Pose.STANDING : f_19804_.m_135370_(f_19806_); }
    public void m_20124_(Pose pose) { f_19804_.m_135381_(f_19806_, pose); }

    public void m_6210_() {
        this.dimensions = m_6972_(m_20089_());
        this.bb = dimensions.m_20393_(position);
    }

    // ---- flags and names

    protected boolean m_20291_(int flag) { return (f_19804_.m_135370_(f_19805_) & 1 << flag) != 0; }

    protected void m_20115_(int flag, boolean set) {
        byte b = f_19804_.m_135370_(f_19805_);
        f_19804_.m_135381_(f_19805_, (byte) (set ? b | 1 << flag : b & ~(1 << flag)));
    }

    public boolean m_6144_() { return m_20291_(FLAG_SHIFT_KEY_DOWN); }
    public boolean m_20142_() { return m_20291_(FLAG_SPRINTING); }
    public void m_6858_(boolean sprinting) { m_20115_(FLAG_SPRINTING, sprinting); }
    public void m_20260_(boolean down) { m_20115_(FLAG_SHIFT_KEY_DOWN, down); }
    public boolean m_20145_() { return m_20291_(FLAG_INVISIBLE); }
    public void m_6842_(boolean invisible) { m_20115_(FLAG_INVISIBLE, invisible); }
    public boolean m_20067_() { return f_19804_.m_135370_(f_19835_); }
    public void m_20225_(boolean silent) { f_19804_.m_135381_(f_19835_, silent); }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean m_6673_(DamageSource source) {
        // The game also grants immunity to fire for fire-immune types and to falls for fall-immune
        // types, and lets creative players hurt invulnerable entities.
        return m_213877_() || invulnerable && !source.bypassesInvulnerability();
    }

    public void m_6593_(Component name) { f_19804_.m_135381_(f_19833_, Optional.ofNullable(name)); }
    public Component m_7770_() { return f_19804_.m_135370_(f_19833_).orElse(null); }
    public boolean m_8077_() { return f_19804_.m_135370_(f_19833_).isPresent(); }
    public void m_20340_(boolean visible) { f_19804_.m_135381_(f_19834_, visible); }
    public boolean m_20151_() { return f_19804_.m_135370_(f_19834_); }

    public Component m_7755_() {
        Component custom = m_7770_();
        return custom != null ? custom : type.m_20676_();
    }

    /**
     * The game's display name adds team formatting, a hover event and a UUID insertion; here it is
     * the bare name.
     */
    public Component m_5446_() { return m_7755_(); }
    public boolean m_5833_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }

    // ---- life cycle

    public void m_8119_() { m_6075_(); }

    public void m_6075_() {
        // Only the old position and rotation and the tick count are handled here; the game's
        // baseTick also handles fire, fluids, portals and falling out of the world.
        this.f_19854_ = m_20185_();
        this.f_19855_ = m_20186_();
        this.f_19856_ = m_20189_();
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        this.f_19797_++;
    }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public void m_6074_() { m_142687_(RemovalReason.KILLED); }

    public boolean m_6084_() { return !m_213877_(); }
    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason m_146911_() { return removalReason; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    /** Takes the entity out of its level (posting EntityLeaveLevelEvent); destroyed entities lose their capabilities as in Forge. */
    public void m_142687_(RemovalReason reason) {
        m_142467_(reason);
        if (reason.m_146965_()) invalidateCaps();
    }

    public final void m_142467_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (level != null) level.removeEntity(this);
    }

    public void m_146912_() { this.removalReason = null; }

    /** Forge: brings back a removed entity's capabilities (e.g. the original player in PlayerEvent.Clone). */
    public void revive() {
        m_146912_();
        reviveCaps();
    }

    public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }

    public void m_213846_(Component message) {}

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20182_(), level instanceof ServerLevel s ? s : null, m_8088_(), m_7755_().getString(), m_5446_(), m_20194_(), this);
    }

    protected int m_8088_() { return 0; }

    // ---- save and load

    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(new NumericTag(NumericTag.FLOAT, yRot));
        rotation.add(new NumericTag(NumericTag.FLOAT, xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", f_19820_);
        // CustomName is saved as plain text here, where the game stores it as component JSON, so
        // styling is lost.
        if (m_7770_() != null) tag.m_128359_("CustomName", m_7770_().getString());
        if (m_20151_()) tag.m_128379_("CustomNameVisible", true);
        if (m_20067_()) tag.m_128379_("Silent", true);
        if (m_20068_()) tag.m_128379_("NoGravity", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6), motion = tag.m_128437_("Motion", 6), rotation = tag.m_128437_("Rotation", 5);
        if (pos.size() == 3) m_7678_(num(pos, 0), num(pos, 1), num(pos, 2), rotation.size() == 2 ? (float) num(rotation, 0) : 0F, rotation.size() == 2 ? (float) num(rotation, 1) : 0F);
        // The game zeroes any motion component above 10 in size on load; here motion is taken as
        // saved.
        if (motion.size() == 3) m_20334_(num(motion, 0), num(motion, 1), num(motion, 2));
        f_19789_ = tag.m_128457_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        // Read back as a literal; the game parses component JSON.
        if (tag.m_128425_("CustomName", 8)) m_6593_(Component.m_237113_(tag.m_128461_("CustomName")));
        m_20340_(tag.m_128471_("CustomNameVisible"));
        m_20225_(tag.m_128471_("Silent"));
        m_20242_(tag.m_128471_("NoGravity"));
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
        if (tag.m_128425_("ForgeCaps", 10)) deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(new NumericTag(NumericTag.DOUBLE, v));
        return list;
    }

    private static double num(ListTag list, int i) { return ((NumericTag) list.get(i)).m_7061_(); }

    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + String.format("%.2f", m_20185_()) + ", y=" + String.format("%.2f", m_20186_()) + ", z=" + String.format("%.2f", m_20189_()) + "]";
    }
}
