/*
 * Holds the mod's settings and loads them with Gson from config/staffsentinelchat.json, first
 * writing that file from the field defaults when it is absent. Each load replaces
 * StaffSentinelChat.config with a new instance, so code must read that field again after a reload
 * to see changes. I/O errors surface as UncheckedIOException.
 */
package ca.eldevel.staffsentinel.config;

import ca.eldevel.staffsentinel.StaffSentinelChat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class StaffChatConfig {
    /**
     * A relative path, resolved against the working directory of the process.
     */
    private static final Path FILE = Path.of("config", "staffsentinelchat.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public SettingConfig settingConfig = new SettingConfig();

    /**
     * Gson fills an object built by the default constructor, so keys missing from the file keep
     * these defaults.
     */
    public static class SettingConfig {
        public boolean DEBUG = false;
        public boolean discord_enable = false;
        public String discord_bot_token = "";
        public String STAFF_DISCORD_CHANNEL_ID = "000000000000000000";
        public String ADMIN_DISCORD_CHANNEL_ID = "000000000000000000";
        public String staff_channel_tag = "<gold>[Staff] <white>";
        public String admin_channel_tag = "<red>[Admin] <white>";
        public String DC_staff_channel_tag = "<blue>[Discord Staff] <white>";
        public String DC_admin_channel_tag = "<blue>[Discord Admin] <white>";
        public String staff_chat_color = "<yellow>";
        public String admin_chat_color = "<light_purple>";
        public String staff_chat_message = "<green>You are now in staff chat.";
        public String admin_chat_message = "<green>You are now in admin chat.";
        public String global_chat_message = "<green>You are now in global chat.";
    }

    // Reads the settings file, writing it with the defaults first when it is missing
    public static void loadConfig() {
        try {
            if (Files.notExists(FILE)) {
                Files.createDirectories(FILE.getParent());
                Files.writeString(FILE, GSON.toJson(new StaffChatConfig()));
            }
            // An empty file makes Gson return null, and that null is stored.
            StaffSentinelChat.config = GSON.fromJson(Files.readString(FILE), StaffChatConfig.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
