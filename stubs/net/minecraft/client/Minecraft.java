// Stand-in for the host's Minecraft: the client singleton that the host creates with new Minecraft(profile).
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class Minecraft {
    private static Minecraft instance;
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    public final Options options = new Options();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final GameProfile gameProfile;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public Minecraft(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            System.out.println("[screen] " + screen.getClass().getSimpleName() + " " + screen.getTitle().getString());
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
        }
    }

    // The queued tasks (received packets among them) first; then the player and level follow the integrated server's,
    // as the game's connection keeps them; then the screen, sound and Forge's client tick.
    public void tick() {
        Runnable task;
        while ((task = nextTask()) != null) {
            task.run();
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer own = server == null ? null : server.getPlayerList().getPlayer(gameProfile.getId());
        if (player != null && own != null) {
            player.followServer(own);
            level.trackEntities(own.serverLevel(), player);
        }
        if (screen != null) {
            screen.tick();
        }
        soundManager.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    // Queued; runs at the start of the next tick.
    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    private synchronized Runnable nextTask() {
        return tasks.poll();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }
}
