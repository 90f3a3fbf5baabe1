// Stand-in for the host's Items: only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = item("air");
    public static final Item BLACKSTONE = block("blackstone", Blocks.BLACKSTONE);
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item DARK_OAK_LOG = block("dark_oak_log", Blocks.DARK_OAK_LOG);
    public static final Item OAK_LOG = block("oak_log", Blocks.OAK_LOG);
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS);
    public static final Item OBSIDIAN = block("obsidian", Blocks.OBSIDIAN);
    public static final Item LANTERN = block("lantern", Blocks.LANTERN);
    /**
     * A plain Item here, not a block item as in the host, so byBlock gives AIR for the torch
     * block.
     */
    public static final Item TORCH = item("torch");
    public static final Item BLAZE_POWDER = item("blaze_powder");
    public static final Item BLAZE_ROD = item("blaze_rod");
    public static final Item COAL = item("coal");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties().fireResistant()));
    public static final Item PRISMARINE_SHARD = item("prismarine_shard");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item STICK = item("stick");
    /**
     * The host's ender pearl, bow and trident have their own classes; here they are plain items,
     * so using them only passes.
     */
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item BOW = register("bow", new Item(new Item.Properties().durability(384)));
    public static final Item TRIDENT = register("trident", new Item(new Item.Properties().durability(250).rarity(Rarity.EPIC)));
    public static final Item BREAD = food("bread", 5, 0.6F);
    public static final Item COOKED_BEEF = food("cooked_beef", 8, 0.8F);
    public static final Item COOKED_COD = food("cooked_cod", 5, 0.6F);
    public static final Item GOLDEN_CARROT = food("golden_carrot", 6, 1.2F);
    public static final Item GOLDEN_SWORD = register("golden_sword", new SwordItem(Tiers.GOLD,
            new Item.Properties().attributes(SwordItem.createAttributes(Tiers.GOLD, 3, -2.4F))));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON,
            new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(Tiers.NETHERITE,
            new Item.Properties().fireResistant().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON,
            new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 6, -3.1F))));
    /**
     * No attributes, so no attack damage or speed modifiers, unlike the host's iron pickaxe.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, new Item.Properties()));
    public static final Item LEATHER_HELMET = armor("leather_helmet", ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, 5);
    public static final Item TURTLE_HELMET = armor("turtle_helmet", ArmorMaterials.TURTLE, ArmorItem.Type.HELMET, 25);
    public static final Item CHAINMAIL_CHESTPLATE = armor("chainmail_chestplate", ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE, 15);
    public static final Item IRON_HELMET = armor("iron_helmet", ArmorMaterials.IRON, ArmorItem.Type.HELMET, 15);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, 15);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, 15);
    public static final Item GOLDEN_HELMET = armor("golden_helmet", ArmorMaterials.GOLD, ArmorItem.Type.HELMET, 7);
    public static final Item GOLDEN_CHESTPLATE = armor("golden_chestplate", ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE, 7);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, 33);
    /**
     * Unlike the host, netherite armor is not made fire resistant here.
     */
    public static final Item NETHERITE_HELMET = armor("netherite_helmet", ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, 37);
    public static final Item NETHERITE_CHESTPLATE = armor("netherite_chestplate", ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, 37);

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }

    private static Item item(String id) {
        return register(id, new Item(new Item.Properties()));
    }

    private static Item block(String id, Block block) {
        return register(id, new BlockItem(block, new Item.Properties()));
    }

    private static Item food(String id, int nutrition, float saturationModifier) {
        return register(id, new Item(new Item.Properties().food(
                new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build())));
    }

    private static Item armor(String id, net.minecraft.core.Holder<ArmorMaterial> material, ArmorItem.Type type, int durability) {
        return register(id, new ArmorItem(material, type, new Item.Properties().durability(type.getDurability(durability))));
    }
}
