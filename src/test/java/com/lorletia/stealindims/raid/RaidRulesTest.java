/*
 * Unit-level checks of the raid rules: session phases, clock and value quota, crate-zone inserts,
 * return-point decisions and their NBT, difficulty unlocking, the loot mark, and loot rolling.
 * Most tests build their objects directly and compare exact numbers; SERVER is read only for
 * registry access in the NBT round trip. tieredTheme gives each loot tier one distinct item, so
 * the item list a container produces shows which tiers it rolled and in what order, and items also
 * asserts that every generated stack is marked. Loot tests use a seed of 42, with tolerance bands
 * where they count outcomes over many rolls.
 */
package com.lorletia.stealindims.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.TestHost;
import com.lorletia.stealindims.raid.RaidLootGenerator.Kind;
import com.lorletia.stealindims.raid.RaidReturnPolicy.Decision;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class RaidRulesTest {

    /**
     * Declared before THEME, so static initialisation obtains the test server before the theme
     * registry is queried.
     */
    private static final MinecraftServer SERVER = TestHost.server();
    private static final RaidTheme THEME = RaidThemeRegistry.themeFor(Level.OVERWORLD);

    private static RaidTheme.LootDrop drop(Item item, int weight) {
        // Both trailing count values are 1, so at a multiplier of 1.0 each roll of this drop
        // yields a single item.
        return new RaidTheme.LootDrop(BuiltInRegistries.ITEM.getKey(item), weight, 1, 1);
    }

    /** A theme whose tiers hold one item each: bread, iron, diamond, netherite. */
    private static RaidTheme tieredTheme() {
        var pool = new RaidTheme.LootPool(List.of(drop(Items.BREAD, 1)), List.of(drop(Items.IRON_INGOT, 1)),
                List.of(drop(Items.DIAMOND, 1)), List.of(drop(Items.NETHERITE_INGOT, 1)));
        // Keeps the overworld theme's dimension, palette and maps, and passes a multiplier of 1.0,
        // empty lists and null for the other arguments.
        return new RaidTheme(THEME.dimension(), 1.0F, THEME.palette(), pool, List.of(), List.of(), THEME.maps(), null);
    }

    private static List<Item> items(List<ItemStack> stacks) {
        assertTrue(stacks.stream().allMatch(RaidLootMark::isMarked));
        return stacks.stream().map(ItemStack::getItem).toList();
    }

    @Test // RaidSession: ready and countdown phases, the clock before and after the start, bleed-out, party quota
    void sessionPhasesClockAndQuota() {
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        RaidSession session = new RaidSession(first, Level.OVERWORLD, RaidDimensions.OVERWORLD_RAID, THEME,
                THEME.maps().get(0), RaidDifficulty.B, 1L, GlobalPos.of(Level.OVERWORLD, BlockPos.ZERO));
        session.addMember(second);
        session.setReady(first, true);
        // Marking a UUID that is not in the party ready is ignored, so readyMembers stays just the
        // first member.
        session.setReady(UUID.randomUUID(), true);
        assertEquals(Set.of(first), session.readyMembers());
        assertFalse(session.allReady());
        session.setReady(second, true);
        assertTrue(session.allReady());

        // 16 seconds is 320 ticks, so a countdown begun at tick 100 ends at 420, and
        // countdownSeconds clamps to 0 once past that, as at tick 1000.
        session.beginCountdown(100, 16);
        assertEquals(16, session.countdownSeconds(100));
        assertEquals(0, session.countdownSeconds(1000));
        assertFalse(session.isCountdownOver(419));
        assertTrue(session.isCountdownOver(420));
        // After backToWaiting and before any start, the clock reads the full 1500 seconds (25
        // minutes) left with none elapsed, and bleed-out never begins even near Long.MAX_VALUE.
        session.backToWaiting();
        assertFalse(session.isCountdownOver(1000));
        assertEquals(1500, session.remainingSeconds(100_000));
        assertEquals(1500, session.signedRemainingSeconds(100_000));
        assertEquals(0, session.elapsedSeconds(100_000));
        assertFalse(session.isBleedingOut(Long.MAX_VALUE - 1));

        session.beginCountdown(100, 16);
        session.beginStart(420);
        // After the start, removing a member leaves partySize at 2.
        session.removeMember(second);
        assertEquals(RaidSession.Phase.STARTED, session.phase());
        assertEquals(2, session.partySize());
        // 1200 ticks after the start at 420 is 60 seconds elapsed and 1500 - 60 = 1440 left.
        assertEquals(60, session.elapsedSeconds(420 + 1200));
        assertEquals(1440, session.remainingSeconds(420 + 1200));
        // Bleed-out begins at 420 + 30000 = 30420. At 100 ticks past it, remainingSeconds clamps
        // to 0 while signedRemainingSeconds reports -5. The deadline is 200 ticks (10 seconds)
        // after bleed-out begins.
        long bleed = 420 + 1500 * 20;
        assertFalse(session.isBleedingOut(bleed - 1));
        assertTrue(session.isBleedingOut(bleed));
        assertEquals(0, session.remainingSeconds(bleed + 100));
        assertEquals(-5, session.signedRemainingSeconds(bleed + 100));
        assertEquals(bleed + 200, session.bleedOutDeadline());
        // markWarned returns true only the first time for a given minute.
        assertTrue(session.markWarned(8));
        assertFalse(session.markWarned(8));

        // The quota rises by 1935 for each added member over the checked party sizes 1 to 3.
        assertEquals(6450, session.requiredValue(1));
        assertEquals(8385, session.requiredValue(2));
        assertEquals(10320, session.requiredValue(3));
        // 8 netherite in the first member's zone plus 10 diamonds in public storage total 8400,
        // which meets the two-member quota of 8385. Taking the zone back returns the 8 netherite,
        // and the diamonds alone fall short even of the one-member quota.
        session.personalZone(first).insert(new ItemStack(Items.NETHERITE_INGOT, 8));
        session.publicStorage().insert(new ItemStack(Items.DIAMOND, 10));
        assertEquals(8400, session.submittedValue());
        assertTrue(session.meetsThreshold(session.partySize()));
        assertEquals(8, session.removePersonalZone(first).get(0).getCount());
        assertFalse(session.meetsThreshold(1));
        // A member with no personal zone gets an empty list.
        assertEquals(List.of(), session.removePersonalZone(second));
    }

    @Test // RaidCrateZone: insert merges then fills free slots, takes all or nothing, snapshots are copies
    void crateZoneInsertAndSnapshot() {
        // Two slots, with 60 coal in slot 1. The 69 coal exceed the 4 + 64 = 68 free, so the
        // insert is refused and nothing changes.
        RaidCrateZone zone = new RaidCrateZone(2);
        zone.setItem(1, new ItemStack(Items.COAL, 60));
        ItemStack tooMany = new ItemStack(Items.COAL, 69);
        assertFalse(zone.insert(tooMany));
        assertEquals(60, zone.getItem(1).getCount());
        assertTrue(zone.getItem(0).isEmpty());
        // Marked coal does not merge into the unmarked 60, so it lands in empty slot 0. A further
        // 61 marked coal exceed that slot's 60 free, so it stays at 4.
        ItemStack marked = new ItemStack(Items.COAL, 4);
        RaidLootMark.mark(marked);
        assertTrue(zone.insert(marked));
        assertTrue(RaidLootMark.isMarked(zone.getItem(0)));
        assertEquals(60, zone.getItem(1).getCount());
        assertFalse(zone.insert(marked.copyWithCount(61)));
        assertEquals(4, zone.getItem(0).getCount());

        // Merging comes first: slot 2 fills from 50 to 64 with 14 coal, then the other 86 fill
        // free slots 0 and 1 as 64 and 22. The caller's stack keeps its count of 100.
        RaidCrateZone fresh = new RaidCrateZone(3);
        fresh.setItem(2, new ItemStack(Items.COAL, 50));
        ItemStack coal = new ItemStack(Items.COAL, 100);
        assertTrue(fresh.insert(coal));
        assertEquals(100, coal.getCount());
        assertEquals(List.of(64, 22, 64), List.of(fresh.getItem(0).getCount(), fresh.getItem(1).getCount(),
                fresh.getItem(2).getCount()));

        // With slot 1 emptied, the snapshot holds only the two non-empty stacks. Shrinking a
        // snapshot entry leaves the zone's slot 0 at 64.
        fresh.setItem(1, ItemStack.EMPTY);
        List<ItemStack> snapshot = fresh.snapshot();
        assertEquals(2, snapshot.size());
        snapshot.get(0).shrink(10);
        assertEquals(64, fresh.getItem(0).getCount());
    }

    @Test // RaidReturnPolicy: who is sent home and where, past raid-level points; the return point's NBT
    void returnPolicyDecisionsAndNbt() {
        GlobalPos portal = GlobalPos.of(Level.OVERWORLD, new BlockPos(5, 70, -9));
        GlobalPos raid = GlobalPos.of(RaidDimensions.OVERWORLD_RAID, BlockPos.ZERO);
        GlobalPos bed = GlobalPos.of(Level.NETHER, new BlockPos(1, 40, 1));
        GlobalPos spawn = GlobalPos.of(Level.OVERWORLD, BlockPos.ZERO);
        // Only the (true, false) combination sends the player home: to the recorded point when
        // there is one, otherwise to the fallback.
        assertEquals(Decision.LEAVE_ALONE, RaidReturnPolicy.decide(false, false, portal));
        assertEquals(Decision.LEAVE_ALONE, RaidReturnPolicy.decide(true, true, portal));
        assertEquals(Decision.RETURN_TO_RECORDED_POINT, RaidReturnPolicy.decide(true, false, portal));
        assertEquals(Decision.RETURN_TO_FALLBACK, RaidReturnPolicy.decide(true, false, null));
        // A recorded point is used unless it lies in a raid dimension. The bed is next, then spawn
        // when the bed is also in a raid dimension. The fallback goes to the bed, or to spawn when
        // there is no bed, and LEAVE_ALONE gives null.
        assertEquals(portal, RaidReturnPolicy.target(Decision.RETURN_TO_RECORDED_POINT, portal, bed, spawn));
        assertEquals(bed, RaidReturnPolicy.target(Decision.RETURN_TO_RECORDED_POINT, raid, bed, spawn));
        assertEquals(spawn, RaidReturnPolicy.target(Decision.RETURN_TO_RECORDED_POINT, raid, raid, spawn));
        assertEquals(bed, RaidReturnPolicy.target(Decision.RETURN_TO_FALLBACK, portal, bed, spawn));
        assertEquals(spawn, RaidReturnPolicy.target(Decision.RETURN_TO_FALLBACK, portal, null, spawn));
        assertNull(RaidReturnPolicy.target(Decision.LEAVE_ALONE, portal, bed, spawn));

        CompoundTag data = new CompoundTag();
        assertNull(RaidReturnPolicy.read(data));
        RaidReturnPolicy.write(data, bed);
        assertEquals(bed, RaidReturnPolicy.read(data));
        RaidReturnPolicy.clear(data);
        assertFalse(RaidReturnPolicy.isStored(data));
        // A return point missing its y, or holding a dimension string that is not a valid resource
        // id, reads back as null.
        CompoundTag partial = new CompoundTag();
        partial.putString("dimension", "minecraft:overworld");
        partial.putInt("x", 1);
        partial.putInt("z", 1);
        data.put(RaidReturnPolicy.TAG_RETURN_POINT, partial);
        assertNull(RaidReturnPolicy.read(data));
        partial.putInt("y", 1);
        partial.putString("dimension", "Not An Id!");
        data.put(RaidReturnPolicy.TAG_RETURN_POINT, partial);
        assertNull(RaidReturnPolicy.read(data));
    }

    @Test // RaidProgress: clearing a tier unlocks the next once, never lowers; its NBT, unknown names read as C
    void progressUnlocksAndNbt() {
        // A fresh record unlocks only C. unlockAfter(C) returns B the first time and null once B
        // is already unlocked, and unlockUpTo(B) likewise returns null.
        RaidProgress progress = new RaidProgress();
        assertTrue(progress.isUnlocked(RaidDifficulty.C));
        assertFalse(progress.isUnlocked(RaidDifficulty.B));
        assertEquals(RaidDifficulty.B, progress.unlockAfter(RaidDifficulty.C));
        assertNull(progress.unlockAfter(RaidDifficulty.C));
        assertNull(progress.unlockUpTo(RaidDifficulty.B));
        // Jumping straight to S also unlocks A. After that, unlockAfter(A) finds its next tier
        // already open and unlockAfter(S) has no tier above, so both return null.
        assertEquals(RaidDifficulty.S, progress.unlockUpTo(RaidDifficulty.S));
        assertNull(progress.unlockAfter(RaidDifficulty.A));
        assertNull(progress.unlockAfter(RaidDifficulty.S));
        assertTrue(progress.isUnlocked(RaidDifficulty.A));

        RaidProgress loaded = new RaidProgress();
        loaded.deserializeNBT(SERVER.registryAccess(), progress.serializeNBT(SERVER.registryAccess()));
        assertEquals(RaidDifficulty.S, loaded.highestUnlocked());
        CompoundTag unknown = new CompoundTag();
        // An unrecognised tier name under HighestUnlocked loads as C.
        unknown.putString("HighestUnlocked", "Z");
        loaded.deserializeNBT(SERVER.registryAccess(), unknown);
        assertEquals(RaidDifficulty.C, loaded.highestUnlocked());
    }

    @Test // RaidLootMark: marking is idempotent and ignores empty stacks; clearing keeps other custom data
    void lootMarkAndClear() {
        ItemStack bread = new ItemStack(Items.BREAD);
        // Marking EMPTY leaves it unmarked, and marking bread twice is the same as marking it
        // once. Clearing removes the custom data component entirely when the mark was its only
        // content.
        RaidLootMark.mark(ItemStack.EMPTY);
        assertFalse(RaidLootMark.isMarked(ItemStack.EMPTY));
        RaidLootMark.mark(bread);
        RaidLootMark.mark(bread);
        assertTrue(RaidLootMark.isMarked(bread));
        RaidLootMark.clear(bread);
        assertFalse(RaidLootMark.isMarked(bread));
        assertNull(bread.get(DataComponents.CUSTOM_DATA));

        // Clearing removes only the mark and keeps the stack's own "other" key.
        CompoundTag own = new CompoundTag();
        own.putInt("other", 7);
        ItemStack tagged = new ItemStack(Items.BREAD);
        tagged.set(DataComponents.CUSTOM_DATA, CustomData.of(own));
        RaidLootMark.mark(tagged);
        assertTrue(RaidLootMark.isMarked(tagged));
        RaidLootMark.clear(tagged);
        assertFalse(RaidLootMark.isMarked(tagged));
        assertTrue(tagged.get(DataComponents.CUSTOM_DATA).contains("other"));
    }

    @Test // RaidLootGenerator: each container's tiers, weights, banned items never roll, master key only on A/S
    void lootGeneratorTiersWeightsBansAndKey() {
        RaidTheme theme = tieredTheme();
        RandomSource random = RandomSource.create(42L);
        Item bread = Items.BREAD;
        Item iron = Items.IRON_INGOT;
        Item diamond = Items.DIAMOND;
        Item netherite = Items.NETHERITE_INGOT;
        Item key = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("stealindims", "master_key"));
        // With one item per tier, a C barrel rolls two tier-one items, a blue container rolls one
        // tier-one and one tier-two item, and a purple container rolls two tier-two items and one
        // tier-three item.
        assertEquals(List.of(bread, bread), items(RaidLootGenerator.contents(theme, RaidDifficulty.C, Kind.BARREL, random)));
        assertEquals(List.of(bread, iron), items(RaidLootGenerator.contents(theme, RaidDifficulty.C, Kind.BLUE, random)));
        assertEquals(List.of(iron, iron, diamond), items(RaidLootGenerator.contents(theme, RaidDifficulty.C, Kind.PURPLE, random)));
        Map<List<Item>, Integer> pots = new HashMap<>();
        Map<RaidDifficulty, Integer> keys = new HashMap<>();
        // Over 1000 rounds, C pots give exactly two distinct item lists, with bread plus iron
        // appearing 51 to 149 times. Gold containers at every difficulty begin with diamond,
        // diamond, netherite. A fourth item that is the master key never appears on C or B and
        // appears more than 20 times each on A and S.
        for (int i = 0; i < 1000; i++) {
            pots.merge(items(RaidLootGenerator.contents(theme, RaidDifficulty.C, Kind.POT, random)), 1, Integer::sum);
            for (RaidDifficulty difficulty : RaidDifficulty.values()) {
                List<Item> gold = items(RaidLootGenerator.contents(theme, difficulty, Kind.GOLD, random));
                assertEquals(List.of(diamond, diamond, netherite), gold.subList(0, 3));
                keys.merge(difficulty, gold.size() == 4 && gold.get(3) == key ? 1 : 0, Integer::sum);
            }
        }
        assertEquals(2, pots.size());
        assertTrue(pots.get(List.of(bread, iron)) > 50 && pots.get(List.of(bread, iron)) < 150, pots::toString);
        assertEquals(0, keys.get(RaidDifficulty.C) + keys.get(RaidDifficulty.B));
        assertTrue(keys.get(RaidDifficulty.A) > 20 && keys.get(RaidDifficulty.S) > 20, keys::toString);

        int heavy = 0;
        // Expects diamond in 2801 to 3199 of 4000 rolls, about three in four.
        List<RaidTheme.LootDrop> weighted = List.of(drop(diamond, 3), drop(bread, 0));
        for (int i = 0; i < 4000; i++) {
            heavy += RaidLootGenerator.roll(random, weighted, 1.0F).is(diamond) ? 1 : 0;
        }
        assertTrue(heavy > 2800 && heavy < 3200, "diamond rolled " + heavy);
        var unknown = new RaidTheme.LootDrop(ResourceLocation.fromNamespaceAndPath("stealindims", "nothing"), 1000, 1, 1);
        // Once diamond is banned, only bread can come out, despite its weight of 1 against 1000
        // for each of the other two drops. With just banned and unknown drops left, the roll is
        // empty.
        RaidTags.BANNED.bind(List.of(BuiltInRegistries.ITEM.getKey(diamond)));
        for (int i = 0; i < 200; i++) {
            assertTrue(RaidLootGenerator.roll(random, List.of(drop(diamond, 1000), unknown, drop(bread, 1)), 1.0F).is(bread));
        }
        assertTrue(RaidLootGenerator.roll(random, List.of(drop(diamond, 1), unknown), 1.0F).isEmpty());
        // 50 items at a multiplier of 2.0 would be 100, and the result is capped at bread's stack
        // size of 64.
        assertEquals(64, RaidLootGenerator.roll(random, List.of(new RaidTheme.LootDrop(
                BuiltInRegistries.ITEM.getKey(bread), 1, 50, 50)), 2.0F).getCount());
        RaidTheme empty = new RaidTheme(THEME.dimension(), 1.0F, THEME.palette(),
                new RaidTheme.LootPool(List.of(), List.of(), List.of(), List.of()), List.of(), List.of(), List.of(), null);
        // An empty pool yields no stacks at all, not even on S gold.
        assertEquals(List.of(), RaidLootGenerator.contents(empty, RaidDifficulty.S, Kind.GOLD, random));
    }
}
