/*
 * Loads the mod, boots a server with its dimensions plus a single-player client, logs one player
 * in, then drives both from standard input at one tick per 50 ms; with --data it runs only the
 * mod's datagen. main hands lines from a reader thread to the tick loop, where they become chat,
 * commands, key presses or clicks, and each loop ends with tick(). start() loads the mod and
 * builds the client only once per process, then reads the save before the player logs in. quit()
 * logs the player out and then saveWorld() writes every level and the player back under the same
 * folder start() read from.
 */
package com.welrato.trusting.example;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ClassPathResources;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Does Forge's and Minecraft's part for the mod, and no more: loads the mod named in
 * META-INF/mods.toml, creates the server with its dimensions and a single-player client, logs a
 * player in and runs both at 20 ticks a second. Each line read from standard input is typed into
 * chat by that player, "key R" presses a key ("key W 40" holds it 40 ticks), "click [n]" clicks (the
 * open screen's n-th button); "quit" stops. The world is kept under run/saves/, written at quit and read at the
 * next start. With --data it runs the mod's datagen into src/generated/resources instead.
 */
public final class ExampleHost {
    // GLFW numbers letters and digits by their ASCII codes; these are the other keys the mod reads.
    private static final Map<String, Integer> NAMED_KEYS = Map.of("ESCAPE", GLFW.GLFW_KEY_ESCAPE, "ENTER", GLFW.GLFW_KEY_ENTER,
            "KP_ENTER", GLFW.GLFW_KEY_KP_ENTER, "SPACE", GLFW.GLFW_KEY_SPACE, "LEFT_SHIFT", GLFW.GLFW_KEY_LEFT_SHIFT,
            "LEFT_CONTROL", GLFW.GLFW_KEY_LEFT_CONTROL);

    /**
     * The mod event bus that loadMod returned; every host started in this process shares the same
     * one.
     */
    public final IEventBus modBus;
    public final MinecraftServer server;
    public final Minecraft client;
    /**
     * Not final, because tick() replaces it with the new player that respawn returns.
     */
    public ServerPlayer player;
    /**
     * Filled by the mod's listeners when start() posts AddGuiOverlayLayersEvent, then drawn by
     * client.render on every tick.
     */
    public final ForgeLayeredDraw hud = new ForgeLayeredDraw();
    /**
     * run/saves/<world>, the folder that loadWorld reads and saveWorld writes.
     */
    private final Path save;
    // Held keys and the ticks left until each is let go.
    private final Map<Integer, Integer> held = new HashMap<>();
    // The mod and the client, loaded by the first start.
    private static IEventBus loadedMod;
    private static Minecraft loadedClient;

    private ExampleHost(IEventBus modBus, MinecraftServer server, Minecraft client, ServerPlayer player, Path save) {
        this.modBus = modBus;
        this.server = server;
        this.client = client;
        this.player = player;
        this.save = save;
    }

    /**
     * Only a first argument of --data selects datagen; any other arguments are ignored.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--data")) {
            runData(Path.of("src/generated/resources"));
            return;
        }
        ExampleHost host = start();
        // Lines pass from the reader thread to this thread through the queue, so a blocked
        // readLine never holds up the ticks.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // Standard input closed.
            }
            // End of input or a read error queues quit, so the world is still saved and main
            // returns.
            lines.add("quit");
        });
        // As a daemon thread, the reader, possibly still blocked in readLine, does not keep the
        // JVM alive after main returns.
        reader.setDaemon(true);
        reader.start();
        System.out.println("Type a chat line or a command (/ashes status), key <key> [ticks], click [n]; quit stops.");
        while (true) {
            // The deadline is taken before input is handled, so handling time counts against the
            // 50 ms and the rate stays at 20 ticks a second.
            long next = System.currentTimeMillis() + 50;
            // poll does not block, so every line queued so far is handled before this loop's
            // single tick.
            for (String line; (line = lines.poll()) != null; ) {
                String input = line.trim();
                // Lines still queued after quit are never handled.
                if (input.equals("quit")) {
                    host.quit();
                    return;
                } else if (input.matches("key \\S+( \\d+)?")) {
                    String[] words = input.split(" ");
                    if (words.length == 3) {
                        // A tick count too large for an int makes parseInt throw
                        // NumberFormatException here.
                        host.key(words[1], Integer.parseInt(words[2]));
                    } else {
                        host.key(words[1]);
                    }
                } else if (input.matches("click( \\d+)?")) {
                    // "click" is five characters long, so "click 3" yields substring(6) = "3";
                    // plain "click" passes null.
                    host.click(input.length() > 5 ? Integer.valueOf(input.substring(6)) : null);
                } else {
                    // The untrimmed line is passed on, so " /ashes status" with a leading space is
                    // chat rather than a command.
                    host.type(line);
                }
            }
            host.tick();
            // If the tick overran its 50 ms, max(0, …) makes the sleep zero; the next tick starts
            // at once and missed time is not made up.
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }

    /** Boots the mod as the game does, up to one player logged in to a running server. */
    public static ExampleHost start() throws Exception {
        return start("New World");
    }

    /**
     * The same, in the named world: its save folder is run/saves/&lt;world&gt;, read when it is there, and the player is
     * logged back in as it was saved. The mod and the client stay loaded for a later start in this process, as the
     * game keeps its mods loaded between worlds.
     */
    public static ExampleHost start(String world) throws Exception {
        // nameUUIDFromBytes gives the same UUID on every run, so the player's files under
        // playerdata/ and advancements/ are found again.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        // A later start in this process skips this block and reuses the mod bus and client built
        // by the first start.
        if (loadedMod == null) {
            loadedMod = loadMod();
            loadedClient = new Minecraft(profile);
            postClientSetup(loadedMod, loadedClient);
        }
        IEventBus modBus = loadedMod;
        Minecraft client = loadedClient;
        // A world left earlier is no longer the client's.
        client.level = null;
        client.player = null;
        // Ids of the dimension JSON files under data/<namespace>/dimension on the class path; any
        // at all makes openWorld go through the experimental warning.
        Set<ResourceLocation> dimensions = ClassPathResources.listJson("data", "dimension").keySet();
        openWorld(client, !dimensions.isEmpty());

        MinecraftServer server = new MinecraftServer();
        // The overworld is always the first level, followed by one level for each data-pack
        // dimension.
        server.addLevel(new ServerLevel(server, Level.OVERWORLD));
        for (ResourceLocation id : dimensions) {
            server.addLevel(new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, id)));
        }
        Path save = Path.of("run", "saves", world);
        server.reloadResources();
        loadWorld(server, save);
        // Commands are registered after the save has been read and before the player can type;
        // type() runs lines through this same dispatcher.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));

        // The player starts in the overworld and is only moved when a saved player file names
        // another level.
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        Path playerFile = playerFile(save, player);
        if (Files.exists(playerFile)) {
            // As the game's player list does: the saved dimension is the level the player is logged in to.
            CompoundTag tag = NbtIo.read(playerFile);
            // A saved dimension that this server has no level for gives null, and the player falls
            // back to the overworld.
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension"))));
            player.setLevel(level != null ? level : server.overworld());
            player.load(tag);
        }
        // Advancements are read before placeNewPlayer, so they are already in place when the
        // player joins.
        server.getPlayerList().getPlayerAdvancements(player).load(advancementsFile(save, player));
        server.getPlayerList().placeNewPlayer(player);
        ExampleHost host = new ExampleHost(modBus, server, client, player, save);
        // Builds the client's level and local player for the player's dimension before the first
        // tick.
        host.followPlayerDimension();
        // Each start posts the event again, into the new host's empty hud.
        modBus.post(new AddGuiOverlayLayersEvent(host.hud));
        return host;
    }

    /**
     * The title screen, drawn once before the player presses Singleplayer to make a new world. Data-pack dimensions
     * make the world experimental, so the game first asks to confirm that; No goes back to the title screen. Client
     * ticks run while the warning is open, and the world opens only when Yes answered it.
     */
    public static void openWorld(Minecraft client, boolean experimental) {
        // The Runnable is the Singleplayer action; it captures the title screen so that answering
        // No can reopen it.
        client.setScreen(new TitleScreen(() -> {
            Screen title = client.screen;
            // With no experimental dimensions the screen becomes null at once, which counts as the
            // world being open.
            client.setScreen(experimental ? new ConfirmScreen(yes -> client.setScreen(yes ? null : title),
                    Component.translatable("selectWorld.warning.experimental.title"),
                    Component.translatable("selectWorld.warning.experimental.question")) : null);
        }));
        // No world is open yet, so there is no HUD to draw.
        client.render(new LayeredDraw());
        ((Button) client.screen.children().get(0)).onPress();
        // At most 20 client ticks, one second, are given for the confirm screen to close; the loop
        // ends as soon as it has.
        for (int i = 0; i < 20 && client.screen instanceof ConfirmScreen; i++) {
            client.tick();
        }
        // Any screen still open here fails the start: the confirm screen left unanswered, or the
        // title screen reopened by No.
        if (client.screen != null) {
            throw new IllegalStateException("The world did not open: " + client.screen.getTitle().getString() + " is open");
        }
    }

    /** Types a line into chat as the player: a command when it starts with '/'. */
    public void type(String line) {
        // The line keeps its leading '/' because performPrefixedCommand takes the prefixed form.
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        } else if (!line.isBlank()) {
            System.out.println("[chat] <" + player.getGameProfile().getName() + "> " + line);
        }
    }

    /** Presses and releases a key named as GLFW names it: a letter or digit, or ESCAPE, ENTER, SPACE and the like. */
    public void key(String name) {
        // An unknown name has already been reported by keyCode and is ignored.
        Integer code = keyCode(name);
        if (code != null) {
            client.pressKey(code);
        }
    }

    /** Presses a key and holds it down for the given number of ticks; pressing a held key holds it that long from now. */
    public void key(String name, int ticks) {
        Integer code = keyCode(name);
        // put returns the previous count, so a key that is already held is not pressed again and
        // only gets the new count; for example, "key W 40" followed five ticks later by "key W 10"
        // keeps W down for ten more ticks. A count of 0 or less still holds the key for one tick.
        if (code != null && held.put(code, ticks) == null) {
            client.keyAction(code, GLFW.GLFW_PRESS);
        }
    }

    private static Integer keyCode(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        // A single letter or digit maps to its character code, so "w" becomes "W", which is 87;
        // longer names come from NAMED_KEYS. Locale.ROOT keeps the uppercasing independent of the
        // default locale.
        Integer code = key.matches("[A-Z0-9]") ? Integer.valueOf(key.charAt(0)) : NAMED_KEYS.get(key);
        if (code == null) {
            System.out.println("No key " + name);
        }
        return code;
    }

    /**
     * A left click: at the centre of the open screen's n-th button as printed, or with no n at the
     * centre of the window. True when the click was taken.
     */
    public boolean click(Integer n) {
        // n counts from 1 as printed, so with three buttons "click 3" takes buttons.get(2).
        List<Button> buttons = client.buttons();
        if (n == null) {
            // With no n the click lands at the centre of the GUI area, for example half of
            // GUI_WIDTH across.
            return client.click(Minecraft.GUI_WIDTH / 2.0, Minecraft.GUI_HEIGHT / 2.0);
        } else if (n < 1 || n > buttons.size()) {
            System.out.println("No button " + n);
            return false;
        }
        Button button = buttons.get(n - 1);
        // The button's centre, for example x 100 with width 200 gives 200.0.
        return client.click(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0);
    }

    /**
     * Leaves the world, as quitting does: the client logs out, the server's player list logs the player out, the
     * client drops what it had not yet handled of the closed connection, and the world is saved.
     */
    public void quit() {
        // The steps run in this order: the logging-out event, the player list removal, the client
        // disconnect, and last the save, which writes the player object this host still holds.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        server.getPlayerList().remove(player);
        client.disconnect();
        saveWorld();
    }

    /**
     * Writes the world into its save folder, as the game's world save does: each level's saved data and, beside it,
     * what the level keeps (times, blocks, block entities, entities, generated chunks and structure starts to place),
     * and the player's own file and advancements.
     */
    public void saveWorld() {
        try {
            // Each level writes two files: <id>.dat for its data storage and <id>.level.dat for
            // its own contents.
            for (ServerLevel level : server.getAllLevels()) {
                NbtIo.write(level.getDataStorage().saveAll(), dataFile(save, level, ".dat"));
                NbtIo.write(level.save(), dataFile(save, level, ".level.dat"));
            }
            NbtIo.write(player.saveWithoutId(new CompoundTag()), playerFile(save, player));
            server.getPlayerList().getPlayerAdvancements(player).save(advancementsFile(save, player));
        } catch (IOException e) {
            // A failed write ends the save there, with the files written before it left in place.
            throw new UncheckedIOException(e);
        }
    }

    /** Reads each level's saved data from the world's save folder, then what each level keeps, where there are files for them. */
    public void loadWorld() {
        // Reads the save folder again into the levels this server already has.
        loadWorld(server, save);
    }

    private static void loadWorld(MinecraftServer server, Path save) {
        try {
            for (ServerLevel level : server.getAllLevels()) {
                Path file = dataFile(save, level, ".dat");
                // Missing files are skipped, so a new world, or a dimension added since the last
                // save, starts empty.
                if (Files.exists(file)) {
                    level.getDataStorage().loadAll(NbtIo.read(file));
                }
            }
            // Entities that join a level may read the campaign's saved data, so every level's is read first.
            for (ServerLevel level : server.getAllLevels()) {
                Path file = dataFile(save, level, ".level.dat");
                if (Files.exists(file)) {
                    level.load(NbtIo.read(file));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // <save>/<namespace>/<path><suffix>, e.g. minecraft/overworld.dat and minecraft/overworld.level.dat.
    private static Path dataFile(Path save, ServerLevel level, String suffix) {
        ResourceLocation id = level.dimension().location();
        // A path that contains '/' also becomes nested folders, so an id like ns:a/b gives
        // <save>/ns/a/b.dat.
        return save.resolve(id.getNamespace()).resolve(id.getPath() + suffix);
    }

    // <save>/playerdata/<uuid>.dat, as the game names it.
    private static Path playerFile(Path save, ServerPlayer player) {
        return save.resolve("playerdata").resolve(player.getUUID() + ".dat");
    }

    // <save>/advancements/<uuid>.json, as the game names it.
    private static Path advancementsFile(Path save, ServerPlayer player) {
        return save.resolve("advancements").resolve(player.getUUID() + ".json");
    }

    /**
     * One game tick: the server, then the client and its frame; then held keys whose time is up are let go. A dead
     * player presses the death screen's Respawn.
     */
    public void tick() {
        // The server ticks first, so the client tick that follows sees what the server changed in
        // this same tick.
        server.tickServer();
        if (!player.isAlive()) {
            // respawn returns a new ServerPlayer, which replaces the field; clearing client.level
            // makes followPlayerDimension build a fresh local player even in the same dimension.
            player = server.getPlayerList().respawn(player, false);
            client.level = null;
        }
        followPlayerDimension();
        client.tick();
        client.render(hud);
        // The keys are copied because entries are removed while the loop runs.
        for (Integer code : List.copyOf(held.keySet())) {
            // Subtracts one tick; "key W 3" goes 3, 2, 1, 0, and W is released on the third tick.
            if (held.merge(code, -1, Integer::sum) <= 0) {
                held.remove(code);
                client.keyAction(code, GLFW.GLFW_RELEASE);
            }
        }
    }

    /** The client's level is the dimension the player is in; entering one, or respawning, makes a new local player there. */
    private void followPlayerDimension() {
        // A new client level is built when there is none yet or when the player's dimension key
        // differs from the client level's.
        if (client.level == null || client.level.dimension() != player.level().dimension()) {
            client.level = new ClientLevel(player.level().dimension());
            client.player = new LocalPlayer(client.level, player.getGameProfile());
            // The new local player is added to the new level; the previous level and local player
            // are simply replaced.
            client.level.addFreshEntity(client.player);
        }
    }

    /** Runs the mod's datagen into the given folder, as Forge's data run does. */
    public static void runData(Path output) throws Exception {
        // Loads the mod afresh each time it is called, without using loadedMod, and builds no
        // client or server.
        IEventBus modBus = loadMod();
        DataGenerator generator = new DataGenerator(output);
        modBus.post(new GatherDataEvent(generator, new ExistingFileHelper(),
                CompletableFuture.completedFuture(RegistryAccess.SHARED), true, true));
        generator.run();
    }

    /**
     * Reads the mod id from mods.toml, finds its @Mod class and its event subscribers among the
     * classes beside it, constructs the mod and posts the registry and common setup events.
     */
    private static IEventBus loadMod() throws Exception {
        // META-INF/mods.toml must be on the class path, and also sets the folder that modClasses
        // scans.
        URL toml = ExampleHost.class.getClassLoader().getResource("META-INF/mods.toml");
        String modId;
        try (InputStream in = toml.openStream()) {
            // The text is searched with a pattern rather than read as TOML, and the first match
            // wins; a line modId = "examplemod" yields examplemod.
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new IllegalStateException("mods.toml names no modId");
            }
            modId = m.group(1);
        }
        // The dist is set to CLIENT before the scan, so only subscribers whose value lists CLIENT
        // are registered.
        FMLEnvironment.dist = Dist.CLIENT;
        // The registries are bootstrapped before any mod code runs.
        BuiltInRegistries.bootStrap();
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        IEventBus modBus = context.getModEventBus();
        Class<?> modClass = null;
        for (Class<?> type : modClasses(toml)) {
            Mod mod = type.getAnnotation(Mod.class);
            // If several classes carry @Mod for this id, the last one in walk order is used.
            if (mod != null && mod.value().equals(modId)) {
                modClass = type;
            }
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            // Subscribers are registered on the mod bus or on the Forge bus according to bus(),
            // before the mod's constructor runs.
            if (sub != null && List.of(sub.value()).contains(FMLEnvironment.dist)) {
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod class for " + modId);
        }
        // The @Mod class needs a public constructor taking FMLJavaModLoadingContext, or
        // getConstructor throws NoSuchMethodException.
        Constructor<?> constructor = modClass.getConstructor(FMLJavaModLoadingContext.class);
        constructor.newInstance(context);
        // These events are posted after construction, so listeners the constructor added receive
        // them: registries first, then attributes, spawn placements and common setup.
        RegisterEvent.postAll(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new SpawnPlacementRegisterEvent());
        modBus.post(new FMLCommonSetupEvent());
        return modBus;
    }

    /** Every class in the class-path folder that holds mods.toml. */
    private static List<Class<?>> modClasses(URL toml) throws IOException, URISyntaxException, ClassNotFoundException {
        // mods.toml sits at <root>/META-INF/mods.toml, so two getParent calls give the root, which
        // must be a folder on the default file system.
        Path root = Path.of(toml.toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                // A file root/com/example/Foo.class gives com.example.Foo once the suffix is cut
                // off.
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                // Passing false loads each class without running its static initialisers, while
                // its annotations can still be read.
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false,
                        ExampleHost.class.getClassLoader()));
            }
        }
        return classes;
    }

    /** The client's registration events, in the order the game posts them. */
    private static void postClientSetup(IEventBus modBus, Minecraft client) {
        modBus.post(new RegisterKeyMappingsEvent(client.options));
        // Layer definitions are registered before renderers, which are built from the entity
        // models.
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(client.getEntityModels()));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(client.getEntityModels());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers(context);
        modBus.post(renderers);
        // AddLayers takes the renderer map that RegisterRenderers has just filled.
        EntityRenderersEvent.AddLayers layers = new EntityRenderersEvent.AddLayers(renderers.renderers, context);
        modBus.post(layers);
        client.entityRenderers = renderers.renderers;
        // The wide-model player renderer is kept as the client's player renderer.
        client.playerRenderer = (PlayerRenderer) layers.getPlayerSkin(PlayerSkin.Model.WIDE);
    }
}
