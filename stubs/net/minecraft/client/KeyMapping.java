// Stand-in for the host's KeyMapping: only what the mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final String name;
    private final int key;
    private boolean down;
    private int clickCount;

    /**
     * The conflict context, input type and category are ignored, while the game's mapping keeps
     * them and can be bound to a scancode.
     */
    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        if (down && !this.down) {
            clickCount++;
        }
        this.down = down;
    }

    public boolean matches(int keysym, int scancode) {
        return keysym == key;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(key > 32 && key < 97 ? String.valueOf((char) key) : "key." + key);
    }
}
