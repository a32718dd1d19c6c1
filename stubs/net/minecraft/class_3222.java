// Stand-in for Minecraft's ServerPlayerEntity: an operator level, the permission nodes the host gave it,
// and messages printed as "[to NAME] text".
package net.minecraft;

import java.util.Set;

public class class_3222 extends class_1297 {
    public final Set<String> permissionNodes;
    private final int operatorLevel;

    public class_3222(String name, int operatorLevel, Set<String> permissionNodes) {
        super(name);
        this.operatorLevel = operatorLevel;
        this.permissionNodes = permissionNodes;
    }

    public boolean method_5687(int level) {
        return operatorLevel >= level;
    }

    public void method_43496(class_2561 message) {
        System.out.println("[to " + name + "] " + message.getString());
    }
}
