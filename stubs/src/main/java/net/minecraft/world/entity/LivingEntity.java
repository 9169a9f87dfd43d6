// Stand-in for Minecraft's LivingEntity: attributes and health; hurt posts LivingDamageEvent, then
// takes health, sets hurtTime 10 and plays the hurt sound; death at 0 health and removal 20 ticks
// later; equipment; line of sight.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float yHeadRot;
    private int deathTime;
    public int hurtTime;
    public float yBodyRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = EntityAttributeCreationEvent.SUPPLIERS.getOrDefault(type, createLivingAttributes().build());
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return new AttributeSupplier.Builder().add(Attributes.MAX_HEALTH, 20.0D).add(Attributes.MOVEMENT_SPEED, 0.1D);
    }

    public double getAttributeValue(Identifier attribute) {
        return attributes.getValue(attribute);
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public void heal(float amount) {
        setHealth(health + amount);
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    /**
     * Every call on a live entity lands in full here, with no armor reduction or invulnerability
     * ticks, unlike Minecraft, where a hit during the invulnerable window after another mostly
     * does nothing.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive()) {
            return false;
        }
        float dealt = LivingDamageEvent.BUS.post(new LivingDamageEvent(this, source, amount)).getAmount();
        if (dealt <= 0.0F) {
            return false;
        }
        setHealth(health - dealt);
        hurtTime = 10;
        level().log("hurt " + getName().getString() + " by " + dealt + ", health " + health, position());
        SoundEvent sound = getHurtSound(source);
        if (sound != null) playSound(sound, 1.0F, 1.0F);
        if (health <= 0.0F) die(source);
        return true;
    }

    /**
     * Only logs and plays the death sound here, unlike Minecraft, which also drops loot and
     * experience and, under Forge, posts LivingDeathEvent first.
     */
    public void die(DamageSource source) {
        level().log("death " + getName().getString(), position());
        SoundEvent sound = getDeathSound();
        if (sound != null) playSound(sound, 1.0F, 1.0F);
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    @Override
    protected void aiStep() {
        if (hurtTime > 0) hurtTime--;
        if (health <= 0.0F && !level().isClientSide()) tickDeath();
    }

    protected void tickDeath() {
        if (++deathTime >= 20) {
            remove(RemovalReason.KILLED);
        }
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /**
     * No distance limit here, unlike Minecraft, which gives false past 128 blocks.
     */
    public boolean hasLineOfSight(Entity other) {
        return other.level() == level() && level().clip(new ClipContext(getEyePosition(), other.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putDouble("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        health = (float) input.getDoubleOr("Health", health);
    }
}
