package com.lorletia.stealindims.raid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A raid session: the initiator and the party members.
 *
 * <p>A session runs in phases: {@link Phase#WAITING} (waiting in the lobby), {@link Phase#COUNTDOWN}
 * (the countdown), {@link Phase#STARTED} (the raid: the timer to bleed-out, the loot zones).
 * Sessions are ticked by {@link RaidSessionManager#tick}.
 */
public final class RaidSession
{
    /** Size of a member's personal zone. */
    public static final int PERSONAL_ZONE_SIZE = 27;
    /** Size of the shared storage. */
    public static final int PUBLIC_STORAGE_SIZE = 54;
    /** How a raid ended. */
    public enum Outcome
    {
        EXTRACTED,
        UNDER_QUOTA,
        DIED,
        ABANDONED
    }

    /** Raid phases. The timer and bleed-out run only in STARTED. */
    public enum Phase { WAITING, COUNTDOWN, STARTED }

    private final UUID initiator;
    private final ResourceKey<Level> raidDimension;
    private final ResourceKey<Level> hostDimension;
    private final RaidDifficulty difficulty;
    private final RaidTheme.RaidMap map;
    private final RaidTheme theme;
    private final long seed;
    private final GlobalPos returnPoint;

    /**
     * A LinkedHashSet keeps join order, with the initiator first because the constructor adds
     * them.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    private final Set<UUID> readyMembers = new LinkedHashSet<>();
    private Phase phase = Phase.WAITING;
    /** gameTime of the raid's start; -1 before the start. */
    private long startGameTime = -1;
    /** gameTime bleed-out begins; Long.MAX_VALUE before the start (the timer doesn't tick). */
    private long bleedStartGameTime = Long.MAX_VALUE;
    /** gameTime the countdown (COUNTDOWN) ends. */
    private long countdownEndGameTime;
    /** Party size at the start. */
    private int partySize;
    /**
     * Stays 0 until markBleed is first called.
     */
    private long lastBleedGameTime;
    /** Minutes already announced; each once per session. */
    private final Set<Integer> warnedMinutes = new HashSet<>();

    /** Each member's personal zone, plus the shared section. */
    private final Map<UUID, RaidCrateZone> personalZones = new HashMap<>();
    /**
     * The shared section exists from construction, while personal zones are created only on first
     * use.
     */
    private final RaidCrateZone publicStorage = new RaidCrateZone(PUBLIC_STORAGE_SIZE);

    /** Teleport taxes: how many, and their total value. */
    private int teleportTaxCount;
    private long teleportTaxValue;

    /** Snapshot of the loot at death. */
    private List<ItemStack> deathSnapshot = List.of();

    public RaidSession(UUID initiator,
                       ResourceKey<Level> hostDimension,
                       ResourceKey<Level> raidDimension,
                       RaidTheme theme,
                       RaidTheme.RaidMap map,
                       RaidDifficulty difficulty,
                       long seed,
                       GlobalPos returnPoint)
    {
        this.initiator = initiator;
        this.hostDimension = hostDimension;
        this.raidDimension = raidDimension;
        this.theme = theme;
        this.map = map;
        this.difficulty = difficulty;
        this.seed = seed;
        this.returnPoint = returnPoint;
        this.members.add(initiator);
    }

    public UUID initiator() { return initiator; }
    public ResourceKey<Level> raidDimension() { return raidDimension; }
    public ResourceKey<Level> hostDimension() { return hostDimension; }
    public RaidDifficulty difficulty() { return difficulty; }
    public RaidTheme theme() { return theme; }
    public RaidTheme.RaidMap map() { return map; }

    /** The raid's geometry for its map, difficulty and seed. */
    public RaidGeometry geometry() { return RaidGeometry.of(map, difficulty, seed); }
    public long seed() { return seed; }
    public GlobalPos returnPoint() { return returnPoint; }

    /**
     * This returns a copy, so callers can't change membership through it.
     */
    public Set<UUID> members() { return Set.copyOf(members); }
    /** The current party (members who left are already taken out). */
    public int playerCount() { return members.size(); }
    /** The party the raid started with; before the start, the current party. */
    public int partySize() { return phase == Phase.STARTED ? partySize : members.size(); }
    public boolean isMember(UUID playerId) { return members.contains(playerId); }
    /**
     * Adding an existing member does nothing.
     */
    public void addMember(UUID playerId) { members.add(playerId); }
    /** Removes a member who left; their ready flag is cleared too. */
    public void removeMember(UUID playerId)
    {
        members.remove(playerId);
        readyMembers.remove(playerId);
    }
    /** No members are left in the session. */
    public boolean isEmpty() { return members.isEmpty(); }

    /** The current phase. */
    public Phase phase() { return phase; }

    /** A member's ready flag. */
    public boolean isReady(UUID playerId) { return readyMembers.contains(playerId); }
    /** An unmodifiable snapshot of the ready members. */
    public Set<UUID> readyMembers() { return Set.copyOf(readyMembers); }

    /** Toggles ready (members only). */
    public void setReady(UUID playerId, boolean ready)
    {
        // Ready flags are kept only for current members.
        if (!members.contains(playerId)) return;
        if (ready) readyMembers.add(playerId);
        else readyMembers.remove(playerId);
    }

    /** Every member is ready. An empty session is not ready. */
    public boolean allReady()
    {
        // containsAll on an empty set is true, which is why emptiness is checked first.
        return !members.isEmpty() && readyMembers.containsAll(members);
    }

    /** Enters the countdown phase for N seconds. */
    public void beginCountdown(long gameTime, int seconds)
    {
        phase = Phase.COUNTDOWN;
        // There are 20 ticks per second, so 10 seconds at gameTime 1000 ends at 1200. The 20L
        // keeps the product in long.
        countdownEndGameTime = gameTime + seconds * 20L;
    }

    /** Resets the countdown back to waiting. */
    public void backToWaiting()
    {
        phase = Phase.WAITING;
        // The phase check in isCountdownOver keeps this 0 from reading as an already ended
        // countdown.
        countdownEndGameTime = 0;
    }

    /** Seconds left in the countdown; never below 0. */
    public int countdownSeconds(long gameTime)
    {
        // Integer division truncates, so 39 ticks left shows as 1 second.
        return (int) Math.max(0, (countdownEndGameTime - gameTime) / 20L);
    }

    /** The countdown is over: time to fix the raid's start. */
    public boolean isCountdownOver(long gameTime)
    {
        return phase == Phase.COUNTDOWN && gameTime >= countdownEndGameTime;
    }

    /** Fixes the raid's start: the party is fixed and the timer to bleed-out starts. */
    public void beginStart(long gameTime)
    {
        phase = Phase.STARTED;
        // This fixes the party size used by partySize() for the rest of the raid.
        partySize = members.size();
        startGameTime = gameTime;
        // For example, a 600 s limit starting at gameTime 1000 makes bleed-out begin at 13000.
        bleedStartGameTime = gameTime + difficulty.timeLimitSeconds() * 20L;
    }

    /** Seconds the raid has run; 0 before the start. */
    public int elapsedSeconds(long gameTime)
    {
        if (phase != Phase.STARTED) return 0;
        return (int) Math.max(0, (gameTime - startGameTime) / 20L);
    }

    /** Seconds left until bleed-out begins; the full limit before the start. */
    public int remainingSeconds(long gameTime)
    {
        if (phase != Phase.STARTED) return difficulty.timeLimitSeconds();
        return (int) Math.max(0, (bleedStartGameTime - gameTime) / 20L);
    }

    /** The signed timer remainder (negative once bleed-out begins); the full limit before the start. */
    public int signedRemainingSeconds(long gameTime)
    {
        if (phase != Phase.STARTED) return difficulty.timeLimitSeconds();
        // This is not clamped. Division truncates toward zero, so 1 to 19 ticks past bleed start
        // still read 0 and -1 appears at 20 ticks.
        return (int) ((bleedStartGameTime - gameTime) / 20L);
    }

    /** Has bleed-out begun (the timer went negative)? Always false if the raid hasn't started. */
    public boolean isBleedingOut(long gameTime)
    {
        return phase == Phase.STARTED && gameTime >= bleedStartGameTime;
    }

    /** The deadline in gameTime: 10 seconds after bleed-out begins. */
    public long bleedOutDeadline() { return bleedStartGameTime + 200L; }

    /** Time of the last bleed tick. */
    public long lastBleedGameTime() { return lastBleedGameTime; }

    public void markBleed(long gameTime) { lastBleedGameTime = gameTime; }

    /** Marks a minute as announced; true if it wasn't yet. */
    public boolean markWarned(int minutes)
    {
        // Set.add returns false for a minute already present, so each minute is announced at most
        // once.
        return warnedMinutes.add(minutes);
    }

    /** The player's personal zone (created on first use). */
    public RaidCrateZone personalZone(UUID playerId)
    {
        return personalZones.computeIfAbsent(playerId, id -> new RaidCrateZone(PERSONAL_ZONE_SIZE));
    }

    /** The crate's shared section. */
    public RaidCrateZone publicStorage()
    {
        return publicStorage;
    }

    /** Takes a member's zone out and returns a snapshot of its loot; an empty list if there was no zone. */
    public List<ItemStack> removePersonalZone(UUID playerId)
    {
        RaidCrateZone zone = personalZones.remove(playerId);
        // The entry is gone afterwards, so allLootStacks and submittedValue no longer count this
        // member's loot.
        return zone == null ? List.of() : zone.snapshot();
    }

    /** All the session's loot, from every zone. */
    public List<ItemStack> allLootStacks()
    {
        List<ItemStack> stacks = new ArrayList<>();
        for (RaidCrateZone zone : personalZones.values())
            stacks.addAll(zone.snapshot());
        stacks.addAll(publicStorage.snapshot());
        return stacks;
    }

    /** The party's extraction quota: base × (1 + 0.3×(N−1)). */
    public long requiredValue(int playerCount)
    {
        // For example, a base of 1000 with 3 players gives 1000 × 1.6 = 1600, and 1 player gives
        // the base. A count of 0 would give 0.7 × base.
        return Math.round(difficulty.requiredValue() * (1.0 + 0.3 * (playerCount - 1)));
    }

    /** Total value of all the session's loot. */
    public long submittedValue()
    {
        // This is recomputed from every zone on each call, with no cached total.
        return LootValueIndex.totalValue(allLootStacks());
    }

    /**
     * True when the loot value reaches the quota for the given party size; equality passes.
     */
    public boolean meetsThreshold(int playerCount)
    {
        return submittedValue() >= requiredValue(playerCount);
    }

    /** Records a teleport tax. */
    public void addTeleportTax(long value)
    {
        teleportTaxCount++;
        teleportTaxValue += value;
    }

    public int teleportTaxCount() { return teleportTaxCount; }
    public long teleportTaxValue() { return teleportTaxValue; }

    /** Keeps an unmodifiable copy of the loot snapshot at death. */
    public void setDeathSnapshot(List<ItemStack> snapshot)
    {
        // List.copyOf throws on a null list or a null element.
        deathSnapshot = List.copyOf(snapshot);
    }

    /** The loot snapshot at death; empty if none was kept. */
    public List<ItemStack> deathSnapshot()
    {
        return deathSnapshot;
    }
}
