/*
 * End-to-end tests that feed console lines to the host in Main and compare what it prints: "[to
 * NAME]" for players, "[console]" for console replies and "[discord ID]" for posts reaching a
 * Discord channel. start runs once, before any test. All tests then share its server and captured
 * output, which after clears at each step.
 */
package ca.eldevel.staffsentinel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.eldevel.staffsentinel.config.StaffChatConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.dv8tion.jda.api.JDA;
import net.minecraft.server.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

// The host stand-in runs the mod with the Discord bridge on
class StaffSentinelChatTest {
    /**
     * out gathers every printed line; log gathers stderr, where the startup banner is looked for.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream(), log = new ByteArrayOutputStream();
    private static final Path SETTINGS = Path.of("config", "staffsentinelchat.json");
    /**
     * Only the bridge keys are set, so all other settings keep their defaults; 1001 is the staff
     * channel and 1002 the admin one.
     */
    private static final String BRIDGE = "{\"settingConfig\":{\"discord_enable\":true,\"discord_bot_token\":\"token\","
            + "\"STAFF_DISCORD_CHANNEL_ID\":\"1001\",\"ADMIN_DISCORD_CHANNEL_ID\":\"1002\"}}";

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(SETTINGS.getParent());
        Files.writeString(SETTINGS, BRIDGE);
        // Swapped before Main.start so the startup log lands in log; autoflush keeps out current
        // while after polls it.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(log, true));
        Main.start("1001", "1002", "1003");
        // Each join gives name, operator level and nodes: Op is level 4, Sam holds staffchat.view,
        // Ada adminchat, and Pat neither.
        List.of("Op 4", "Sam 0 staffchat.view", "Ada 0 adminchat", "Pat 0").forEach(player -> Main.handle("join " + player));
    }

    // Runs console lines; gives what is printed once the expected text has come, Discord's lines only when expected
    private static Set<String> after(String expected, String... lines) throws InterruptedException {
        out.reset();
        for (String line : lines) Main.handle(line);
        // Waits at most 100 polls of 100 ms for the expected text; an empty expected matches at
        // once, leaving only the 300 ms pause for late lines.
        for (int i = 0; i < 100 && !out.toString().contains(expected); i++) Thread.sleep(100);
        Thread.sleep(300);
        // Discord lines are kept only when expected starts with "[discord", so other checks ignore
        // whatever the mod posts to Discord.
        return Set.copyOf(out.toString().lines().filter(line -> expected.startsWith("[discord") || !line.startsWith("[discord")).toList());
    }

    @Test
    void startLogsInTheBotAndAnnounces() {
        assertEquals(JDA.Status.CONNECTED, StaffSentinelChat.jda.getStatus());
        assertTrue(log.toString().contains("Starting up Staff Sentinel Chat by ExampleDev 2.0.10"));
    }

    @ParameterizedTest
    @CsvSource({"staff, stc, Staff, Sam, 1001", "admin, ac, Admin, Ada, 1002"})
    void messagesReachTheViewersAndDiscordOnly(String command, String alias, String chat, String viewer, String channel) throws Exception {
        String line = "[" + chat + "] Pat: <b>hi there", console = "[" + chat + "] Console: hello", discord = "[Discord " + chat + "] Bob: <i>hey";
        // The player's two spaces are expected intact on Discord but as one in game, with <b>
        // shown literally; Pat, lacking view nodes, is not sent the line.
        assertEquals(Set.of("[to Op] " + line, "[to " + viewer + "] " + line, "[discord " + channel + "] [Pat] <b>hi  there"),
                after("[discord " + channel + "]", "Pat: /" + command + " <b>hi  there"));
        assertEquals(Set.of("[to Op] " + console, "[to " + viewer + "] " + console), after("", alias + " hello"));
        assertEquals(Set.of("[to Op] " + discord, "[to " + viewer + "] " + discord), after(viewer, "discord " + channel + " Bob: <i>hey"));
        // Channel 1003 belongs to neither chat, so nothing is printed.
        assertEquals(Set.of(), after("", "discord 1003 Eve: nope"));
    }

    @ParameterizedTest
    @CsvSource({"staff, stc, Staff, Sam, 1001", "admin, ac, Admin, Ada, 1002"})
    void toggleSendsChatToThatChat(String command, String alias, String chat, String viewer, String channel) throws Exception {
        String line = "[" + chat + "] Pat: psst", on = "You are now in " + command + " chat.", off = "You are now in global chat.";
        assertEquals(Set.of("[to Pat] " + on), after("", "Pat: /" + command));
        assertEquals(Set.of("[to Op] " + line, "[to " + viewer + "] " + line, "[discord " + channel + "] [Pat] psst"), after("[discord " + channel + "]", "Pat: psst"));
        assertEquals(Set.of("[to Pat] " + off), after("", "Pat: /" + alias));
        // Once toggled back with the alias, chat is broadcast to everyone again.
        assertTrue(after("", "Pat: psst").contains("[to Pat] <Pat> psst"));
        assertEquals(Set.of("[console] " + on, "[console] " + off), after("", command, alias));
    }

    @Test
    void settingsAreWrittenWithDefaultsAndReadBack() throws Exception {
        JDA jda = StaffSentinelChat.jda;
        try {
            // With the file gone, loadConfig writes the defaults and reads them back.
            Files.delete(SETTINGS);
            StaffChatConfig.loadConfig();
            assertTrue(Files.readString(SETTINGS).contains("\"staff_channel_tag\": \"<gold>[Staff] <white>\""));
            StaffSentinelChat.jda = null; // as a start without a usable token leaves it
            assertTrue(after("", "staff hi").contains("[to Op] [Staff] Console: hi"));
            // Only one key is given: the rest keep defaults, and the printed tag is expected
            // without its <red>.
            Files.writeString(SETTINGS, "{\"settingConfig\":{\"staff_channel_tag\":\"<red>{S} \"}}");
            StaffChatConfig.loadConfig();
            assertTrue(after("", "staff hi").contains("[to Op] {S} Console: hi"));
        } finally {
            // Restores the bridge file, settings and bot so other tests on the shared server still
            // reach Discord.
            Files.writeString(SETTINGS, BRIDGE);
            StaffChatConfig.loadConfig();
            StaffSentinelChat.jda = jda;
        }
    }
}
