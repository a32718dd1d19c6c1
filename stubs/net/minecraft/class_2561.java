// Stand-in for Minecraft's Text.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public interface class_2561 {
    String getString();

    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    // Stand-in for Text.Serializer: keeps the plain text of a JSON text component
    class class_2562 {
        public static class_5250 method_10877(String json) {
            return new class_5250(plain(JsonParser.parseString(json)));
        }

        private static String plain(JsonElement element) {
            if (element.isJsonPrimitive()) return element.getAsString();
            // A JSON array throws here, whereas Minecraft reads it as a list of components.
            JsonObject component = element.getAsJsonObject();
            String text = component.has("text") ? component.get("text").getAsString() : "";
            if (component.has("extra")) for (JsonElement part : component.getAsJsonArray("extra")) text += plain(part);
            return text;
        }
    }
}
