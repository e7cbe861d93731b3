/*
 * Shows a client-side screen where the player picks a raid difficulty and map from a
 * RaidSelectInfoPayload, then sends the pick to the server as a StartRaidPayload. The constructor
 * seeds the selection, either from a group lobby or from the highest playable unlocked tier and
 * the first selectable map. Each time init runs it lays out one button row per difficulty and one
 * per map. Clicking a row stores the pick and calls rebuildWidgets, which runs init again so the
 * markers and the depart button state follow the selection. render draws headings at Y positions
 * recorded in init, and depart checks the selection again before sending.
 */
package com.lorletia.stealindims.client;

import com.lorletia.stealindims.net.RaidSelectInfoPayload;
import com.lorletia.stealindims.net.StartRaidPayload;
import com.lorletia.stealindims.raid.RaidDifficulty;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Raid selection screen. It is a plain client {@link Screen}, not a container menu:
 * difficulty and map are picked from two columns of buttons, and on depart the
 * choice is sent to the server.
 */
public class RaidSelectScreen extends Screen {

    private static final int ROW_WIDTH = 260;
    private static final int ROW_HEIGHT = 20;
    /**
     * Each row advances by its height plus a 2 pixel gap.
     */
    private static final int ROW_STEP = ROW_HEIGHT + 2;

    private final RaidSelectInfoPayload info;
    private RaidDifficulty selectedDifficulty;
    private RaidSelectInfoPayload.MapEntry selectedMap;
    private Button departButton;
    /**
     * Recomputed on every init and read by syncDepartButton.
     */
    private boolean anyMapSelectable;
    /**
     * These label positions are set during init and only read by render.
     */
    private int difficultyLabelY;
    private int mapLabelY;
    private int hintY;

    public RaidSelectScreen(RaidSelectInfoPayload info) {
        super(Component.translatable("gui.stealindims.select.title"));
        this.info = info;
        RaidDifficulty[] tiers = RaidDifficulty.values();
        RaidSelectInfoPayload.LobbyInfo lobby = info.lobby();
        if (lobby != null) {
            // Group mode: difficulty and map are taken from the lobby instead of
            // being picked here.
            int ordinal = Math.min(Math.max(lobby.difficultyOrdinal(), 0), tiers.length - 1);
            this.selectedDifficulty = tiers[ordinal];
            // An unknown lobby map id falls back to the first listed map, or to null if the list
            // is empty.
            this.selectedMap = mapById(lobby.mapId());
            return;
        }
        // Default to the highest *playable* unlock: a tier unlocked but not yet
        // playable is skipped.
        int entry = Math.min(Math.max(info.highestUnlocked(), 0), tiers.length - 1);
        // The walk stops at index 0, so tier 0 is kept even when it is not playable; depart then
        // refuses to send.
        while (entry > 0 && !tiers[entry].playable()) {
            entry--;
        }
        this.selectedDifficulty = tiers[entry];
        // Null when the payload lists no maps; syncDepartButton and depart both handle that case.
        this.selectedMap = defaultMap();
    }

    /** Default pick: the first selectable map, else the first map. */
    @Nullable
    private RaidSelectInfoPayload.MapEntry defaultMap() {
        for (RaidSelectInfoPayload.MapEntry entry : this.info.maps()) {
            if (entry.selectable()) {
                return entry;
            }
        }
        // A list with no selectable map still preselects its first entry, so there is a visible
        // selection that depart will reject.
        return firstMap();
    }

    @Nullable
    private RaidSelectInfoPayload.MapEntry firstMap() {
        return this.info.maps().isEmpty() ? null : this.info.maps().get(0);
    }

    @Nullable
    private RaidSelectInfoPayload.MapEntry mapById(String rawId) {
        // The first entry is remembered so that a missing id yields it instead of null.
        RaidSelectInfoPayload.MapEntry first = null;
        for (RaidSelectInfoPayload.MapEntry entry : this.info.maps()) {
            if (first == null) {
                first = entry;
            }
            if (entry.id().equals(rawId)) {
                return entry;
            }
        }
        return first;
    }

    @Override
    protected void init() {
        // A group lobby reads, it does not choose: rows show the group's
        // pick and stay inactive, the depart button becomes "join".
        boolean locked = this.info.lobby() != null;
        int rowX = this.width / 2 - ROW_WIDTH / 2;
        // Top of the first difficulty row; each section heading sits 12 pixels above its first
        // row.
        int y = 46;

        this.difficultyLabelY = y - 12;
        for (RaidDifficulty difficulty : RaidDifficulty.values()) {
            // In a lobby every tier counts as unlocked, so no locked suffix is added and the rows
            // only mirror the lobby.
            boolean unlocked = locked || difficulty.ordinal() <= this.info.highestUnlocked();
            boolean playable = difficulty.playable();
            boolean selected = difficulty == this.selectedDifficulty;
            Button row = Button.builder(label(difficulty, unlocked, playable, selected),
                            b -> {
                                this.selectedDifficulty = difficulty;
                                // rebuildWidgets clears the widgets and reruns init, which moves
                                // the selection marker and resyncs the depart button.
                                this.rebuildWidgets();
                            })
                    .bounds(rowX, y, ROW_WIDTH, ROW_HEIGHT)
                    .build();
            // A group mirrors the lobby's pick; a tier not yet playable is never
            // selectable.
            row.active = !locked && unlocked && playable;
            this.addRenderableWidget(row);
            y += ROW_STEP;
        }

        // Adds an 8 pixel gap between the difficulty block and the map block.
        y += 8;

        this.mapLabelY = y - 12;
        this.anyMapSelectable = false;
        for (RaidSelectInfoPayload.MapEntry entry : this.info.maps()) {
            if (entry.selectable()) {
                this.anyMapSelectable = true;
            }
            // Matching uses equals against the stored entry, so after a rebuild the same entry
            // from info is marked again.
            boolean selected = entry.equals(this.selectedMap);
            Button row = Button.builder(mapLabel(entry, selected),
                            b -> {
                                this.selectedMap = entry;
                                this.rebuildWidgets();
                            })
                    .bounds(rowX, y, ROW_WIDTH, ROW_HEIGHT)
                    .build();
            row.active = !locked && entry.selectable();
            this.addRenderableWidget(row);
            y += ROW_STEP;
        }

        // Lobby caption and hint go below the rows.
        this.hintY = y + 6;
        Component departLabel = Component.translatable(locked
                ? "gui.stealindims.join" : "gui.stealindims.depart");
        this.departButton = this.addRenderableWidget(Button.builder(departLabel, b -> this.depart())
                .bounds(this.width / 2 - 60, this.height - 32, 120, 20)
                .build());
        // This must run after departButton is assigned, or the null guard would skip it.
        this.syncDepartButton();
    }

    /** Enable depart only when the current selection is actually usable. */
    private void syncDepartButton() {
        // Guards calls made before the first init has created the button.
        if (this.departButton == null) {
            return;
        }
        // A group lobby does not need any selectable map in the list.
        boolean mapAvailable = this.info.lobby() != null || this.anyMapSelectable;
        // A null map passes this check, but depart still returns early when no map is selected.
        boolean mapOpen = this.selectedMap == null || this.selectedMap.selectable();
        this.departButton.active = mapAvailable && mapOpen;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Text is drawn after super.render so it sits over the background and widgets.
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 16, 0xFFFFFF);
        graphics.drawCenteredString(this.font, hostLabel(), this.width / 2, 30, ChatFormatting.GRAY.getColor());
        graphics.drawString(this.font, Component.translatable("gui.stealindims.select.difficulty"),
                this.width / 2 - ROW_WIDTH / 2, this.difficultyLabelY, ChatFormatting.YELLOW.getColor());
        graphics.drawString(this.font, Component.translatable("gui.stealindims.select.map"),
                this.width / 2 - ROW_WIDTH / 2, this.mapLabelY, ChatFormatting.YELLOW.getColor());
        RaidSelectInfoPayload.LobbyInfo lobby = this.info.lobby();
        if (lobby != null) {
            graphics.drawCenteredString(this.font, lobbyLine(lobby),
                    this.width / 2, this.hintY, ChatFormatting.GREEN.getColor());
        }
        graphics.drawCenteredString(this.font, Component.translatable("gui.stealindims.select.hint"),
                this.width / 2, this.hintY + 12, ChatFormatting.GRAY.getColor());
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game ticking while the screen is open.
        return false;
    }

    private void depart() {
        // This repeats the button's checks, so a stale or null selection sends nothing.
        if (this.selectedMap == null || !this.selectedMap.selectable()) {
            return;
        }
        // A group lobby skips the playable check: its difficulty was fixed by the lobby.
        boolean inLobby = this.info.lobby() != null;
        if (!inLobby && !this.selectedDifficulty.playable()) {
            return;
        }
        // Only the tier ordinal and map id go to the server; what they mean there is decided by
        // the receiver.
        PacketDistributor.sendToServer(new StartRaidPayload(this.selectedDifficulty.ordinal(), this.selectedMap.id()));
        // Closes only after a successful send; the early returns leave the screen open.
        this.onClose();
    }

    /** Group-mode line: the lobby's difficulty, map and member count. */
    private Component lobbyLine(RaidSelectInfoPayload.LobbyInfo lobby) {
        RaidDifficulty[] tiers = RaidDifficulty.values();
        // Uses the same clamp as the constructor, so the line shows the same tier that the rows
        // mark.
        int ordinal = Math.min(Math.max(lobby.difficultyOrdinal(), 0), tiers.length - 1);
        RaidSelectInfoPayload.MapEntry lobbyMap = mapById(lobby.mapId());
        // When the list is empty, the raw lobby id is shown in place of a name.
        String mapName = lobbyMap == null ? lobby.mapId() : lobbyMap.name();
        return Component.translatable("gui.stealindims.select.lobby",
                tiers[ordinal].displayName(), mapName, lobby.memberCount());
    }

    private Component hostLabel() {
        return Component.translatable("gui.stealindims.select.host",
                RaidClientState.dimensionName(this.info.hostDimension()));
    }

    private static Component label(RaidDifficulty difficulty, boolean unlocked, boolean playable, boolean selected) {
        // The keep ratio is shown as a rounded percent: 0.5 gives 50 and 0.333 gives 33.
        Component line = Component.translatable("gui.stealindims.select.difficulty_row",
                difficulty.shortName(),
                RaidClientState.formatClock(difficulty.timeLimitSeconds()),
                Math.round(difficulty.equipmentKeepRatio() * 100F),
                RaidClientState.formatValue(difficulty.requiredValue()));
        // Two spaces stand in for the marker so that unselected rows line up with "▶ ".
        Component label = Component.literal(selected ? "▶ " : "  ").append(line);
        if (!unlocked) {
            // The locked suffix takes precedence, so a locked tier never also shows the under
            // construction suffix.
            return label.copy().append(Component.translatable("gui.stealindims.select.locked"));
        }
        return playable ? label
                : label.copy().append(Component.translatable("gui.stealindims.select.under_construction"));
    }

    private static Component mapLabel(RaidSelectInfoPayload.MapEntry entry, boolean selected) {
        // The form and size values pick the translation keys directly, so each value needs its own
        // key.
        Component line = Component.translatable("gui.stealindims.select.map_row",
                entry.name(),
                Component.translatable("gui.stealindims.form." + entry.form()),
                Component.translatable("gui.stealindims.size." + entry.size()));
        Component label = Component.literal(selected ? "▶ " : "  ").append(line);
        // A locked map still appears in the list; whether it can be clicked is decided by
        // selectable in init, not by locked.
        return entry.locked() ? label.copy().append(Component.translatable("gui.stealindims.select.locked_map")) : label;
    }
}
