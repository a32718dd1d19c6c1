// Stand-in for Minecraft's DynamicRegistryManager; nothing here reads registries.
package net.minecraft;

public class class_5455 {
}
