/*
 * Stand-in for Fabric Loader and the dedicated server: starts the Discord stand-in, creates the main entrypoint of
 * fabric.mod.json, fires command registration and SERVER_STARTING, then runs console lines (see the README).
 */
package net.minecraft.server;

import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import discord.DiscordStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

public class Main {
    private static final MinecraftServer server = new MinecraftServer();
    private static final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private static final List<class_3222> players = server.method_3760().method_14571();

    public static void main(String[] channelIds) throws Exception {
        start(channelIds);
        new BufferedReader(new InputStreamReader(System.in)).lines().forEach(Main::handle);
        System.exit(0); // JDA's threads would keep the process alive
    }

    public static void start(String... channelIds) throws Exception {
        DiscordStandIn.start(channelIds);
        try (Reader modJson = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"))) {
            // Only the first main entrypoint is created; Fabric Loader runs every listed one.
            String entrypoint = JsonParser.parseReader(modJson).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
            ((ModInitializer) Class.forName(entrypoint).getConstructor().newInstance()).onInitialize();
        }
        // registryAccess and environment are passed as null, whereas Minecraft passes real
        // objects.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
    }

    public static void handle(String line) {
        Matcher join = Pattern.compile("join (\\S+) (\\d+) ?(.*)").matcher(line.trim());
        Matcher discord = Pattern.compile("discord (\\S+) (.+?): (.*)").matcher(line.trim());
        Matcher player = Pattern.compile("(\\S+): (/?)(.*)").matcher(line.trim());
        class_3222 sender = player.matches() ? players.stream().filter(p -> p.method_5476().getString().equals(player.group(1))).findFirst().orElse(null) : null;
        if (join.matches()) {
            players.add(new class_3222(join.group(1), Integer.parseInt(join.group(2)), Set.copyOf(List.of(join.group(3).split(" ")))));
        } else if (discord.matches()) {
            DiscordStandIn.post(discord.group(1), discord.group(2), discord.group(3));
        } else if (sender != null && player.group(2).isEmpty()) {
            class_7471 message = new class_7471(class_2561.method_43470(player.group(3)));
            if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, sender, new class_2556.class_7602())) {
                // Allowed chat is printed to players only; Minecraft's server also logs it to the
                // console.
                players.forEach(p -> p.method_43496(class_2561.method_43470("<" + player.group(1) + "> " + player.group(3))));
            }
        } else if (!line.isBlank()) {
            class_2168 source = new class_2168(server, sender);
            try {
                // Unknown commands come from the dispatcher as IllegalArgumentException and are
                // told to the sender; Brigadier throws CommandSyntaxException.
                dispatcher.execute(sender != null ? player.group(3) : line.trim(), source);
            } catch (IllegalArgumentException e) {
                source.method_9213(class_2561.method_43470(e.getMessage()));
            }
        }
    }
}
