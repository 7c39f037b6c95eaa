// Stand-in for the puppet addon's per-player puppet list: the owned puppets' UUIDs and the selected one; saved with the player.
package com.weakerthanman.mechamarurevivalcompat.puppet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Holds ordered puppet UUIDs and a selected index; add selects its entry, remove resets an
 * out-of-range index to 0, save and load round-trip through NBT.
 */
public class MechamaruPuppetData {
    private final List<String> puppets = new ArrayList<>();
    private int selected;

    public boolean contains(String uuid) { return uuid != null && puppets.contains(uuid); }

    /** The selected puppet's UUID, "" when there is none. */
    public String selectedPuppetUuid() { return puppets.isEmpty() ? "" : puppets.get(Math.min(selected, puppets.size() - 1)); }

    public int size() { return puppets.size(); }

    public void add(String uuid) {
        if (!contains(uuid)) puppets.add(uuid);
        selected = puppets.indexOf(uuid);
    }

    public void remove(String uuid) {
        puppets.remove(uuid);
        if (selected >= puppets.size()) selected = 0;
    }

    public void selectNext() { selected = puppets.isEmpty() ? 0 : (selected + 1) % puppets.size(); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (String p : puppets) list.add(StringTag.m_129297_(p));
        tag.m_128365_("Puppets", list);
        tag.m_128405_("Selected", selected);
        return tag;
    }

    public void load(CompoundTag tag) {
        puppets.clear();
        ListTag list = tag.m_128437_("Puppets", 8);
        for (int i = 0; i < list.size(); i++) puppets.add(list.m_128778_(i));
        selected = tag.m_128451_("Selected");
    }
}
