// Stand-in for Minecraft's Entity.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class class_1297 {
    protected final String name;

    protected class_1297(String name) {
        this.name = name;
    }

    public class_2561 method_5476() {
        return class_2561.method_43470(name);
    }

    /**
     * Name-derived here; Minecraft entities keep a stored UUID.
     */
    public UUID method_5667() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }
}
