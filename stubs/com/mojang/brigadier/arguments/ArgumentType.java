// Stand-in for Brigadier's ArgumentType; the only argument here takes the rest of the line.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
