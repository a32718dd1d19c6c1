/*
 * Registers the staff and admin chat commands each time command registration fires; the two
 * command objects are created once and reused for every firing.
 */
package ca.eldevel.staffsentinel.init;

import ca.eldevel.staffsentinel.commands.AdminChatCommand;
import ca.eldevel.staffsentinel.commands.StaffChatCommand;
import ca.eldevel.staffsentinel.commands.interfaces.Registrable;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class CommandInit {
    public static void init() {
        List<Registrable> commands = List.of(new StaffChatCommand(), new AdminChatCommand());
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                commands.forEach(command -> command.register(dispatcher)));
    }
}
