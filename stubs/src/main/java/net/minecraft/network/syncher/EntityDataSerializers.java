// Stand-in for Minecraft's EntityDataSerializers: with no network here, a serializer is its value's class.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final Class<Boolean> BOOLEAN = Boolean.class;
    public static final Class<Integer> INT = Integer.class;
}
