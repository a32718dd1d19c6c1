/*
 * Runs the admin chat channel in both directions. /admin <message> sends the text to a configured
 * Discord channel and to online players with admin chat permission; /ac <message> does the same
 * through a redirect. /admin or /ac alone toggles the sender's admin chat mode, kept per player
 * UUID or as one shared flag for non-player sources and exposed through isInAdminChat. Discord
 * messages from that channel come in through onMessageReceived and reach the same in-game
 * broadcast through broadcastToMinecraft. Formatting uses MiniMessage templates from config,
 * turned into a class_2561 by a JSON round trip.
 */
package ca.eldevel.staffsentinel.commands;

import ca.eldevel.staffsentinel.StaffSentinelChat;
import ca.eldevel.staffsentinel.commands.interfaces.Registrable;
import ca.eldevel.staffsentinel.util.ServerInstance;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashSet;
import java.util.Set;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2196;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

import org.apache.commons.lang3.StringUtils;

public class AdminChatCommand extends ListenerAdapter implements Registrable {
    /**
     * UUID strings of players currently in admin chat mode. The set is static, so the command
     * instance and the JDA listener instance share it, and entries leave it only when the player
     * toggles again.
     */
    private static final Set<String> adminChat = new HashSet<>();
    /**
     * One mode flag shared by all non-player sources, since they have no UUID. It is
     * package-private, so other classes in this package can read it.
     */
    static boolean consoleInAdminChat = false;

    /**
     * Read once when the class is initialized, so config must already be set by then, and later
     * changes to the DEBUG setting have no effect on this constant.
     */
    private static final boolean DEBUG = StaffSentinelChat.config.settingConfig.DEBUG;

    @Override
    public void register(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> mainCommand = LiteralArgumentBuilder.literal("admin");
        LiteralArgumentBuilder<class_2168> aliasCommand = LiteralArgumentBuilder.literal("ac");

        // Register the main command
        dispatcher.register(mainCommand
                .then(class_2170.method_9244("message", class_2196.method_9340())
                        .executes(context -> {
                            // Any exception in the send path is caught, so the command returns 0
                            // instead of propagating the exception. The error text reaches the
                            // source only when DEBUG is on.
                            try {
                                // Null check for source
                                if (context.getSource() == null) {
                                    if (DEBUG) context.getSource().method_9213(class_2561.method_43470("Error: Command source is null."));
                                    return 0;
                                }

                                // Get sender name
                                String senderName = isHuman(context.getSource())
                                        ? context.getSource().method_9228().method_5476().getString()
                                        : "Console";

                                // Get the message content
                                String message = class_2196.method_9339(context, "message").getString();

                                // Check if the message is null or empty
                                if (message == null || message.isEmpty()) {
                                    context.getSource().method_9213(class_2561.method_43470("Error: Message is null or empty."));
                                    return 0;
                                }

                                // Discord gets the raw text, while the in-game copy is
                                // whitespace-normalized and formatted. method_9211 supplies the
                                // MinecraftServer whose players receive the message.
                                sendToDiscord(senderName, message);
                                sendToAdminChat(generateAdminChatMessage(senderName, message), context.getSource().method_9211());
                                // 1 reports success to Brigadier, and every failure path returns
                                // 0.
                                return 1;
                            } catch (Exception e) {
                                if (DEBUG) context.getSource().method_9213(class_2561.method_43470("An unexpected error occurred: " + e.getMessage()));
                                return 0;
                            }
                        }))
                .executes(context -> toggleChat(context.getSource()))); // Add the toggle without arguments to the main command

        // Register alias command to toggle Admin Chat mode
        aliasCommand.executes(context -> toggleChat(context.getSource()));

        // Register both commands as separate root commands with shared behavior
        CommandNode<class_2168> adminCommandNode = dispatcher.register(mainCommand);
        // mainCommand already carries the message argument, so the node built by the second
        // register has it too. Redirecting ac to that node lets "/ac hello" reach the message
        // executor, while a bare "/ac" runs its own toggle.
        dispatcher.register(aliasCommand.redirect(adminCommandNode));
    }

    /**
     * Flips the source's mode and reports the new state. Example: a player's first call adds their
     * UUID and shows admin_chat_message; a second call removes it and shows global_chat_message.
     * Non-player sources flip consoleInAdminChat instead.
     */
    private int toggleChat(class_2168 source) {
        boolean added;

        if (isHuman(source)) {
            String uuid = source.method_44023().method_5667().toString();
            if (adminChat.contains(uuid)) {
                added = false;
                adminChat.remove(uuid);
               StaffSentinelChat.logger.info("Removed " + uuid);
            } else {
                adminChat.add(uuid);
                StaffSentinelChat.logger.info("Added " + uuid);
                added = true;
            }
        } else {
            // Toggle console admin chat
            consoleInAdminChat = !consoleInAdminChat;
            added = consoleInAdminChat;
        }

        // Notify toggle
        Component ToggleMessage = StaffSentinelChat.miniMessage.deserialize(added ?
                StaffSentinelChat.config.settingConfig.admin_chat_message :
                StaffSentinelChat.config.settingConfig.global_chat_message);

        source.method_9226(() -> class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(ToggleMessage)), false);
        return 1;
    }

    /**
     * Membership is checked by UUID string, so callers must pass the same toString form that
     * toggleChat stores.
     */
    public static boolean isInAdminChat(String uuid) {
        return adminChat.contains(uuid);
    }

    /**
     * Builds admin_channel_tag + name + ": " + admin_chat_color + escaped text. Example: Steve
     * typing "  hi   all " gives "hi all" after normalizeSpace. A typed "<red>" stays as visible
     * text, because escapeTags runs on the body before MiniMessage parses the whole string.
     */
    public static class_2561 generateAdminChatMessage(String name, String message) {
        // Ensure the message is a single space-separated string
        message = StringUtils.normalizeSpace(message);

        // Wrap the message as literal text
        class_5250 originalMessage = class_2561.method_43470(message);

        // Format the message with the channel tag and color; user text is escaped
        Component adminMessage = StaffSentinelChat.miniMessage.deserialize(
                StaffSentinelChat.config.settingConfig.admin_channel_tag
                        + name + ": " + StaffSentinelChat.config.settingConfig.admin_chat_color
                        + StaffSentinelChat.miniMessage.escapeTags(originalMessage.getString()));


        // Return the formatted message
        return class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(adminMessage));


    }

    // Method to send a message to the admin Discord channel
    public static void sendToDiscord(String name, String message) {
        // A message is sent only if the bot is connected, it can see a channel with
        // ADMIN_DISCORD_CHANNEL_ID, and discord_enable is on; otherwise the Discord side is
        // skipped without notice. Example output: "[Steve] hello".
        TextChannel channel = StaffSentinelChat.jda == null ? null : StaffSentinelChat.jda.getTextChannelById(StaffSentinelChat.config.settingConfig.ADMIN_DISCORD_CHANNEL_ID);
        if (channel != null && StaffSentinelChat.config.settingConfig.discord_enable) {
            // queue sends asynchronously, so the command does not wait for Discord to respond.
            channel.sendMessage("[" + name + "] " + message).queue();
        }


    }

    // Method to broadcast a Discord message to the admin chat in minecraft
    public static void broadcastToMinecraft(String name, String message) {
        // This runs from the JDA listener, so the server comes from the holder filled at
        // SERVER_STARTING. Before that the server is null, and the message is built and then
        // dropped.
        MinecraftServer server = ServerInstance.getServer();

        // String.valueOf turns a null Discord global name into the text "null" before escaping.
        // Both the name and the body are escaped here, since both come from Discord.
        Component Message = StaffSentinelChat.miniMessage.deserialize(
                StaffSentinelChat.config.settingConfig.DC_admin_channel_tag
                        + StaffSentinelChat.miniMessage.escapeTags(String.valueOf(name)) + ": " + StaffSentinelChat.config.settingConfig.admin_chat_color
                        + StaffSentinelChat.miniMessage.escapeTags(message));
        class_2561 chatMessage = class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(Message));

       if (server != null) {
            sendToAdminChat(chatMessage, server);
        }


    }

    /**
     * Delivers the message to each online player who has the adminchat or adminchat.view
     * permission or passes method_5687(4). Anyone else never sees it, including a sender who lacks
     * these.
     */
    public static void sendToAdminChat(class_2561 message, MinecraftServer server) {
        server.method_3760().method_14571().forEach(player -> {
            if (Permissions.check(player, "adminchat") ||
                    Permissions.check(player, "adminchat.view") ||
                    player.method_5687(4)) {
                player.method_43496(message);
            }
        });
    }

    public static boolean isHuman(class_2168 source) {
        return source.method_9228() instanceof class_3222;
    }



    /**
     * Every Discord message the bot can see arrives here. Skipping bot authors also drops this
     * bot's own relayed posts, so in-game lines are not echoed back into the game.
     */
    @Override
    public void onMessageReceived(MessageReceivedEvent event) {
        // Ignore bot messages
        if (event.getAuthor().isBot()) {
            return;
        }



        // Check if the message is from the correct channel
        if (event.getChannel().getId().equals(StaffSentinelChat.config.settingConfig.ADMIN_DISCORD_CHANNEL_ID)) {
            // The channel ID is compared as a string, so the config value must match the Discord
            // ID text exactly.
            String name = event.getAuthor().getGlobalName();
            String message = event.getMessage().getContentRaw();
            broadcastToMinecraft(name, message);
            // Logged at info level for every relayed message, whatever the DEBUG setting.
            StaffSentinelChat.logger.info(message);

        }
    }

}
