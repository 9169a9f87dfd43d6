// Stand-in for Minecraft's AttributeSupplier: the base value of each attribute an entity has.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class AttributeSupplier {
    private final Map<Identifier, Double> values;

    private AttributeSupplier(Map<Identifier, Double> values) {
        this.values = values;
    }

    /** An attribute the entity does not have reads as 0. */
    public double getValue(Identifier attribute) {
        return values.getOrDefault(attribute, 0.0D);
    }

    public static final class Builder {
        private final Map<Identifier, Double> values = new HashMap<>();

        public Builder add(Identifier attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(Map.copyOf(values));
        }
    }
}
