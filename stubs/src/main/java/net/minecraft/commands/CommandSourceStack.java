// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission; its
// messages go to the level's log.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final Permissions permissions;

    public CommandSourceStack(ServerLevel level, Vec3 position, Permissions permissions) {
        this.level = level;
        this.position = position;
        this.permissions = permissions;
    }

    public Permissions permissions() {
        return permissions;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored; Minecraft may also tell other operators when it is true.
        getServer().log(message.get().getString());
    }

    public void sendFailure(Component message) {
        getServer().log(message.getString());
    }
}
