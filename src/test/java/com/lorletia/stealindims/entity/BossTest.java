/*
 * Runs the raid's watcher boss end to end on a live test server. It covers reaching the boss
 * through the mansion portal, the boss bar and damage, when each skill releases, how the gap
 * between casts depends on health, and the spawn egg and animation controller. Skills are forced
 * by loading a skill, its elapsed state ticks and a cooldown through readAdditionalSaveData. The
 * server is then ticked for exactly the lengths and release ticks that the clip timings report, so
 * the assertions land on the boss's own timing.
 */
package com.lorletia.stealindims.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.ModItems;
import com.lorletia.stealindims.TestHost;
import com.lorletia.stealindims.example.StealInDimsExample;
import com.lorletia.stealindims.net.StartRaidPayload;
import com.lorletia.stealindims.raid.MansionArenaBuilder;
import com.lorletia.stealindims.raid.MansionGeometry;
import com.lorletia.stealindims.raid.RaidArena;
import com.lorletia.stealindims.raid.RaidDifficulty;
import com.lorletia.stealindims.raid.RaidSessionManager;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

class BossTest {

    /**
     * Builds a damage source caused by the player, using a direct, unregistered damage type with
     * 0.1 exhaustion, so hurt calls count as player hits.
     */
    private static DamageSource hit(ServerPlayer player) {
        return new DamageSource(Holder.direct(new DamageType("player", 0.1F)), player);
    }

    /**
     * Counts entities of one type in the block box around a position grown by 16 on every side;
     * for the block at (0,64,0) that covers -16 to 17 on each axis.
     */
    private static int count(ServerLevel level, Class<? extends Entity> type, BlockPos around) {
        return level.getEntitiesOfClass(type, new AABB(around).inflate(16)).size();
    }

    /**
     * Reads the boss's private bossEvent field by reflection so the test can inspect which players
     * the bar shows and its progress.
     */
    private static ServerBossEvent bar(OverworldWatcher boss) throws ReflectiveOperationException {
        Field field = OverworldWatcher.class.getDeclaredField("bossEvent");
        field.setAccessible(true);
        return (ServerBossEvent) field.get(boss);
    }

    /**
     * Lays a 41 by 41 stone floor at y 63 (flag 3 updates neighbours and sends the change to
     * clients). It places the player `distance` blocks toward negative z from the centre and
     * summons the boss at (0,64,0).
     */
    private static OverworldWatcher arena(MinecraftServer server, ServerPlayer player, int distance) {
        ServerLevel level = server.overworld();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-20, 63, -20), new BlockPos(20, 63, 20))) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        player.teleportTo(level, 0.5, 64, 0.5 - distance, 0.0F, 0.0F);
        return ModEntities.OVERWORLD_WATCHER.get().spawn(level, new BlockPos(0, 64, 0), MobSpawnType.MOB_SUMMONED);
    }

    /**
     * Forces the boss into a skill by loading its enum name, the ticks already spent in it and a
     * cooldown of 1.
     */
    private static void cast(OverworldWatcher boss, TopEvokerSkill skill, int stateTicks) {
        CompoundTag tag = new CompoundTag();
        tag.putString("StealInDimsSkill", skill.name());
        tag.putInt("StealInDimsStateTicks", stateTicks);
        tag.putInt("StealInDimsSkillCooldown", 1);
        boss.readAdditionalSaveData(tag);
    }

    /**
     * Ticks until the arena builder reports the player's dimension finished, giving up after 600
     * ticks so a stuck build fails at a later assertion instead of looping forever.
     */
    private static void waitBuilt(MinecraftServer server, ServerPlayer player) {
        for (int i = 0; i < 600 && MansionArenaBuilder.isBuilding(player.serverLevel().dimension()); i++) {
            server.tick();
        }
    }

    /** Job 16: the boss portal refuses below S; on S it opens the chamber, spawns one watcher with a bar, which falls and is announced. */
    @Test
    void bossPortalLeadsToTheWatcherOnS() throws ReflectiveOperationException {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = TestHost.join(server, "Ada");
        // The ceiling is S from the start, so the refusal that follows comes from running this
        // raid at C, not from the player's unlock.
        server.getCommands().performPrefixedCommand(new CommandSourceStack(player, 2), "/mojinunlock s");
        // Requests a raid the same way the client would, giving the difficulty by ordinal and the
        // map by id.
        PacketDistributor.sendToServer(new StartRaidPayload(RaidDifficulty.C.ordinal(), "woodland_mansion"));
        waitBuilt(server, player);
        player.useBlock(((MansionGeometry) RaidSessionManager.sessionOf(player).geometry()).layout().statue().bossPortal());
        assertEquals(StealInDimsExample.text("message.stealindims.boss_portal_refused"), TestHost.lastMessage(player));
        // Leaving through the safe-room exit ends the C raid so that an S raid can start.
        player.useBlock(RaidArena.safeRoomExitPortal());
        assertFalse(RaidSessionManager.isInRaid(player));

        PacketDistributor.sendToServer(new StartRaidPayload(RaidDifficulty.S.ordinal(), "woodland_mansion"));
        waitBuilt(server, player);
        ServerLevel raid = player.serverLevel();
        MansionGeometry geometry = (MansionGeometry) RaidSessionManager.sessionOf(player).geometry();
        // The first use of the portal must put the player exactly on the chamber spawn block.
        player.useBlock(geometry.layout().statue().bossPortal());
        assertEquals(geometry.bossChamberSpawn(), player.blockPosition());
        player.useBlock(geometry.layout().statue().bossPortal());
        // After the second use, exactly one watcher must be in a box about 27 blocks wide and 801
        // tall around the chamber centre.
        List<OverworldWatcher> bosses = raid.getEntitiesOfClass(OverworldWatcher.class,
                new AABB(geometry.bossChamberCenter()).inflate(13, 400, 13));
        assertEquals(1, bosses.size());
        OverworldWatcher boss = bosses.get(0);
        // One tick lets the boss add the nearby player to its bar.
        server.tick();
        assertTrue(bar(boss).getPlayers().contains(player));
        // During the intro, hurt returns false even for 50 damage.
        assertFalse(boss.hurt(hit(player), 50.0F), "invulnerable during the intro");
        StealInDimsExample.tick(server, TopEvokerSkill.INTRO.lengthTicks());
        // After INTRO's full length the boss takes a quarter of its maximum health; a tick later
        // the bar reads 0.75, which is health divided by maximum.
        assertTrue(boss.hurt(hit(player), boss.getMaxHealth() / 4));
        server.tick();
        assertEquals(0.75F, bar(boss).getProgress(), 1.0E-4F);
        // Damage equal to full health kills the boss, and the defeat message naming it must be the
        // player's last chat line.
        boss.hurt(hit(player), boss.getMaxHealth());
        assertEquals(Component.translatable("message.stealindims.boss_defeated", boss.getDisplayName()).getString(),
                TestHost.lastMessage(player));
    }

    /** Intro then chase; crossbow volleys, fang ring and line and vexes land on their release ticks; the charge runs its phases. */
    @Test
    void skillsPlayOutOverTicks() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = TestHost.join(server, "Bo");
        // At distance 20 the player stands at z -19.5, a far target the boss chases; the charge
        // check further down moves the player much closer.
        OverworldWatcher boss = arena(server, player, 20);
        ServerLevel level = server.overworld();
        BlockPos at = boss.blockPosition();
        assertEquals(TopEvokerSkill.INTRO, boss.skill());
        StealInDimsExample.tick(server, TopEvokerSkill.INTRO.lengthTicks());
        assertEquals(TopEvokerSkill.IDLE, boss.skill());
        server.tick();
        assertSame(player, boss.getTarget());
        assertEquals(player.blockPosition(), boss.getNavigation().getTargetPos(), "chases a far target");

        cast(boss, TopEvokerSkill.CROSSBOW, 0);
        StealInDimsExample.tick(server, TopEvokerSkill.CROSSBOW.lengthTicks());
        // Each volley tick fires three arrows, so the count is 3 times the number of volley ticks
        // read from the crossbow clip.
        assertEquals(3 * TopEvokerSkillTiming.volleyTicks(TopEvokerSkill.CROSSBOW.animation()).length, count(level, Arrow.class, at));
        assertEquals(TopEvokerSkill.IDLE, boss.skill());

        // Expected fang counts for each spell, in the same order: 12 for RING and 10 for LINE.
        int[] fangs = {12, 10};
        List<TopEvokerSkill> spells = List.of(TopEvokerSkill.RING, TopEvokerSkill.LINE);
        for (int i = 0; i < spells.size(); i++) {
            cast(boss, spells.get(i), 0);
            // With the state started at 0, ticking to one before releaseTicks shows no fangs; the
            // next tick must produce all of them, which pins the release to exactly that tick.
            StealInDimsExample.tick(server, spells.get(i).releaseTicks() - 1);
            assertEquals(0, count(level, EvokerFangs.class, at), spells.get(i) + " before its release");
            server.tick();
            assertEquals(fangs[i], count(level, EvokerFangs.class, at), spells.get(i).name());
            // Sixty more ticks let these fangs go, since the next spell's count is asserted to
            // start from 0.
            StealInDimsExample.tick(server, 60);
        }
        cast(boss, TopEvokerSkill.VEX, 0);
        StealInDimsExample.tick(server, TopEvokerSkill.VEX.releaseTicks());
        List<Vex> vexes = level.getEntitiesOfClass(Vex.class, new AABB(at).inflate(8));
        // VEX must summon between 2 and 4 vexes within 8 blocks, each owned by this boss.
        assertTrue(vexes.size() >= 2 && vexes.size() <= 4);
        assertTrue(vexes.stream().allMatch(vex -> vex.getOwner() == boss));

        // Moves the player to about 8 blocks from the boss; from IDLE with cooldown 1, this closer
        // target makes the next tick pick CHARGE_WINDUP.
        player.teleportTo(level, 0.5, 64, -7.5, 0.0F, 0.0F);
        cast(boss, TopEvokerSkill.IDLE, 0);
        server.tick();
        assertEquals(TopEvokerSkill.CHARGE_WINDUP, boss.skill());
        // The charge advances by length: the windup's clip length, then CHARGE_TICKS for the
        // charge itself, then recovery.
        StealInDimsExample.tick(server, TopEvokerSkill.CHARGE_WINDUP.lengthTicks());
        assertEquals(TopEvokerSkill.CHARGE, boss.skill());
        StealInDimsExample.tick(server, TopEvokerCharge.CHARGE_TICKS);
        assertEquals(TopEvokerSkill.CHARGE_RECOVER, boss.skill());
    }

    /** The gap between casts shrinks as the boss loses health: 70, 50, then 30 ticks. */
    @Test
    void cooldownShrinksWithHealth() {
        MinecraftServer server = TestHost.server();
        OverworldWatcher boss = arena(server, TestHost.join(server, "Cy"), 20);
        // Skips the intro plus one tick so the boss has settled into its normal loop before the
        // health cases.
        StealInDimsExample.tick(server, TopEvokerSkill.INTRO.lengthTicks() + 1);
        float[] health = {1.0F, 0.5F, 0.25F};
        // Expected idle gaps for each health fraction: 1.0 gives 70, 0.5 gives 50 and 0.25 gives
        // 30 ticks.
        int[] gaps = {70, 50, 30};
        for (int i = 0; i < health.length; i++) {
            boss.setHealth(boss.getMaxHealth() * health[i]);
            // Loading VEX at its last state tick makes the next tick end it and enter IDLE; the
            // loop then counts IDLE ticks until the next skill starts.
            cast(boss, TopEvokerSkill.VEX, TopEvokerSkill.VEX.lengthTicks() - 1);
            server.tick();
            int idle = 0;
            // The 200 cap stops the loop if no skill is ever picked; idle then reads 200 and the
            // assertion fails.
            while (boss.skill() == TopEvokerSkill.IDLE && idle < 200) {
                server.tick();
                idle++;
            }
            assertEquals(gaps[i], idle, "at " + health[i] + " health");
        }
    }

    /** The spawn egg gives the boss type; the animated variant's controller plays the clip of the current skill. */
    @Test
    void spawnEggAndAnimatedVariant() {
        MinecraftServer server = TestHost.server();
        SpawnEggItem egg = ModItems.TOP_EVOKER_SPAWN_EGG.get();
        // The egg must spawn the watcher's registered type.
        assertSame(ModEntities.OVERWORLD_WATCHER.get(), egg.getType(new ItemStack(egg)));
        OverworldWatcher boss = ModEntities.OVERWORLD_WATCHER.get().create(server.overworld());
        // With GeckoLib loaded, creating the boss type must give the animatable variant.
        TopEvokerAnimatable animated = assertInstanceOf(TopEvokerAnimatable.class, boss);
        // Takes the first animation controller registered under manager id 0.
        AnimationController<?> controller = animated.getAnimatableInstanceCache().getManagerForId(0L)
                .getAnimationControllers().values().iterator().next();
        for (TopEvokerSkill skill : List.of(TopEvokerSkill.INTRO, TopEvokerSkill.IDLE, TopEvokerSkill.CHARGE)) {
            cast(boss, skill, 0);
            // Processing once lets the controller choose a clip for the forced skill. Its first
            // stage must carry the skill's animation name, and "loop" or "play_once" according to
            // loops().
            controller.process(false);
            RawAnimation.Stage stage = controller.getCurrentRawAnimation().getAnimationStages().get(0);
            assertEquals(skill.animation(), stage.animationName());
            assertEquals(skill.loops() ? "loop" : "play_once", stage.loopType());
        }
    }
}
