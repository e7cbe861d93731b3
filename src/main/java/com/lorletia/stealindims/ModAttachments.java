package com.lorletia.stealindims;

import com.lorletia.stealindims.raid.RaidProgress;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The in-raid state each player carries.
 */
public final class ModAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, StealInDimsMod.MODID);

    /** Saved with the player and copied over to the respawned player on death. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<RaidProgress>> RAID_PROGRESS =
            ATTACHMENT_TYPES.register("raid_progress",
                    () -> AttachmentType.serializable(RaidProgress::new).copyOnDeath().build());

    private ModAttachments() {}
}
