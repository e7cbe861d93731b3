/*
 * Fills raid containers with loot. contents() picks tier rolls by container kind, and each roll
 * goes through addTier into roll() for a weighted pick from the theme's tier list. Every resulting
 * stack is then marked as raid loot. forPot seeds a fresh positional random from the session seed
 * and block position, so a pot's contents can be recomputed on demand instead of stored. The
 * player overload finds that seed through the player's raid session.
 */
package com.lorletia.stealindims.raid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Rolls raid container loot from the theme's loot pool. Only the gold chest can add a master key,
 * and only on difficulty A or S. Every item is stamped with {@link RaidLootMark}.
 */
public final class RaidLootGenerator {
    public enum Kind { POT, BARREL, BLUE, PURPLE, GOLD }

    private static final float POT_UNCOMMON_CHANCE = 0.10f;
    private static final float GOLD_KEY_CHANCE = 0.05f;
    private static final ResourceLocation MASTER_KEY =
            ResourceLocation.fromNamespaceAndPath("stealindims", "master_key");

    private RaidLootGenerator() {}

    /** Rolls the contents of one container of the given kind. */
    public static List<ItemStack> contents(RaidTheme theme, RaidDifficulty difficulty, Kind kind, RandomSource random) {
        // An empty pool returns at once, before any roll or marking, and the same empty list is
        // returned for every kind.
        if (theme.lootPool().isEmpty()) return List.of();
        float multiplier = theme.yieldMultiplier();
        List<ItemStack> contents = new ArrayList<>();
        switch (kind) {
            case POT -> {
                addTier(contents, theme, random, 0, multiplier);
                // A pot yields one or two stacks: one tier-0 roll, plus a tier-1 roll about one
                // time in ten. Any roll that comes back empty adds nothing.
                if (random.nextFloat() < POT_UNCOMMON_CHANCE) addTier(contents, theme, random, 1, multiplier);
            }
            case BARREL -> {
                addTier(contents, theme, random, 0, multiplier);
                addTier(contents, theme, random, 0, multiplier);
            }
            case BLUE -> {
                addTier(contents, theme, random, 0, multiplier);
                addTier(contents, theme, random, 1, multiplier);
            }
            case PURPLE -> {
                addTier(contents, theme, random, 1, multiplier);
                addTier(contents, theme, random, 1, multiplier);
                addTier(contents, theme, random, 2, multiplier);
            }
            case GOLD -> {
                addTier(contents, theme, random, 2, multiplier);
                addTier(contents, theme, random, 2, multiplier);
                addTier(contents, theme, random, 3, multiplier);
                // The difficulty check runs before the random draw, so lower difficulties never
                // consume that extra random value.
                if (canDropMasterKey(difficulty) && random.nextFloat() < GOLD_KEY_CHANCE) {
                    // Looked up by id; skipped when the item isn't registered.
                    Item key = BuiltInRegistries.ITEM.get(MASTER_KEY);
                    if (key != Items.AIR) contents.add(new ItemStack(key));
                }
            }
        }
        // Marking runs after every roll, so the master key stack is flagged along with the rest.
        for (ItemStack stack : contents) {
            RaidLootMark.mark(stack);
        }
        return contents;
    }

    /**
     * Pot yield derived from the session seed and the pot's position, so the same pot always
     * rolls the same loot.
     */
    public static List<ItemStack> forPot(RaidTheme theme, RaidDifficulty difficulty, long seed, BlockPos pos) {
        // Each call builds its own RandomSource, so the result depends only on seed, theme,
        // difficulty and position, not on call order. The same pot rerolls identically.
        return contents(theme, difficulty, Kind.POT,
                RandomSource.create(seed).forkPositional().at(pos));
    }

    public static List<ItemStack> forPot(ServerPlayer player, BlockPos pos) {
        RaidSession session = RaidSessionManager.sessionOf(player);
        // A player with no raid session gets no pot loot rather than an error.
        if (session == null) return List.of();
        return forPot(session.theme(), session.difficulty(), session.seed(), pos);
    }

    private static boolean canDropMasterKey(RaidDifficulty difficulty) {
        return difficulty == RaidDifficulty.A || difficulty == RaidDifficulty.S;
    }

    private static void addTier(List<ItemStack> contents, RaidTheme theme, RandomSource random, int tier, float multiplier) {
        // Empty results are dropped, so a container can hold fewer stacks than its tier rolls.
        ItemStack stack = roll(random, theme.lootPool().tier(tier), multiplier);
        if (!stack.isEmpty()) contents.add(stack);
    }

    /**
     * Weighted pick over the unbanned drops. For example, weights 3, 0 and 5 count as 3, 1 and 5,
     * giving total 9. A pick of 0–2 selects the first drop, 3 selects the second, and 4–8 selects
     * the third.
     */
    public static ItemStack roll(RandomSource random, List<RaidTheme.LootDrop> drops, float countMultiplier) {
        // Banned items never roll; weights below 1 count as 1.
        List<RaidTheme.LootDrop> candidates = new ArrayList<>(drops.size());
        int total = 0;
        for (RaidTheme.LootDrop drop : drops) {
            if (!isBanned(drop.item())) {
                candidates.add(drop);
                total += Math.max(1, drop.weight());
            }
        }
        if (candidates.isEmpty() || total <= 0) return ItemStack.EMPTY;
        int pick = random.nextInt(total);
        for (RaidTheme.LootDrop drop : candidates) {
            pick -= Math.max(1, drop.weight());
            if (pick < 0) {
                Item item = BuiltInRegistries.ITEM.get(drop.item());
                if (item == Items.AIR) return ItemStack.EMPTY;
                // The count is capped at the item's stack limit and raised to at least one. A roll
                // of 80 for a 64-stack item gives 64, and 0 gives 1.
                int size = Math.min(drop.rollCount(random, countMultiplier), item.getDefaultMaxStackSize());
                return new ItemStack(item, Math.max(1, size));
            }
        }
        return ItemStack.EMPTY;
    }

    public static boolean isBanned(ResourceLocation itemId) {
        Item item = BuiltInRegistries.ITEM.get(itemId);
        // Unregistered ids resolve to air and so count as banned, which keeps them out of the
        // weight total.
        return item == Items.AIR || new ItemStack(item).is(RaidTags.BANNED);
    }
}
