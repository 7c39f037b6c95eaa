// Stand-in for Minecraft's GameRules: registered rule keys with categories and types, and one world's values with change callbacks.
package net.minecraft.world.level;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;
import java.util.LinkedHashMap;
import net.minecraft.commands.CommandSourceStack;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();
    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public enum Category { PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC }

    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (GAME_RULE_TYPES.put(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    /** Every registered rule with its type, in registration order. */
    public static Map<Key<?>, Type<?>> allTypes() { return GAME_RULE_TYPES; }

    public GameRules() {
        GAME_RULE_TYPES.forEach((k, t) -> rules.put(k, t.m_46352_()));
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        // Creates a missing rule from its type on demand, whereas Minecraft only looks it up and
        // gives null for a rule registered after this instance was built.
        return (T) rules.computeIfAbsent(key, k -> GAME_RULE_TYPES.get(k).m_46352_());
    }

    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    public CompoundTag m_46163_() {
        CompoundTag tag = new CompoundTag();
        GAME_RULE_TYPES.keySet().forEach(k -> tag.m_128359_(k.m_46328_(), rules.containsKey(k) ? rules.get(k).m_5831_() : GAME_RULE_TYPES.get(k).m_46352_().m_5831_()));
        return tag;
    }

    public void loadFromTag(CompoundTag tag) {
        GAME_RULE_TYPES.keySet().forEach(k -> {
            if (tag.m_128441_(k.m_46328_())) m_46170_((Key) k).m_7377_(tag.m_128461_(k.m_46328_()));
        });
    }

    /**
     * Has no equals or hashCode, so keys match by identity, whereas Minecraft's keys are equal
     * when their ids are.
     */
    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String m_46328_() { return id; }
        public Category m_46332_() { return category; }
        public String m_46331_() { return "gamerule." + id; }
        public String toString() { return id; }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<ArgumentType<?>> argument;
        private final Function<Type<T>, T> constructor;
        final BiConsumer<MinecraftServer, T> callback;

        Type(Supplier<ArgumentType<?>> argument, Function<Type<T>, T> constructor, BiConsumer<MinecraftServer, T> callback) {
            this.argument = argument;
            this.constructor = constructor;
            this.callback = callback;
        }

        public ArgumentType<?> argument() { return argument.get(); }
        public T m_46352_() { return constructor.apply(this); }
    }

    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> type;

        protected Value(Type<T> type) { this.type = type; }

        protected abstract void m_5528_(CommandContext<?> context, String name);

        protected abstract void m_7377_(String value);

        public abstract String m_5831_();

        public void m_46368_(CommandContext<?> context, String name) {
            m_5528_(context, name);
            m_46374_(context.getSource() instanceof CommandSourceStack source ? source.m_81377_() : null);
        }

        /** Runs the rule's change callback. */
        @SuppressWarnings("unchecked")
        protected void m_46374_(MinecraftServer server) {
            if (server != null) type.callback.accept(server, (T) this);
        }

        public String toString() { return m_5831_(); }
    }

    /**
     * Only boolean rules exist here, whereas Minecraft also has integer rules.
     */
    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(Type<BooleanValue> type, boolean value) {
            super(type);
            this.value = value;
        }

        public static Type<BooleanValue> m_46252_(boolean defaultValue, BiConsumer<MinecraftServer, BooleanValue> callback) {
            return new Type<>(BoolArgumentType::bool, t -> new BooleanValue(t, defaultValue), callback);
        }

        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return m_46252_(defaultValue, (s, v) -> {});
        }

        public boolean m_46223_() { return value; }

        public void m_46246_(boolean value, MinecraftServer server) {
            this.value = value;
            m_46374_(server);
        }

        protected void m_5528_(CommandContext<?> context, String name) { value = BoolArgumentType.getBool(context, name); }
        protected void m_7377_(String v) { value = Boolean.parseBoolean(v); }
        public String m_5831_() { return Boolean.toString(value); }
    }
}
