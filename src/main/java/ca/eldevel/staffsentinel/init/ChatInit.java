/*
 * Registers one ALLOW_CHAT_MESSAGE listener that looks up the sender's UUID in the toggles kept by
 * the two command classes. For a toggled player it sends the text to Discord and to that chat's
 * in-game viewers, using the server held by ServerInstance, and returns false to stop the public
 * broadcast. Otherwise it allows the message.
 */
package ca.eldevel.staffsentinel.init;

import ca.eldevel.staffsentinel.commands.AdminChatCommand;
import ca.eldevel.staffsentinel.commands.StaffChatCommand;
import ca.eldevel.staffsentinel.util.ServerInstance;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;

public class ChatInit {
    // Chat from a player toggled into staff or admin chat goes there instead of to everyone
    public static void init() {
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            String uuid = sender.method_5667().toString();
            String name = sender.method_5476().getString();
            String text = message.method_46291().getString();
            // Staff is tested first, so a player in both toggles reaches staff chat only.
            if (StaffChatCommand.isInStaffChat(uuid)) {
                StaffChatCommand.sendToDiscord(name, text);
                StaffChatCommand.sendToStaffChat(StaffChatCommand.generateStaffChatMessage(name, text), ServerInstance.getServer());
                return false;
            }
            if (AdminChatCommand.isInAdminChat(uuid)) {
                AdminChatCommand.sendToDiscord(name, text);
                AdminChatCommand.sendToAdminChat(AdminChatCommand.generateAdminChatMessage(name, text), ServerInstance.getServer());
                return false;
            }
            return true;
        });
    }
}
