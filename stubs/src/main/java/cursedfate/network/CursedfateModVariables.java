// Stand-in for the base mod's variables: the player-variables capability (sync, NBT, clone) and world MapVariables.
package cursedfate.network;

import cursedfate.CursedfateMod;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class CursedfateModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    // Forge-bus listeners (registered by CursedfateMod).
    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player)
            event.addCapability(new ResourceLocation("cursedfate", "player_variables"), new PlayerVariablesProvider());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        of(event.getEntity()).syncPlayerVariables(event.getEntity());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        of(event.getEntity()).syncPlayerVariables(event.getEntity());
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        of(event.getEntity()).syncPlayerVariables(event.getEntity());
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // The old player's capabilities may already be invalidated: revive them just for the copy.
        boolean wasValid = event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).isPresent();
        event.getOriginal().reviveCaps();
        PlayerVariables original = event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (!wasValid)
            event.getOriginal().invalidateCaps();
        PlayerVariables clone = event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (original == null || clone == null) return;
        clone.readNBT(original.writeNBT());
        if (event.isWasDeath()) {
            // Death ends whatever was running or held; the technique, mastery and binds stay.
            clone.AbilityToCast = 0;
            clone.MaximumOutput = false;
            clone.SimpleDomain = false;
            for (int i = 1; i <= 22; i++) PlayerVariables.set(clone, "toggledability" + i, false);
            for (int i = 1; i <= 11; i++) PlayerVariables.set(clone, "holdability" + i, false);
        }
    }

    /** The variables of an entity, or a detached default instance when it has none. */
    public static PlayerVariables of(Entity entity) {
        return entity == null ? new PlayerVariables()
                : entity.getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
    }

    public static class PlayerVariablesProvider implements ICapabilitySerializable<Tag> {
        private final PlayerVariables variables = new PlayerVariables();
        private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> variables);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
        }

        @Override
        public Tag serializeNBT() {
            return variables.writeNBT();
        }

        @Override
        public void deserializeNBT(Tag nbt) {
            variables.readNBT(nbt);
        }
    }

    public static class PlayerVariables {
        public String Technique = "";
        public String Menu = "";
        public String CursedEnergyColour = "";
        public double InnateMastery = 0;
        public double InnateXPReworked = 0;
        public double CursedEnegry = 0;
        public double CursedEnegryMax = 100;
        public double CooldownTicks = 0;
        public double TickFix = 100;
        public double CurrentGrade = 4;
        public boolean CombatMode = false;
        public double FingersEaten = 0;
        public boolean PresetSwich = false;
        public boolean MaximumOutput = false;
        public double MaxOutputCooldown = 0;
        public double AbilityToCast = 0;
        public double AbilityNumHeld = 0;
        public double AbilityToBind = 0;
        public double AbilityToBindChantFlow = 0;
        public double GuiFlowChantToBind = 0;
        public double AbilityToggleNum = 0;
        public double CopyNumHeld = 0;
        public double CopyId = 0;
        public boolean InMechamaruForm = false;
        public boolean InnateMenuOpened = false;
        public boolean SimpleDomain = false;
        public boolean SimpleDomainTry = false;
        public boolean SelectDomainVarient = false;
        public boolean JaronaProjectionStyle = false;
        public boolean NaobitoProjectionStyle = false;
        // The six ability-menu slots.
        public double MenuAbilitySlotId1 = 0, MenuAbilitySlotId2 = 0, MenuAbilitySlotId3 = 0,
                MenuAbilitySlotId4 = 0, MenuAbilitySlotId5 = 0, MenuAbilitySlotId6 = 0;
        public String AbilityMenuDescribsion1 = "", AbilityMenuDescribsion2 = "", AbilityMenuDescribsion3 = "",
                AbilityMenuDescribsion4 = "", AbilityMenuDescribsion5 = "", AbilityMenuDescribsion6 = "";
        public double GuiAbilityFlowChant1 = 0, GuiAbilityFlowChant2 = 0, GuiAbilityFlowChant3 = 0,
                GuiAbilityFlowChant4 = 0, GuiAbilityFlowChant5 = 0, GuiAbilityFlowChant6 = 0;
        // The 22 physical hotbar slots (1..11 and, with PresetSwich, 12..22): bound id, cooldown, chant flow, toggle.
        public double AbilityNum1, AbilityNum2, AbilityNum3, AbilityNum4, AbilityNum5, AbilityNum6, AbilityNum7,
                AbilityNum8, AbilityNum9, AbilityNum10, AbilityNum11, AbilityNum12, AbilityNum13, AbilityNum14,
                AbilityNum15, AbilityNum16, AbilityNum17, AbilityNum18, AbilityNum19, AbilityNum20, AbilityNum21,
                AbilityNum22;
        public double abilitycooldown1, abilitycooldown2, abilitycooldown3, abilitycooldown4, abilitycooldown5,
                abilitycooldown6, abilitycooldown7, abilitycooldown8, abilitycooldown9, abilitycooldown10,
                abilitycooldown11, abilitycooldown12, abilitycooldown13, abilitycooldown14, abilitycooldown15,
                abilitycooldown16, abilitycooldown17, abilitycooldown18, abilitycooldown19, abilitycooldown20,
                abilitycooldown21, abilitycooldown22;
        public double AbilityChantFlow1, AbilityChantFlow2, AbilityChantFlow3, AbilityChantFlow4, AbilityChantFlow5,
                AbilityChantFlow6, AbilityChantFlow7, AbilityChantFlow8, AbilityChantFlow9, AbilityChantFlow10,
                AbilityChantFlow11, AbilityChantFlow12, AbilityChantFlow13, AbilityChantFlow14, AbilityChantFlow15,
                AbilityChantFlow16, AbilityChantFlow17, AbilityChantFlow18, AbilityChantFlow19, AbilityChantFlow20,
                AbilityChantFlow21, AbilityChantFlow22;
        public boolean toggledability1, toggledability2, toggledability3, toggledability4, toggledability5,
                toggledability6, toggledability7, toggledability8, toggledability9, toggledability10,
                toggledability11, toggledability12, toggledability13, toggledability14, toggledability15,
                toggledability16, toggledability17, toggledability18, toggledability19, toggledability20,
                toggledability21, toggledability22;
        public double AbilityToggleNum1, AbilityToggleNum2, AbilityToggleNum3, AbilityToggleNum4, AbilityToggleNum5,
                AbilityToggleNum6, AbilityToggleNum7, AbilityToggleNum8, AbilityToggleNum9, AbilityToggleNum10,
                AbilityToggleNum11, AbilityToggleNum12, AbilityToggleNum13, AbilityToggleNum14, AbilityToggleNum15,
                AbilityToggleNum16, AbilityToggleNum17, AbilityToggleNum18, AbilityToggleNum19, AbilityToggleNum20,
                AbilityToggleNum21, AbilityToggleNum22;
        // Hotbar keys 1..11 currently held.
        public boolean holdability1, holdability2, holdability3, holdability4, holdability5, holdability6,
                holdability7, holdability8, holdability9, holdability10, holdability11;

        private static Field[] fields;

        /** Every public instance field, in a fixed (name) order: the NBT keys and the wire layout. */
        static Field[] fields() {
            if (fields == null) {
                fields = Arrays.stream(PlayerVariables.class.getFields())
                        .filter(f -> !Modifier.isStatic(f.getModifiers()))
                        .sorted(Comparator.comparing(Field::getName)).toArray(Field[]::new);
            }
            return fields;
        }

        public static double num(PlayerVariables pv, String name) {
            try {
                return pv.getClass().getField(name).getDouble(pv);
            } catch (ReflectiveOperationException e) {
                return 0;
            }
        }

        public static boolean flag(PlayerVariables pv, String name) {
            try {
                return pv.getClass().getField(name).getBoolean(pv);
            } catch (ReflectiveOperationException e) {
                return false;
            }
        }

        public static void set(PlayerVariables pv, String name, Object value) {
            try {
                Field f = pv.getClass().getField(name);
                f.set(pv, f.getType() == double.class && value instanceof Number n ? n.doubleValue() : value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no player variable " + name, e);
            }
        }

        /** Sends these variables to the entity's client (the mixins hook this call). */
        public void syncPlayerVariables(Entity entity) {
            if (com.qualatro.addonpatcher.SyncHold.defer(entity))
                return;
            if (entity instanceof ServerPlayer serverPlayer)
                CursedfateMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new PlayerVariablesSyncMessage(this));
        }

        public Tag writeNBT() {
            CompoundTag nbt = new CompoundTag();
            try {
                for (Field f : fields()) {
                    if (f.getType() == double.class) nbt.m_128347_(f.getName(), f.getDouble(this));
                    else if (f.getType() == boolean.class) nbt.m_128379_(f.getName(), f.getBoolean(this));
                    else nbt.m_128359_(f.getName(), String.valueOf(f.get(this)));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return nbt;
        }

        public void readNBT(Tag tag) {
            if (!(tag instanceof CompoundTag nbt)) return;
            try {
                for (Field f : fields()) {
                    if (!nbt.m_128441_(f.getName())) continue;
                    if (f.getType() == double.class) f.setDouble(this, nbt.m_128459_(f.getName()));
                    else if (f.getType() == boolean.class) f.setBoolean(this, nbt.m_128471_(f.getName()));
                    else f.set(this, nbt.m_128461_(f.getName()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void write(FriendlyByteBuf buf) {
            try {
                for (Field f : fields()) {
                    if (f.getType() == double.class) buf.writeDouble(f.getDouble(this));
                    else if (f.getType() == boolean.class) buf.writeBoolean(f.getBoolean(this));
                    else buf.m_130070_(String.valueOf(f.get(this)));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void read(FriendlyByteBuf buf) {
            try {
                for (Field f : fields()) {
                    if (f.getType() == double.class) f.setDouble(this, buf.readDouble());
                    else if (f.getType() == boolean.class) f.setBoolean(this, buf.readBoolean());
                    else f.set(this, buf.m_130277_());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Server to client: the whole variable set, applied to the client player's capability. */
    public static class PlayerVariablesSyncMessage {
        private final PlayerVariables data;

        public PlayerVariablesSyncMessage(PlayerVariables data) {
            this.data = data;
        }

        public static void encode(PlayerVariablesSyncMessage message, FriendlyByteBuf buf) {
            message.data.write(buf);
        }

        public static PlayerVariablesSyncMessage decode(FriendlyByteBuf buf) {
            PlayerVariables data = new PlayerVariables();
            data.read(buf);
            return new PlayerVariablesSyncMessage(data);
        }

        public static void handle(PlayerVariablesSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                Player player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
                if (player != null)
                    player.getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(pv -> pv.readNBT(message.data.writeNBT()));
            });
            context.setPacketHandled(true);
        }
    }

    /** World-wide variables, saved with the overworld. */
    public static class MapVariables extends SavedData {
        public static final String DATA_NAME = "cursedfate_mapvars";
        private static final MapVariables CLIENT = new MapVariables();
        public boolean NoCooldown = false;

        public static MapVariables load(CompoundTag tag) {
            MapVariables data = new MapVariables();
            data.NoCooldown = tag.m_128471_("NoCooldown");
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("NoCooldown", NoCooldown);
            return tag;
        }

        public static MapVariables get(LevelAccessor world) {
            if (world == null || world.m_5776_() || ServerLifecycleHooks.getCurrentServer() == null) return CLIENT;
            ServerLevel overworld = ServerLifecycleHooks.getCurrentServer().m_129783_();
            return overworld.m_8895_().m_164861_(MapVariables::load, MapVariables::new, DATA_NAME);
        }
    }
}
