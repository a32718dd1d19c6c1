/*
 * Static holder for the running server; getServer gives null until setServer runs.
 */
package ca.eldevel.staffsentinel.util;

import net.minecraft.server.MinecraftServer;

public class ServerInstance {
    private static MinecraftServer server;

    public static MinecraftServer getServer() {
        return server;
    }

    public static void setServer(MinecraftServer server) {
        ServerInstance.server = server;
    }
}
