// Stand-in for Minecraft's ClientPacketListener: the client's connection state, here the player list (tab list).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public PlayerInfo m_104949_(UUID id) {
        return playerInfoMap.get(id);
    }

    /** Player list update: adds or refreshes an entry. */
    public PlayerInfo addOrUpdate(GameProfile profile, boolean spectator) {
        PlayerInfo info = playerInfoMap.computeIfAbsent(profile.getId(), id -> new PlayerInfo(profile, false));
        info.spectator = spectator;
        return info;
    }

    /** Player list update: removes the entries not in the given set. */
    public void retain(Collection<UUID> online) {
        playerInfoMap.keySet().retainAll(online);
    }
}
