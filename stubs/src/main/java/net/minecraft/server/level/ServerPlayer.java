// Stand-in for Minecraft's ServerPlayer: a player in one of the server's levels.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** A player is not copied into another level: it moves there itself. */
    @Override
    protected Entity changeLevel(ServerLevel destination, Vec3 at) {
        level().removeEntity(this, "changed_dimension");
        setLevel(destination);
        setPos(at.x, at.y, at.z);
        destination.addFreshEntity(this);
        return this;
    }
}
