/*
 * Sets up the mod when it loads. It registers two SERVER_STARTING callbacks that run later: one
 * logs a banner, the other stores the server for the Discord listeners, which have no server of
 * their own. It then loads config, registers commands and chat handling, and logs in a Discord bot
 * from the configured token. Once the bot is ready, both chat command classes are added as its
 * listeners. If login throws one of the caught exceptions, jda stays null and each chat skips its
 * Discord side.
 */
package ca.eldevel.staffsentinel;

import ca.eldevel.staffsentinel.commands.AdminChatCommand;
import ca.eldevel.staffsentinel.commands.StaffChatCommand;
import ca.eldevel.staffsentinel.config.StaffChatConfig;
import ca.eldevel.staffsentinel.init.ChatInit;
import ca.eldevel.staffsentinel.init.CommandInit;
import ca.eldevel.staffsentinel.util.ServerInstance;

import com.mojang.logging.LogUtils;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

public class StaffSentinelChat implements ModInitializer {

	public static final MiniMessage miniMessage = MiniMessage.miniMessage();
	public static final String NAME = "Staff Sentinel Chat";
	public static final String Version = "2.0.10";
	public static final String AUTHORS = "ExampleDev";
	public static final Logger logger = LogUtils.getLogger();
	public static JDA jda;
	public static StaffChatConfig config;

	@Override
	public void onInitialize() {
		// Each placeholder is replaced once, so the banner reads "Starting up Staff Sentinel Chat
		// by ExampleDev 2.0.10".
		ServerLifecycleEvents.SERVER_STARTING.register((server -> logger.info(("Starting up %n by %authors %v").replace("%n",NAME).replace("%authors",AUTHORS).replace("%v",Version))));
		ServerLifecycleEvents.SERVER_STARTING.register(this::onServerStarting);

		StaffChatConfig.loadConfig();
		CommandInit.init();
		ChatInit.init();
		try {
			// awaitReady blocks until the bot is connected, so jda is only ever assigned a ready
			// client. MESSAGE_CONTENT is enabled so getContentRaw in the listeners returns the
			// message text.
			jda = JDABuilder.createDefault(config.settingConfig.discord_bot_token)
					.enableIntents(GatewayIntent.MESSAGE_CONTENT)
					.build()
					.awaitReady();
			jda.addEventListener(new StaffChatCommand());
			jda.addEventListener(new AdminChatCommand());
		} catch (IllegalArgumentException | InterruptedException ignored) {
			// Without a working bot login the Discord bridge stays inactive
		}
	}

	private void onServerStarting(MinecraftServer server) {
		ServerInstance.setServer(server);

	}
}
