// Replacement for the addonpatcher library's SetTechniqueProbe: the technique words of /cursedfate SetTechnique and what each stores.
package com.qualatro.addonpatcher;

import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import cursedfate.command.CursedfateCommand;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

public final class SetTechniqueProbe {
    private SetTechniqueProbe() {}

    /** A fresh mutable list of the literal words under the server's "cursedfate" -> "SetTechnique" node. */
    public static List<String> words(MinecraftServer server) {
        List<String> words = new ArrayList<>();
        if (server == null) return words;
        CommandNode<CommandSourceStack> node = server.m_129892_().m_82094_().getRoot().getChild("cursedfate");
        node = node == null ? null : node.getChild("SetTechnique");
        if (node == null) return words;
        for (CommandNode<CommandSourceStack> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<CommandSourceStack> literal) words.add(literal.getLiteral());
        }
        return words;
    }

    /** The technique name a word's command stores, from the base mod's word table; another word (an addon's, this mod's) stores itself. */
    public static String storedTechnique(String word) {
        if (word == null) return null;
        return CursedfateCommand.SET_TECHNIQUE_WORDS.getOrDefault(word, word);
    }
}
