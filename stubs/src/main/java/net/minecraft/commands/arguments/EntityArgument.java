// Stand-in for Minecraft's EntityArgument: one entity, named by a player name or an entity UUID.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class EntityArgument implements ArgumentType<String> {
    public static EntityArgument entity() {
        return new EntityArgument();
    }

    @Override
    public String parse(String word) {
        // Selectors such as @p stay plain words and later match nothing, while Minecraft parses
        // them into an EntitySelector.
        return word;
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        MinecraftServer server = context.getSource().getServer();
        Entity found = server.getPlayerList().getPlayerByName(selector);
        if (found == null && selector.matches("[0-9a-fA-F-]{36}")) {
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(UUID.fromString(selector));
                if (entity != null) found = entity;
            }
        }
        if (found == null) {
            throw new CommandSyntaxException("No entity was found");
        }
        return found;
    }
}
