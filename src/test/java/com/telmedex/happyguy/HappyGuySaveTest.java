/*
 * Checks that a provoked Happy Guy's state survives saving and loading. It is saved 410 ticks into
 * its rage, and two protective keys are added by hand. The tag is then loaded into a fresh entity,
 * and saving that entity again must give an equal tag.
 */
package com.telmedex.happyguy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmedex.happyguy.entity.HappyGuyEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

class HappyGuySaveTest {
    @Test
    void angerTargetPursuitProtectionAndChunkKeysSurviveSaveAndLoad() throws Exception {
        MinecraftServer server = TestHost.server();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        HappyGuyEntity happyGuy = TestHost.spawn(server.overworld(), 0.5D, 65.0D, 0.5D);
        happyGuy.provokeFromCommand(dev);
        TestHost.tick(server, 410);

        CompoundTag saved = new CompoundTag();
        happyGuy.addAdditionalSaveData(new ValueOutput(saved));
        // By 410 ticks into the rage it holds 9 chunk tickets and a pursuit speed above 1.
        assertEquals(9, saved.get("HappyGuyTicketCount"));
        assertTrue((double) saved.get("HappyGuyPursuitSpeed") > 1.0D);
        // Written straight into the tag so the protective fields are loaded and saved without
        // setting them up in play.
        saved.put("HappyGuyProtectiveCooldown", 300);
        saved.put("HappyGuyProtectiveTarget", dev.getUUID().toString());

        HappyGuyEntity loaded = HappyGuyMod.HAPPY_GUY.get().create(server.overworld(), EntitySpawnReason.COMMAND);
        loaded.readAdditionalSaveData(new ValueInput(saved));
        assertTrue(loaded.isAngry());
        assertEquals(410, loaded.getRageTicks());
        CompoundTag resaved = new CompoundTag();
        loaded.addAdditionalSaveData(new ValueOutput(resaved));
        // Whole-tag equality means every key, the added ones included, is written back unchanged.
        assertEquals(saved, resaved);
    }
}
