/*
 * Client handlers for the three raid payloads. Select info opens the raid select screen. Status
 * updates feed the shared RaidClientState that the HUD and the name tags read. A result clears
 * that state and then shows the result screen.
 */
package com.lorletia.stealindims.client;

import com.lorletia.stealindims.net.RaidResultPayload;
import com.lorletia.stealindims.net.RaidSelectInfoPayload;
import com.lorletia.stealindims.net.RaidStatusPayload;

import net.minecraft.client.Minecraft;

public final class RaidClientPayloadHandler {

    private RaidClientPayloadHandler() {}

    public static void onSelectInfo(RaidSelectInfoPayload payload) {
        Minecraft.getInstance().setScreen(new RaidSelectScreen(payload));
    }

    public static void onStatus(RaidStatusPayload payload) {
        RaidClientState.applyStatus(payload);
    }

    public static void onResult(RaidResultPayload payload) {
        // Clearing comes before the screen opens, so readers of RaidClientState stop showing the
        // raid that ended.
        RaidClientState.clear();
        Minecraft.getInstance().setScreen(new RaidResultScreen(payload));
    }
}
