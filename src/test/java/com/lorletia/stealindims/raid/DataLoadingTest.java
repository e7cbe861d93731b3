/*
 * Checks that the four JSON data listeners (raid themes, loot values, breakable blocks and mansion
 * rooms) load the shipped data, log and skip bad files or entries, and fill in defaults for
 * missing fields. Each test builds an id-to-JSON map with apply, hands it straight to one
 * listener's apply method and captures whatever reached System.err through logged. The results are
 * read back through static accessors, so the loaded data is shared static state that every test
 * overwrites. The AfterEach hook reloads the shipped data from the classpath so that one test's
 * replacement tables never reach the next test.
 */
package com.lorletia.stealindims.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorletia.stealindims.ModItems;
import com.lorletia.stealindims.TestHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DataLoadingTest {

    static {
        // Getting the test server before any test runs is what performs the server-start load that
        // shippedDataLoadsAtServerStart checks; the returned server itself is not kept.
        TestHost.server();
    }

    /**
     * Matches the three-argument apply of each listener, so a bound method reference such as new
     * RaidThemeRegistry()::apply can be passed to the helper below.
     */
    private interface Listener {
        void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler);
    }

    /**
     * idsAndJson alternates a path and its JSON text, and each pair becomes the id test:<path>; an
     * odd count fails at idsAndJson[i + 1], and zero pairs hand the listener an empty map, which
     * the loot test uses to clear the table. The LinkedHashMap keeps the argument order when the
     * files reach the listener.
     */
    private static String apply(Listener listener, String... idsAndJson) {
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        for (int i = 0; i < idsAndJson.length; i += 2) {
            // parseString rejects malformed text before the listener sees it, so every test string
            // is valid JSON even when its shape is wrong, as "[1, 2]" is where an object is
            // expected.
            files.put(ResourceLocation.fromNamespaceAndPath("test", idsAndJson[i]), JsonParser.parseString(idsAndJson[i + 1]));
        }
        // The file map is the only real input; the resource manager is empty and the profiler
        // records nothing.
        return logged(() -> listener.apply(files, ResourceManager.EMPTY, InactiveProfiler.INSTANCE));
    }

    /**
     * Each apply in a test replaces the static tables, and test order is not fixed, so the shipped
     * data is restored after every test, including one that failed part way.
     */
    @AfterEach
    void reloadShippedData() {
        for (SimpleJsonResourceReloadListener listener : List.of(new RaidThemeRegistry(), new LootValueIndex(),
                new RaidBreakable(), new MansionRoomRegistry())) {
            listener.reloadFromClasspath();
        }
    }

    // The server start loads the shipped theme, loot values and breakable blocks, and keeps the built-in rooms.
    @Test
    void shippedDataLoadsAtServerStart() {
        RaidTheme theme = RaidThemeRegistry.themeFor(Level.OVERWORLD);
        assertNotNull(theme);
        // The shipped data defines a theme for the overworld only, so the Nether lookup gives null
        // rather than a fallback theme.
        assertNull(RaidThemeRegistry.themeFor(Level.NETHER));
        assertEquals(List.of("old_vaults", "mossy_labyrinth", "woodland_mansion", "sky_halls"),
                theme.maps().stream().map(RaidTheme.RaidMap::id).toList());
        assertEquals("mansion", theme.map("woodland_mansion").geometry());
        assertNotNull(theme.map("woodland_mansion").mansionPalette());
        assertTrue(theme.map("sky_halls").locked());
        assertFalse(theme.map("old_vaults").locked());

        assertTrue(LootValueIndex.valueOf(Items.DIAMOND) > 0);
        assertTrue(RaidBreakable.isBreakable(Blocks.DECORATED_POT.defaultBlockState()));
        assertFalse(RaidBreakable.isBreakable(Blocks.STONE_BRICKS.defaultBlockState()));
        assertFalse(RaidBreakable.isBreakable(null));
        // No mansion room files are loaded at server start, so the registry still holds the
        // built-in rooms.
        assertEquals(MansionRoomSpec.defaults(), MansionRoomRegistry.specs());
    }

    // A malformed theme and one without maps are logged and skipped; a minimal one gets every default.
    @Test
    void themeErrorsAndDefaults() {
        // Only "minimal" survives: "broken" is an array rather than an object, "no_maps" has an
        // empty map list and "no_dimension" lacks the dimension key.
        String log = apply(new RaidThemeRegistry()::apply,
                "broken", "[1, 2]",
                "no_maps", "{\"dimension\": \"minecraft:the_nether\", \"maps\": []}",
                "no_dimension", "{\"maps\": [{\"id\": \"a\", \"name\": \"A\", \"layout\": \"grid\", \"form\": \"f\"}]}",
                "minimal", "{\"dimension\": \"minecraft:the_end\", \"boss\": \"stealindims:overworld_watcher\", \"maps\": ["
                        + "{\"id\": \"a\", \"name\": \"A\", \"layout\": \"grid\", \"form\": \"f\"},"
                        + "{\"id\": \"b\", \"name\": \"B\", \"layout\": \"maze\", \"form\": \"f\", \"mob_table\": [],"
                        + " \"palette\": {\"floor\": \"minecraft:stone\"}},"
                        + "{\"id\": \"c\", \"name\": \"C\", \"layout\": \"maze\", \"form\": \"f\","
                        + " \"mob_table\": [{\"id\": \"minecraft:husk\"}]}]}");
        assertTrue(log.contains("Couldn't parse raid theme test:broken"), log);
        assertTrue(log.contains("Couldn't parse raid theme test:no_maps"), log);
        assertTrue(log.contains("Couldn't parse raid theme test:no_dimension"), log);
        // A successful load replaces the shipped theme set as a whole, so even the overworld theme
        // is gone and exactly one theme, for the End, remains.
        assertNull(RaidThemeRegistry.themeFor(Level.NETHER));
        assertNull(RaidThemeRegistry.themeFor(Level.OVERWORLD));
        assertEquals(1, RaidThemeRegistry.all().size());

        RaidTheme theme = RaidThemeRegistry.themeFor(Level.END);
        // Every field that "minimal" leaves out takes its default: a yield multiplier of 1.0, the
        // stone bricks, deepslate bricks and copper block palette, empty loot pools and a zombie
        // plus skeleton mob table.
        assertEquals(1.0f, theme.yieldMultiplier());
        assertEquals(new RaidTheme.RaidPalette(ResourceLocation.parse("minecraft:stone_bricks"),
                ResourceLocation.parse("minecraft:deepslate_bricks"), ResourceLocation.parse("minecraft:copper_block")),
                theme.palette());
        assertTrue(theme.lootPool().isEmpty());
        assertTrue(theme.specialLoot().isEmpty());
        assertEquals(List.of("minecraft:zombie", "minecraft:skeleton"),
                theme.mobTable().stream().map(entry -> entry.id().toString()).toList());
        assertTrue(theme.hasBoss());
        RaidTheme.RaidMap plain = theme.map("a");
        // A map with only id, name, layout and form gets size "medium", stays unlocked and uses
        // the "region" geometry.
        assertEquals(List.of("medium", false, "region"), List.of(plain.size(), plain.locked(), plain.geometry()));
        assertNull(plain.mobTableOverride());
        assertNull(plain.mansionPalette());
        // An empty mob_table array counts as no override, and a palette object that sets only the
        // floor takes every other block, such as the roof, from MansionPalette.defaults().
        RaidTheme.RaidMap emptyTable = theme.map("b");
        assertNull(emptyTable.mobTableOverride());
        assertEquals(ResourceLocation.parse("minecraft:stone"), emptyTable.mansionPalette().floor());
        assertEquals(MansionPalette.defaults().roof(), emptyTable.mansionPalette().roof());
        // A mob entry that gives only an id gets 1 for each of its three numeric fields.
        assertEquals(List.of(new RaidTheme.MobEntry(ResourceLocation.parse("minecraft:husk"), 1, 1, 1)),
                theme.map("c").mobTableOverride());
    }

    // Loot values merge wrapped and bare tables; a bad id is skipped, a bad file logged, a hole priced 0.
    @Test
    void lootValueFormatsAndErrors() {
        // "wrapped" nests its prices under "values" and "bare" lists them at the top level; both
        // end up in one table, "Bad Id!" is dropped without losing bread from the same file, and
        // the array file is logged and ignored as a whole.
        String log = apply(new LootValueIndex()::apply,
                "wrapped", "{\"values\": {\"minecraft:diamond\": 7, \"stealindims:master_key\": 9}}",
                "bare", "{\"minecraft:bread\": 2, \"Bad Id!\": 5}",
                "broken", "[\"minecraft:coal\"]");
        assertEquals(7, LootValueIndex.valueOf(Items.DIAMOND));
        assertEquals(9, LootValueIndex.valueOf(ModItems.MASTER_KEY.get()));
        // A stack is priced by count: 5 bread at 2 each gives 10.
        assertEquals(10, LootValueIndex.valueOf(new ItemStack(Items.BREAD, 5)));
        // Coal appeared only in the rejected file, so it has no price and appraises as 0.
        assertEquals(0, LootValueIndex.valueOf(Items.COAL));
        assertTrue(log.contains("Skipping malformed item id 'Bad Id!' in test:bare"), log);
        assertTrue(log.contains("Couldn't parse loot value table test:broken"), log);
        // 3 diamonds at 7 give 21; the empty stack and the unpriced stone add 0.
        assertEquals(21, LootValueIndex.totalValue(List.of(new ItemStack(Items.DIAMOND, 3), ItemStack.EMPTY,
                new ItemStack(Items.STONE, 64))));

        // Loading no files clears the table, so diamonds drop to 0; the captured text covers that
        // reload and two lookups of unpriced items.
        String holes = apply(new LootValueIndex()::apply) + logged(() -> {
            LootValueIndex.valueOf(Items.STONE);
            LootValueIndex.valueOf(Items.COAL);
        });
        assertEquals(0, LootValueIndex.valueOf(Items.DIAMOND));
        // split with limit -1 yields one more piece than there are matches, so this asserts that
        // "appraise as 0" was logged exactly once for the reload and both lookups together.
        assertEquals(1, holes.split("appraise as 0", -1).length - 1, holes);
    }

    // Breakable blocks: unknown and malformed ids are skipped, a file without a block list is logged.
    @Test
    void breakableSkipsUnknownBlocks() {
        // "mixed" holds a real block, an unknown id and a malformed id; "broken" uses the key
        // "block" instead of "blocks".
        String log = apply(new RaidBreakable()::apply,
                "mixed", "{\"blocks\": [\"minecraft:barrel\", \"minecraft:no_such_block\", \"Not An Id\"]}",
                "broken", "{\"block\": [\"minecraft:stone\"]}");
        assertTrue(RaidBreakable.isBreakable(Blocks.BARREL.defaultBlockState()));
        // The decorated pot was breakable in the shipped data, so its failure here shows that the
        // load replaced the shipped list instead of adding to it.
        assertFalse(RaidBreakable.isBreakable(Blocks.DECORATED_POT.defaultBlockState()));
        assertFalse(RaidBreakable.isBreakable(Blocks.STONE.defaultBlockState()));
        assertFalse(RaidBreakable.isBreakable(Blocks.AIR.defaultBlockState()));
        // The skipped id is quoted in its JSON form, quotation marks included, and a malformed id
        // is reported with the same "unknown block" message as an id that names no block.
        assertTrue(log.contains("Skipping unknown block '\"minecraft:no_such_block\"' in test:mixed"), log);
        assertTrue(log.contains("Skipping unknown block '\"Not An Id\"'"), log);
        assertTrue(log.contains("Couldn't parse raid breakable table test:broken"), log);
    }

    // Mansion rooms: good files replace the built-in mix, bad ones are skipped, none loaded keeps the defaults.
    @Test
    void mansionRoomsSkipBadFilesAndKeepDefaults() {
        // The revision is read first because each apply raises it by one, whether or not any file
        // loads.
        int revision = MansionRoomRegistry.revision();
        // Two files are valid; the other three fail on an unknown room type, an unknown loot tier
        // and a missing cells object.
        String log = apply(new MansionRoomRegistry()::apply,
                "library", "{\"type\": \"library\", \"weight\": 9, \"cells\": {\"min_w\": 2, \"max_w\": 3, \"max_h\": 2},"
                        + " \"props\": [{\"kind\": \"bookshelf\", \"at\": \"walls\", \"height\": 3}, {\"kind\": \"lamp\"}],"
                        + " \"loot_tier\": \"high\"}",
                "court", "{\"type\": \"courtyard\", \"cells\": {}}",
                "unknown_type", "{\"type\": \"ballroom\", \"cells\": {}}",
                "unknown_tier", "{\"type\": \"hall\", \"cells\": {}, \"loot_tier\": \"legendary\"}",
                "no_cells", "{\"type\": \"guest\"}");
        // The library keeps its weight 9 and cell bounds, its unset cell bound comes out as 1, and
        // its lamp prop defaults to "center" with height 0; the courtyard gets weight 1, every
        // cell bound 1, no props and the NONE loot tier. The list holds only these two, so a
        // successful load replaces the built-in rooms.
        assertEquals(List.of(
                new MansionRoomSpec(MansionLayout.RoomType.LIBRARY, 9, 2, 3, 1, 2, true, List.of(
                        new MansionRoomSpec.Prop("bookshelf", "walls", 3), new MansionRoomSpec.Prop("lamp", "center", 0)),
                        MansionRoomSpec.LootTier.HIGH),
                new MansionRoomSpec(MansionLayout.RoomType.COURTYARD, 1, 1, 1, 1, 1, false, List.of(),
                        MansionRoomSpec.LootTier.NONE)), MansionRoomRegistry.specs());
        // The rejected hall file adds nothing, and the built-in rooms are no longer present to
        // supply one.
        assertNull(MansionRoomRegistry.find(MansionLayout.RoomType.HALL));
        assertEquals(revision + 1, MansionRoomRegistry.revision());
        assertTrue(log.contains("Couldn't parse mansion room test:unknown_type"), log);
        assertTrue(log.contains("Couldn't parse mansion room test:unknown_tier"), log);
        assertTrue(log.contains("Couldn't parse mansion room test:no_cells"), log);
        // The summary line counts the three rejected files.
        assertTrue(log.contains("skipped 3"), log);

        // When every file fails, nothing is loaded and the registry falls back to the built-in
        // defaults, still raising the revision once more.
        apply(new MansionRoomRegistry()::apply, "unknown_type", "{\"type\": \"ballroom\", \"cells\": {}}");
        assertEquals(MansionRoomSpec.defaults(), MansionRoomRegistry.specs());
        assertEquals(revision + 2, MansionRoomRegistry.revision());
    }

    /**
     * Swaps System.err for an in-memory stream with autoflush, and the finally block puts the real
     * stream back even if the action throws.
     */
    private static String logged(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        // The captured text is echoed to the real stderr so that it still shows in the test
        // output, then returned for assertions.
        err.print(log);
        return log.toString();
    }
}
