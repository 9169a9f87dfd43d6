// Stand-in for Minecraft's SavedDataType: the id of some saved data and how to make it new.
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Object codec, Object dataFixType) {
}
