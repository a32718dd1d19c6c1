/*
 * Contract for a command that adds its nodes to a Brigadier dispatcher.
 */
package ca.eldevel.staffsentinel.commands.interfaces;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;

public interface Registrable {
    void register(CommandDispatcher<class_2168> dispatcher);
}
