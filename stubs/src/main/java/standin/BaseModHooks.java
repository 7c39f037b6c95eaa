// Stand-in game: the console verbs that go through the base mod (hotbar key, main menu, menu buttons).
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import cursedfate.CursedfateMod;
import cursedfate.network.HotbarKeyMessage;
import cursedfate.network.MainMenuButtonMessage;
import cursedfate.world.inventory.MainMenuMenu;

final class BaseModHooks {
    private BaseModHooks() {}

    static void key(ServerPlayer p, int n) {
        // The local player's client sends the key message; another player's press is handled as its message would be.
        if (Host.isLocal(p)) CursedfateMod.PACKET_HANDLER.sendToServer(new HotbarKeyMessage(n));
        else HotbarKeyMessage.press(p, n);
        Minecraft.getInstance().syncFromServer();
        Console.println("[key] " + p.m_36316_().getName() + " pressed hotbar key " + n);
    }

    static void menu(ServerPlayer p) {
        if (!Host.isLocal(p)) { Console.println("[error] " + p.m_36316_().getName() + "'s client is not this one (local: " + Host.localPlayerName() + ")"); return; }
        MainMenuMenu.open(p);
        var screen = Minecraft.getInstance().f_91080_;
        if (screen == null) { Console.println("[error] the menu did not open"); return; }
        Console.println("[menu] " + screen.getClass().getSimpleName());
        for (String w : screen.widgetLines()) Console.println("[menu] " + w);
    }

    static void click(String widget) {
        var screen = Minecraft.getInstance().f_91080_;
        if (screen == null) { Console.println("[error] no screen is open"); return; }
        if (!screen.clickWidget(widget)) { Console.println("[error] no widget " + widget); return; }
        Minecraft.getInstance().syncFromServer();
        Console.println("[click] " + widget);
    }

    static void button(ServerPlayer p, int id) {
        int x = (int) Math.floor(p.m_20185_()), y = (int) Math.floor(p.m_20186_()), z = (int) Math.floor(p.m_20189_());
        if (Host.isLocal(p)) CursedfateMod.PACKET_HANDLER.sendToServer(new MainMenuButtonMessage(id, x, y, z));
        else MainMenuButtonMessage.handleButtonAction(p, id, x, y, z);
        Minecraft.getInstance().syncFromServer();
        Console.println("[button] " + p.m_36316_().getName() + " " + id);
    }
}
