// Stand-in for Minecraft's SavedData: data kept by a level, here in memory only.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    /** Saved data stays in memory here, so there is nothing to write. */
    public void setDirty() {
    }
}
