// Stand-in for the host's Minecraft: the client singleton that the host creates with new Minecraft(profile).
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.minecraftforge.eventbus.api.Event;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    public final Options options = new Options();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    // The renderer a frame draws players with: the host sets the one that AddLayers gave its layers.
    public PlayerRenderer playerRenderer;
    // The events the last frame posted, as the listeners left them; nothing is drawn with them, they are kept so a test can read them.
    public final List<Event> frameEvents = new ArrayList<>();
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
            printButtons();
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

    // A key pressed and released, as the keyboard handler takes it: Forge's event for each, then the screen
    // that was open, or with none the key mappings bound to the key.
    public void pressKey(int key) {
        Screen open = screen;
        List<Button> shown = buttons();
        for (int action : new int[] {GLFW.GLFW_PRESS, GLFW.GLFW_RELEASE}) {
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, action));
            if (open == null) {
                options.keyMappings.stream().filter(m -> m.matches(key, 0)).forEach(m -> m.setDown(action == GLFW.GLFW_PRESS));
            } else if (action == GLFW.GLFW_PRESS) {
                open.keyPressed(key, 0, 0);
            }
        }
        printChangedButtons(open, shown);
    }

    // A left click at a point of the GUI, as the mouse handler takes it: the open screen gets it unless a
    // listener cancels Forge's press event. True when the click was taken.
    public boolean click(double x, double y) {
        Screen open = screen;
        List<Button> shown = buttons();
        boolean taken = MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS))
            || open != null && open.mouseClicked(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE));
        printChangedButtons(open, shown);
        return taken;
    }

    // The open screen's active, visible buttons in its children order, as printed and counted from 1.
    public List<Button> buttons() {
        return screen == null ? List.of() : screen.children().stream()
            .filter(c -> c instanceof Button b && b.active && b.visible).map(Button.class::cast).toList();
    }

    private void printButtons() {
        List<Button> buttons = buttons();
        for (int i = 0; i < buttons.size(); i++) {
            System.out.println("  [" + (i + 1) + "] " + buttons.get(i).getMessage().getString());
        }
    }

    // A screen that stays open with other buttons (a dialogue's next page) shows them again.
    private void printChangedButtons(Screen open, List<Button> shown) {
        if (screen != null && screen == open && !buttons().equals(shown)) {
            printButtons();
        }
    }

    // One frame: the level through the player's camera (Forge's viewport events, each player drawn and the
    // first-person hand), then the HUD, then the open screen. Nothing is drawn.
    public void render(LayeredDraw hud) {
        frameEvents.clear();
        if (level != null && player != null) {
            Camera camera = new Camera(player);
            boolean firstPerson = options.getCameraType().isFirstPerson();
            post(new ViewportEvent.ComputeCameraAngles(camera, 0, player.getYRot(), player.getXRot(), 0));
            post(new ViewportEvent.ComputeFov(camera, 0, 70));
            post(new ViewportEvent.ComputeFogColor(camera, 0, 0.75F, 0.85F, 1));
            // Fog ends at the render distance (12 chunks); terrain fog starts a tenth before it.
            for (FogRenderer.FogMode mode : FogRenderer.FogMode.values()) {
                post(new ViewportEvent.RenderFog(mode, camera.getFluidInCamera(), camera, 0,
                    mode == FogRenderer.FogMode.FOG_SKY ? 0 : 172.8F, 192, FogShape.SPHERE));
            }
            for (AbstractClientPlayer drawn : level.players()) {
                if (drawn != player || !firstPerson) {
                    post(new RenderPlayerEvent.Pre(drawn, playerRenderer, 0, new PoseStack(), type -> null, 0xF000F0));
                }
            }
            if (firstPerson) {
                post(new RenderHandEvent(new PoseStack(), 0));
            }
        }
        hud.render(new GuiGraphics(GUI_WIDTH, GUI_HEIGHT), DeltaTracker.ZERO);
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
            screen.render(graphics, GUI_WIDTH / 2, GUI_HEIGHT / 2, 0);
            post(new ScreenEvent.Render.Post(screen, graphics));
        }
    }

    private void post(Event event) {
        frameEvents.add(event);
        MinecraftForge.EVENT_BUS.post(event);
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
