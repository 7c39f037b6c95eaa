// Stand-in for Minecraft's EntityDataSerializers: the serializers for synched entity values.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Pose;

/**
 * No serializer here is given an id, unlike Minecraft's, which registers each in an id map used to
 * tag synched values on the wire.
 */
public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> f_135027_ = EntityDataSerializer.of((b, v) -> b.writeByte(v), b -> b.readByte());
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.of((b, v) -> b.m_130130_(v), b -> b.m_130242_());
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.of((b, v) -> b.writeFloat(v), b -> b.readFloat());
    public static final EntityDataSerializer<String> f_135030_ = EntityDataSerializer.of((b, v) -> b.m_130070_(v), b -> b.m_130277_());
    public static final EntityDataSerializer<Component> f_135031_ = EntityDataSerializer.of((b, v) -> b.m_130083_(v), b -> b.m_130238_());
    public static final EntityDataSerializer<Optional<Component>> f_135032_ = EntityDataSerializer.of(
            (b, v) -> { b.writeBoolean(v.isPresent()); v.ifPresent(b::m_130083_); },
            b -> b.readBoolean() ? Optional.of(b.m_130238_()) : Optional.empty());
    public static final EntityDataSerializer<Pose> f_135033_ = EntityDataSerializer.of((b, v) -> b.m_130068_(v), b -> b.m_130066_(Pose.class));
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.of((b, v) -> b.writeBoolean(v), b -> b.readBoolean());
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = EntityDataSerializer.of(
            (b, v) -> { b.writeBoolean(v.isPresent()); v.ifPresent(b::m_130077_); },
            b -> b.readBoolean() ? Optional.of(b.m_130259_()) : Optional.empty());
}
