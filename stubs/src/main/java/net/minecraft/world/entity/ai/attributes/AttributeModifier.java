// Stand-in for Minecraft's AttributeModifier: an id'd amount applied to an attribute by one operation.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;
import java.util.function.Supplier;

public class AttributeModifier {
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    private final UUID id;
    private final Supplier<String> name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this(id, () -> name, amount, operation);
    }

    public AttributeModifier(UUID id, Supplier<String> name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID m_22209_() { return id; }
    public String m_22214_() { return name.get(); }
    public double m_22218_() { return amount; }
    public Operation m_22217_() { return operation; }
    /**
     * Any subclass with the same id counts as equal here, while Minecraft's equals also requires
     * both objects to be of the same class.
     */
    public boolean equals(Object o) { return o instanceof AttributeModifier m && m.id.equals(id); }
    public int hashCode() { return id.hashCode(); }
    public String toString() { return "AttributeModifier{amount=" + amount + ", operation=" + operation + ", name='" + m_22214_() + "', id=" + id + "}"; }
}
