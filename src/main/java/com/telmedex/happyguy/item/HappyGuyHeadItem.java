/*
 * Defines the Happy Guy head item: it stacks to one, has rare rarity, resists fire and is
 * registered under the key it is given. getArmorTexture returns the same armor texture path for
 * any stack, wearer, slot or type.
 */
package com.telmedex.happyguy.item;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

public class HappyGuyHeadItem extends Item {
    private static final Identifier ARMOR_TEXTURE = Identifier.fromNamespaceAndPath("happy_guy", "textures/models/armor/happy_guy_head_layer_0.png");

    public HappyGuyHeadItem(ResourceKey<Item> itemKey) {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.RARE).fireResistant().setId(itemKey));
    }

    public String getArmorTexture(ItemStack stack, LivingEntity entity, EquipmentSlot slot, String type) {
        return ARMOR_TEXTURE.toString();
    }
}
