/*
 * Declares the mod's sound, entity-type and item registries and wires its event listeners. Sound
 * events, the entity type, the spawn egg and the head item are held in deferred registers that are
 * attached to the mod bus group in the constructor. The constructor also adds Forge-bus listeners
 * for command registration, the per-tick natural spawner and living damage. On the mod bus it adds
 * listeners for common setup, creative tab contents and entity attributes, and it runs client-only
 * initialisation when running on the client dist. The damage listener provokes the entity at its
 * attacker and caps each hit so the hit cannot bring health below one.
 */
package com.telmedex.happyguy;

import com.telmedex.happyguy.client.ClientModEvents;
import com.telmedex.happyguy.entity.HappyGuyEntity;
import com.telmedex.happyguy.item.HappyGuyHeadItem;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(HappyGuyMod.MODID)
public class HappyGuyMod {
    public static final String MODID = "happy_guy";

    /**
     * Entries added to these registers are only collected; they take effect once each register is
     * attached to the bus in the constructor.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    /**
     * Registers a variable-range sound whose identifier uses the mod id and the same name as its
     * registry entry, so "happy_guy_step" becomes happy_guy:happy_guy_step.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                Identifier.fromNamespaceAndPath(MODID, name)));
    }

    public static final RegistryObject<SoundEvent> HAPPY_GUY_AMBIENT = sound("happy_guy_ambient");
    public static final RegistryObject<SoundEvent> HAPPY_GUY_TRANSFORM = sound("happy_guy_transform");
    public static final RegistryObject<SoundEvent> HAPPY_GUY_ATTACK = sound("happy_guy_attack");
    public static final RegistryObject<SoundEvent> HAPPY_GUY_HURT = sound("happy_guy_hurt");
    public static final RegistryObject<SoundEvent> HAPPY_GUY_RECONSTITUTE = sound("happy_guy_reconstitute");
    public static final RegistryObject<SoundEvent> HAPPY_GUY_STEP = sound("happy_guy_step");
    public static final RegistryObject<SoundEvent> HAPPY_GUY_SNARL = sound("happy_guy_snarl");
    public static final RegistryObject<SoundEvent> HAPPY_GUY_TANTRUM = sound("happy_guy_tantrum");
    public static final RegistryObject<SoundEvent> HAPPY_GUY_SCREAM = sound("happy_guy_scream");

    /**
     * Hitbox is 1.15 blocks wide and 3.25 tall; clientTrackingRange is in chunks, and
     * updateInterval 2 sends position updates every second tick.
     */
    public static final RegistryObject<EntityType<HappyGuyEntity>> HAPPY_GUY =
            ENTITIES.register("happy_guy", () -> EntityType.Builder.of(HappyGuyEntity::new, MobCategory.MONSTER)
                    .sized(1.15F, 3.25F)
                    .clientTrackingRange(12)
                    .updateInterval(2)
                    .build(ENTITIES.key("happy_guy")));

    /**
     * The supplier calls HAPPY_GUY.get() when the item is built, so the entity type must already
     * be registered at that point.
     */
    public static final RegistryObject<Item> HAPPY_GUY_SPAWN_EGG =
            ITEMS.register("happy_guy_spawn_egg", () -> new SpawnEggItem(new Item.Properties()
                    .spawnEgg(HAPPY_GUY.get())
                    .setId(ITEMS.key("happy_guy_spawn_egg"))));

    public static final RegistryObject<Item> HAPPY_GUY_HEAD =
            ITEMS.register("happy_guy_head", () -> new HappyGuyHeadItem(ITEMS.key("happy_guy_head")));

    private int watchdogCounter;

    public HappyGuyMod() {
        BusGroup bus = FMLJavaModLoadingContext.get().getModBusGroup();

        // Register commands
        RegisterCommandsEvent.BUS.addListener(HappyGuyCommands::registerCommands);

        // Register natural spawning
        TickEvent.ServerTickEvent.Post.BUS.addListener(HappyGuyNaturalSpawner::onServerTick);

        // Register entity events
        LivingDamageEvent.BUS.addListener(HappyGuyMod::onHappyGuyDamage);

        // These three calls must run during mod construction so the deferred entries are present
        // when the registry events fire.
        ENTITIES.register(bus);
        ITEMS.register(bus);
        SOUNDS.register(bus);

        FMLCommonSetupEvent.getBus(bus).addListener(this::commonSetup);
        // Runs once per creative tab being built, adding the spawn egg only to the spawn-egg tab
        // and the head only to the combat tab.
        BuildCreativeModeTabContentsEvent.getBus(bus).addListener(event -> {
            if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
                event.accept(HAPPY_GUY_SPAWN_EGG);
            }
            if (event.getTabKey() == CreativeModeTabs.COMBAT) {
                event.accept(HAPPY_GUY_HEAD);
            }
        });
        // The entity type gets its attribute set here, built from HappyGuyEntity.createAttributes.
        EntityAttributeCreationEvent.getBus(bus).addListener(event -> event.put(HAPPY_GUY.get(), HappyGuyEntity.createAttributes().build()));

        // Guarded by dist so a dedicated server never calls into the client event class.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientModEvents.init();
        }
    }

    private void commonSetup(FMLCommonSetupEvent event) {
    }

    /**
     * Forge-bus listener for every living entity's damage; non-matching entities return at once.
     */
    private static void onHappyGuyDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof HappyGuyEntity happyGuy)) return;
        // Changes are made only on the server side.
        if (happyGuy.level().isClientSide()) return;

        float newDamage = event.getAmount();
        // Zero or negative damage exits before provocation, so such hits neither anger the entity
        // nor get capped.
        if (newDamage <= 0.0F) return;

        // Oyuncu hasar veriyorsa kızdır
        Entity source = event.getSource().getEntity();
        // Any living attacker other than the entity itself triggers provocation, not only players.
        if (source instanceof LivingEntity attacker && attacker != happyGuy) {
            happyGuy.provokeFromCommand(attacker);
        }

        // Damage is capped so ordinary hits always leave at least one health point
        float maximumSafeDamage = Math.max(0.0F, happyGuy.getHealth() - 1.0F);
        // Example: at 20 health a 30-point hit is cut to 19, leaving 1; at 1 health or less the
        // cap is 0, so the hit deals nothing.
        if (newDamage > maximumSafeDamage) {
            event.setAmount(maximumSafeDamage);
        }
    }

}
