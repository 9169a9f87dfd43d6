/*
 * Registers one command tree, usable only by sources with gamemaster permission, with three
 * subcommands. spawn creates the entity at the sender's position. rage hands a living target to
 * the first such entity found in the sender's level. kill calls forceKill on every such entity in
 * that level. Each branch returns 1 on success, or sends a failure message and returns 0. rage and
 * kill scan only the sender's own level, so entities in other dimensions are never found.
 */
package com.telmedex.happyguy;

import com.telmedex.happyguy.entity.HappyGuyEntity;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class HappyGuyCommands {
    private HappyGuyCommands() {
    }

    /**
     * Subscribed to RegisterCommandsEvent in the HappyGuyMod constructor, so the tree is rebuilt
     * whenever the server builds its command dispatcher.
     */
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The requires check hides the whole tree, subcommands included, from sources below
        // gamemaster level.
        dispatcher.register(Commands.literal("happyguy")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("spawn")
                        .executes(context -> {
                            CommandSourceStack source = context.getSource();
                            ServerLevel level = source.getLevel();
                            Vec3 pos = source.getPosition();
                            // create can return null, so the result is checked before it is used.
                            HappyGuyEntity happyGuy = HappyGuyMod.HAPPY_GUY.get().create(level, EntitySpawnReason.COMMAND);
                            if (happyGuy == null) {
                                source.sendFailure(Component.literal("Happy Guy oluşturulamadı."));
                                return 0;
                            }
                            // The position is set before addFreshEntity so the entity enters the
                            // level already at the sender's coordinates.
                            happyGuy.teleportTo(pos.x, pos.y, pos.z);
                            if (!level.addFreshEntity(happyGuy)) {
                                source.sendFailure(Component.literal("Happy Guy dünyaya eklenemedi."));
                                return 0;
                            }
                            // The true argument also broadcasts the success message to other
                            // operators.
                            source.sendSuccess(() -> Component.literal("Happy Guy çağrıldı."), true);
                            return 1;
                        }))
                .then(Commands.literal("rage")
                        .then(Commands.argument("target", EntityArgument.entity())
                                .executes(context -> {
                                    CommandSourceStack source = context.getSource();
                                    // EntityArgument.entity() accepts a single entity, so a
                                    // selector matching none or several fails here with a command
                                    // error before this lambda continues.
                                    var target = EntityArgument.getEntity(context, "target");
                                    if (target instanceof LivingEntity living) {
                                        ServerLevel level = source.getLevel();
                                        // Collects every instance in this level by scanning all of
                                        // its entities.
                                        List<HappyGuyEntity> happyGuys = StreamSupport.stream(level.getAllEntities().spliterator(), false)
                                                .filter(e -> e instanceof HappyGuyEntity)
                                                .map(e -> (HappyGuyEntity) e)
                                                .collect(Collectors.toList());
                                        if (happyGuys.isEmpty()) {
                                            source.sendFailure(Component.literal("Dünyada Happy Guy bulunamadı!"));
                                            return 0;
                                        }
                                        // With several present, the choice follows the level's
                                        // iteration order, not distance to the target.
                                        HappyGuyEntity happyGuy = happyGuys.get(0);
                                        happyGuy.provokeFromCommand(living);
                                        // The wording is used for any living target, players or
                                        // not.
                                        source.sendSuccess(() -> Component.literal("Happy Guy " + target.getName().getString() + " adlı oyuncuya sinirli!"), true);
                                        return 1;
                                    }
                                    source.sendFailure(Component.literal("Hedef bir canlı olmalı!"));
                                    return 0;
                                })))
                .then(Commands.literal("kill")
                        .executes(context -> {
                            CommandSourceStack source = context.getSource();
                            ServerLevel level = source.getLevel();
                            List<HappyGuyEntity> happyGuys = StreamSupport.stream(level.getAllEntities().spliterator(), false)
                                    .filter(e -> e instanceof HappyGuyEntity)
                                    .map(e -> (HappyGuyEntity) e)
                                    .collect(Collectors.toList());
                            if (happyGuys.isEmpty()) {
                                source.sendFailure(Component.literal("Dünyada Happy Guy bulunamadı!"));
                                return 0;
                            }
                            // count ends equal to happyGuys.size(), since every entry is counted
                            // once.
                            int count = 0;
                            for (HappyGuyEntity happyGuy : happyGuys) {
                                happyGuy.forceKill();
                                count++;
                            }
                            // A final copy is needed because the message supplier lambda cannot
                            // capture the mutable count.
                            final int finalCount = count;
                            source.sendSuccess(() -> Component.literal(finalCount + " Happy Guy öldürüldü."), true);
                            // Returns 1 whatever the number killed; three kills give a message
                            // starting "3" but still a result of 1.
                            return 1;
                        })));
    }
}
