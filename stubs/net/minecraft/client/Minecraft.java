// Stand-in for the host's Minecraft: the client singleton that the host creates with new Minecraft(profile).
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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
    /**
     * Fixed here, while the game takes the GUI's size from the window and the GUI scale.
     */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    public final Options options = new Options();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    // The renderer a frame draws players with: the host sets the one that AddLayers gave its layers.
    public PlayerRenderer playerRenderer;
    // The renderers a frame draws the other entities with: the host sets the ones that RegisterRenderers registered.
    public Map<EntityType<?>, EntityRenderer<?>> entityRenderers = Map.of();
    // The events the last frame posted, as the listeners left them; nothing is drawn with them, they are kept so a test can read them.
    public final List<Event> frameEvents = new ArrayList<>();
    // The buffers the last frame's renderers asked for, kept in the same way.
    public final List<RenderType> frameBuffers = new ArrayList<>();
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
        // Unlike the game, the old screen is not told it is removed, and a null screen stays null
        // instead of opening the title or death screen. The new screen's title and buttons are
        // also printed to standard output.
        this.screen = screen;
        if (screen != null) {
            System.out.println("[screen] " + screen.getClass().getSimpleName() + " " + screen.getTitle().getString());
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
            printButtons();
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
        }
    }

    // The queued tasks (received packets among them) first; then the player and level follow the integrated server's,
    // as the game's connection keeps them; then the screen, the level's entities, sound and Forge's client tick.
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
        if (level != null) {
            level.tickEntities();
        }
        soundManager.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    // A key pressed and released.
    public void pressKey(int key) {
        Screen open = screen;
        List<Button> shown = buttons();
        keyAction(key, GLFW.GLFW_PRESS);
        keyAction(key, GLFW.GLFW_RELEASE);
        printChangedButtons(open, shown);
    }

    // A key's press or release, as the keyboard handler takes it: Forge's event, then a press goes to the open
    // screen, or with none to the key mappings bound to the key; a release lets those mappings go.
    public void keyAction(int key, int action) {
        Screen open = screen;
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, action));
        if (open == null || action == GLFW.GLFW_RELEASE) {
            options.keyMappings.stream().filter(m -> m.matches(key, 0)).forEach(m -> m.setDown(action == GLFW.GLFW_PRESS));
        } else {
            open.keyPressed(key, 0, 0);
        }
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

    // One frame: the level through the player's camera (Forge's viewport events, each entity through its renderer and
    // the first-person hand), then the HUD, then the open screen. Nothing is drawn.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(LayeredDraw hud) {
        frameEvents.clear();
        frameBuffers.clear();
        MultiBufferSource buffers = new MultiBufferSource.BufferSource(frameBuffers);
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
            // A player is drawn unless a listener cancels Forge's RenderPlayerEvent.Pre; the client's own only when seen.
            for (Entity entity : level.entitiesForRendering()) {
                if (entity instanceof AbstractClientPlayer drawn) {
                    if ((drawn != player || !firstPerson)
                            && !post(new RenderPlayerEvent.Pre(drawn, playerRenderer, 0, new PoseStack(), buffers, 0xF000F0))) {
                        playerRenderer.render(drawn, drawn.getYRot(), 0, new PoseStack(), buffers, 0xF000F0);
                    }
                } else if (entityRenderers.get(entity.getType()) instanceof EntityRenderer renderer) {
                    renderer.render(entity, entity.getYRot(), 0, new PoseStack(), buffers, 0xF000F0);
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

    private boolean post(Event event) {
        frameEvents.add(event);
        return MinecraftForge.EVENT_BUS.post(event);
    }

    // Queued; runs at the start of the next tick.
    public synchronized void execute(Runnable task) {
        // Always queued, even from the client's own thread. On that thread the game's executor
        // runs the task at once when no task is running.
        tasks.add(task);
    }

    // The connection closes as the world is left: what it had not yet handled is dropped, and the level and player go.
    public synchronized void disconnect() {
        tasks.clear();
        level = null;
        player = null;
    }

    private synchronized Runnable nextTask() {
        return tasks.poll();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public boolean isPaused() {
        // Only the screen decides here, while the game pauses only in a single-player world that
        // is not open to LAN.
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
