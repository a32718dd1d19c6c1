// Stand-in for fabric-permissions-api: answers from the nodes the host gave the player.
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class Permissions {
    public static boolean check(class_1297 entity, String permission) {
        return entity instanceof class_3222 player && player.permissionNodes.contains(permission);
    }
}
