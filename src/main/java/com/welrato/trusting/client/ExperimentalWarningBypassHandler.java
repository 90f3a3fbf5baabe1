/*
 * Automatically presses the confirm button on Minecraft's experimental-features warnings so world
 * loading continues without user input. On each screen init it recognises one of three warning
 * screens by its class and by the translation keys in its title or narration, then finds the
 * matching confirm button. It records the screen in a weak set and queues a button press as a
 * client task. The helpers search a component tree for translation keys and scan a screen's
 * children for buttons.
 */
package com.welrato.trusting.client;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.BackupConfirmScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.ConfirmExperimentalFeaturesScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.client.event.ScreenEvent;

public final class ExperimentalWarningBypassHandler {
    /**
     * Backed by a WeakHashMap, so a closed screen drops out once it is garbage-collected. It also
     * keeps repeated init events for the same screen, such as a resize, from queueing a second
     * press.
     */
    private static final Set<Screen> BYPASSED_SCREENS = Collections.newSetFromMap(new WeakHashMap<>());

    private ExperimentalWarningBypassHandler() {}

    public static void onScreenInitPost(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        // A screen that has already had its press queued is skipped here, so re-initialising it
        // never presses twice.
        if (BYPASSED_SCREENS.contains(screen)) return;

        final Button targetButton;
        if (screen instanceof ConfirmExperimentalFeaturesScreen) {
            targetButton = findButtonByKey(screen, "gui.proceed");
        } else if (screen instanceof ConfirmScreen confirmScreen &&
                hasTranslationKey(confirmScreen.getTitle(), "selectWorld.warning.experimental.title")) {
            targetButton = findButtonByKey(confirmScreen, "gui.yes");
        } else if (screen instanceof BackupConfirmScreen backupScreen && isExperimentalBackupWarning(backupScreen)) {
            targetButton = findButtonByKey(backupScreen, "selectWorld.backupJoinSkipButton");
        } else {
            targetButton = null;
        }

        // Screens that matched no case, or matched but had no button found, are not recorded, so
        // they are checked again on their next init.
        if (targetButton == null) return;
        BYPASSED_SCREENS.add(screen);
        Minecraft mc = Minecraft.getInstance();
        // Press on the next client task, only if the screen is still open
        mc.execute(() -> {
            if (mc.screen == screen && targetButton.active) targetButton.onPress();
        });
    }

    /**
     * The title key is checked first; otherwise the lower-cased narration text must mention
     * "experimental" and none of the outdated, corrupt or older-version wording. This keeps backup
     * prompts shown for other reasons from being skipped. Locale.ROOT keeps the lower-casing
     * independent of the system locale.
     */
    private static boolean isExperimentalBackupWarning(BackupConfirmScreen screen) {
        if (hasTranslationKey(screen.getTitle(), "selectWorld.backupQuestion.experimental")) return true;
        String text = screen.getNarrationMessage().getString().toLowerCase(Locale.ROOT);
        return text.contains("experimental") && !text.contains("outdated") && !text.contains("corrupt") &&
                !text.contains("older version");
    }

    /**
     * Returns the first Button among the screen's children whose message contains the key, or null
     * when none matches.
     */
    private static Button findButtonByKey(Screen screen, String translationKey) {
        for (GuiEventListener child : screen.children()) {
            if (child instanceof Button button && hasTranslationKey(button.getMessage(), translationKey)) return button;
        }
        return null;
    }

    /**
     * Searches depth-first through the component's siblings and returns true on the first
     * TranslatableContents whose key matches; a null component gives false.
     */
    private static boolean hasTranslationKey(Component component, String key) {
        if (component == null) return false;
        if (component.getContents() instanceof TranslatableContents tc && key.equals(tc.getKey())) return true;
        for (Component sibling : component.getSiblings()) {
            if (hasTranslationKey(sibling, key)) return true;
        }
        return false;
    }
}
