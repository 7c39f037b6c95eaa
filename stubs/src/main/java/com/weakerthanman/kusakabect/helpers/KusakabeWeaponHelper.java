// Stand-in for the sword addon's weapon check: whether the main hand holds a sword or katana.
package com.weakerthanman.kusakabect.helpers;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class KusakabeWeaponHelper {
    public static boolean hasMainHandSword(Player player) {
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && (id.m_135815_().contains("sword") || id.m_135815_().contains("katana"));
    }
}
