// Stand-in for Minecraft's permissions: a permission level, and the level a check requires.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permissions COMMANDS_GAMEMASTER = new Permissions(2);
    private final int level;

    public Permissions(int level) {
        this.level = level;
    }

    public boolean hasPermission(Permissions required) {
        return level >= required.level;
    }
}
