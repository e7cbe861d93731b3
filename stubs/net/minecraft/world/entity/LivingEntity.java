// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/** Health from the MAX_HEALTH attribute, absorption, hurt and death (events, then drops). */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private float absorptionAmount;
    private float yHeadRot;
    public float yBodyRot;
    protected boolean dead;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(supplierFor(type));
        this.health = getMaxHealth();
    }

    /** The type's attribute defaults: the mod's from EntityAttributeCreationEvent, else vanilla's (health by type). */
    private static AttributeSupplier supplierFor(EntityType<?> type) {
        AttributeSupplier modded = EntityAttributeCreationEvent.ATTRIBUTES.get(type);
        if (modded != null) return modded;
        // Every type without a modded supplier gets the monster attribute set, pigs included, with
        // 20 max health unless it is a vex, evoker or pig; the game's defaults are per type, so a
        // pig there has no attack damage.
        double health = type == EntityType.VEX ? 14.0 : type == EntityType.EVOKER ? 24.0 : type == EntityType.PIG ? 10.0 : 20.0;
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, health).build();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR);
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }

    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public float getAbsorptionAmount() { return absorptionAmount; }

    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    @Nullable
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    /** Absorption takes the damage first, then health; reaching 0 health dies (no armour maths). */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Nothing shields the entity from repeated hits, so each call in the same tick lands in
        // full; the game ignores further hits for a short time after one, lets a shield block and
        // reduces damage by armour, and NeoForge posts its damage events, none of which happens
        // here.
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (source.getEntity() instanceof LivingEntity attacker && attacker != this) setLastHurtByMob(attacker);
        float absorbed = Math.min(amount, getAbsorptionAmount());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        if (amount - absorbed > 0.0F) setHealth(getHealth() - (amount - absorbed));
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** LivingDeathEvent first (cancel keeps it alive), then the drops; a dead non-player leaves its level. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
        // A non-player is removed at once; in the game a dead mob stays in its level for 20 ticks
        // of death animation before tickDeath removes it.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : deathLoot()) drops.add(new ItemEntity(level, getX(), getY(), getZ(), stack));
        dropEquipment(drops);
        // The recently-hit flag here is whether any living attacker was ever recorded; NeoForge's
        // flag is whether a player hit the entity recently.
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByMob != null)).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
    }

    /** Host-side: the plain loot of the vanilla mobs the raids spawn (the game rolls loot tables). */
    protected List<ItemStack> deathLoot() {
        if (getType() == EntityType.ZOMBIE) return List.of(new ItemStack(Items.ROTTEN_FLESH));
        if (getType() == EntityType.SKELETON) return List.of(new ItemStack(Items.BONE), new ItemStack(Items.ARROW));
        return List.of();
    }

    /** Host-side: adds what the entity carries to the drops (the player's inventory). */
    protected void dropEquipment(List<ItemEntity> drops) {}
}
