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
 * Сессия рейда: инициатор и участники пати.
 *
 * <p>Сессия идёт поэтапно: {@link Phase#WAITING} (ожидание в лобби), {@link Phase#COUNTDOWN}
 * (обратный отсчёт), {@link Phase#STARTED} (рейд: таймер до bleed-out, зоны лута).
 * Тики сессий вызывает {@link RaidSessionManager#tick}.
 */
public final class RaidSession
{
    /** Размер личной зоны участника. */
    public static final int PERSONAL_ZONE_SIZE = 27;
    /** Размер общего хранилища. */
    public static final int PUBLIC_STORAGE_SIZE = 54;
    /** Итог рейда. */
    public enum Outcome
    {
        EXTRACTED,
        UNDER_QUOTA,
        DIED,
        ABANDONED
    }

    /** Фазы рейда. Таймер и bleed-out работают только в STARTED. */
    public enum Phase { WAITING, COUNTDOWN, STARTED }

    private final UUID initiator;
    private final ResourceKey<Level> raidDimension;
    private final ResourceKey<Level> hostDimension;
    private final RaidDifficulty difficulty;
    private final RaidTheme.RaidMap map;
    private final RaidTheme theme;
    private final long seed;
    private final GlobalPos returnPoint;

    private final Set<UUID> members = new LinkedHashSet<>();
    private final Set<UUID> readyMembers = new LinkedHashSet<>();
    private Phase phase = Phase.WAITING;
    /** gameTime старта рейда; -1 до старта. */
    private long startGameTime = -1;
    /** gameTime начала bleed-out; до старта — Long.MAX_VALUE (таймер не тикает). */
    private long bleedStartGameTime = Long.MAX_VALUE;
    /** gameTime окончания обратного отсчёта (COUNTDOWN). */
    private long countdownEndGameTime;
    /** Размер пати на момент старта. */
    private int partySize;
    private long lastBleedGameTime;
    /** Минуты, о которых уже объявлено, за сессию — по разу. */
    private final Set<Integer> warnedMinutes = new HashSet<>();

    /** Личная зона каждого участника + общая секция. */
    private final Map<UUID, RaidCrateZone> personalZones = new HashMap<>();
    private final RaidCrateZone publicStorage = new RaidCrateZone(PUBLIC_STORAGE_SIZE);

    /** Телепорт-налоги: количество и суммарная стоимость. */
    private int teleportTaxCount;
    private long teleportTaxValue;

    /** Снимок лута на момент смерти. */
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

    public UUID playerId() { return initiator; }
    public ResourceKey<Level> raidDimension() { return raidDimension; }
    public ResourceKey<Level> hostDimension() { return hostDimension; }
    public RaidDifficulty difficulty() { return difficulty; }
    public RaidTheme theme() { return theme; }
    public RaidTheme.RaidMap map() { return map; }

    /** Геометрия рейда по карте, сложности и сиду. */
    public RaidGeometry geometry() { return RaidGeometry.of(map, difficulty, seed); }
    public long seed() { return seed; }
    public GlobalPos returnPoint() { return returnPoint; }

    public Set<UUID> members() { return Set.copyOf(members); }
    /** Текущая пати (вышедшие уже вычтены). */
    public int playerCount() { return members.size(); }
    /** Пати, с которой стартовал рейд; до старта равна текущей. */
    public int partySize() { return phase == Phase.STARTED ? partySize : members.size(); }
    public boolean isMember(UUID playerId) { return members.contains(playerId); }
    public void addMember(UUID playerId) { members.add(playerId); }
    /** Убрать выбывшего; «готов»-флаг тоже снимается. */
    public void removeMember(UUID playerId)
    {
        members.remove(playerId);
        readyMembers.remove(playerId);
    }
    /** В сессии не осталось участников. */
    public boolean isEmpty() { return members.isEmpty(); }

    /** Текущая фаза. */
    public Phase phase() { return phase; }

    /** Флаг «готов» участника. */
    public boolean isReady(UUID playerId) { return readyMembers.contains(playerId); }
    /** Неизменяемый снимок готовых. */
    public Set<UUID> readyMembers() { return Set.copyOf(readyMembers); }

    /** Переключить «готов» (только для участников). */
    public void setReady(UUID playerId, boolean ready)
    {
        if (!members.contains(playerId)) return;
        if (ready) readyMembers.add(playerId);
        else readyMembers.remove(playerId);
    }

    /** Все участники готовы. Пустая сессия не готова. */
    public boolean allReady()
    {
        return !members.isEmpty() && readyMembers.containsAll(members);
    }

    /** Войти в фазу обратного отсчёта на N секунд. */
    public void beginCountdown(long gameTime, int seconds)
    {
        phase = Phase.COUNTDOWN;
        countdownEndGameTime = gameTime + seconds * 20L;
    }

    /** Сбросить обратный отсчёт в ожидание. */
    public void backToWaiting()
    {
        phase = Phase.WAITING;
        countdownEndGameTime = 0;
    }

    /** Сколько секунд осталось отсчёта; не меньше 0. */
    public int countdownSeconds(long gameTime)
    {
        return (int) Math.max(0, (countdownEndGameTime - gameTime) / 20L);
    }

    /** Время отсчёта вышло — пора фиксировать начало рейда. */
    public boolean isCountdownOver(long gameTime)
    {
        return phase == Phase.COUNTDOWN && gameTime >= countdownEndGameTime;
    }

    /** Зафиксировать старт рейда: фиксируем пати и начинаем отсчёт таймера до bleed-out. */
    public void beginStart(long gameTime)
    {
        phase = Phase.STARTED;
        partySize = members.size();
        startGameTime = gameTime;
        bleedStartGameTime = gameTime + difficulty.timeLimitSeconds() * 20L;
    }

    /** Сколько секунд рейд уже идёт; 0 до старта. */
    public int elapsedSeconds(long gameTime)
    {
        if (phase != Phase.STARTED) return 0;
        return (int) Math.max(0, (gameTime - startGameTime) / 20L);
    }

    /** Сколько секунд осталось до начала bleed-out; до старта — полный лимит. */
    public int remainingSeconds(long gameTime)
    {
        if (phase != Phase.STARTED) return difficulty.timeLimitSeconds();
        return (int) Math.max(0, (bleedStartGameTime - gameTime) / 20L);
    }

    /** Знаковый остаток таймера (отрицательный после начала bleed-out); до старта — полный лимит. */
    public int signedRemainingSeconds(long gameTime)
    {
        if (phase != Phase.STARTED) return difficulty.timeLimitSeconds();
        return (int) ((bleedStartGameTime - gameTime) / 20L);
    }

    /** Пошёл ли bleed-out (таймер ушёл в минус)? Всегда false, если рейд не начат. */
    public boolean isBleedingOut(long gameTime)
    {
        return phase == Phase.STARTED && gameTime >= bleedStartGameTime;
    }

    /** Дедлайн в gameTime: 10 секунд после начала bleed-out. */
    public long bleedOutDeadline() { return bleedStartGameTime + 200L; }

    /** Время последнего bleed-тика. */
    public long lastBleedGameTime() { return lastBleedGameTime; }

    public void markBleed(long gameTime) { lastBleedGameTime = gameTime; }

    /** Отметить минуту как объявленную; true — если ещё не было. */
    public boolean markWarned(int minutes)
    {
        return warnedMinutes.add(minutes);
    }

    /** Личная зона игрока (лениво создаётся). */
    public RaidCrateZone personalZone(UUID playerId)
    {
        return personalZones.computeIfAbsent(playerId, id -> new RaidCrateZone(PERSONAL_ZONE_SIZE));
    }

    /** Общая секция крейта. */
    public RaidCrateZone publicStorage()
    {
        return publicStorage;
    }

    /** Изъять зону участника и вернуть снимок её лута; пустой список, если зоны не было. */
    public List<ItemStack> removePersonalZone(UUID playerId)
    {
        RaidCrateZone zone = personalZones.remove(playerId);
        return zone == null ? List.of() : zone.snapshot();
    }

    /** Весь лут сессии из всех зон. */
    public List<ItemStack> allLootStacks()
    {
        List<ItemStack> stacks = new ArrayList<>();
        for (RaidCrateZone zone : personalZones.values())
            stacks.addAll(zone.snapshot());
        stacks.addAll(publicStorage.snapshot());
        return stacks;
    }

    /** Порог выхода с пати: базовый × (1 + 0.3×(N−1)). */
    public long requiredValue(int playerCount)
    {
        return Math.round(difficulty.requiredValue() * (1.0 + 0.3 * (playerCount - 1)));
    }

    /** Суммарный value всего лута сессии. */
    public long submittedValue()
    {
        return LootValueIndex.totalValue(allLootStacks());
    }

    public boolean meetsThreshold(int playerCount)
    {
        return submittedValue() >= requiredValue(playerCount);
    }

    /** Учесть телепорт-налог. */
    public void addTeleportTax(long value)
    {
        teleportTaxCount++;
        teleportTaxValue += value;
    }

    public int teleportTaxCount() { return teleportTaxCount; }
    public long teleportTaxValue() { return teleportTaxValue; }

    /** Сохранить неизменяемую копию снимка лута на момент смерти. */
    public void setDeathSnapshot(List<ItemStack> snapshot)
    {
        deathSnapshot = List.copyOf(snapshot);
    }

    /** Снимок лута на момент смерти; пустой, если не сохранялся. */
    public List<ItemStack> deathSnapshot()
    {
        return deathSnapshot;
    }
}
