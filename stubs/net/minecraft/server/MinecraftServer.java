// Stand-in for the host's MinecraftServer: only what the mod uses, plus what the host drives.
// The host does: new MinecraftServer(), addLevel(level) per dimension, then tickServer() 20 times a second.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    public MinecraftServer() {
        advancements.onResourceManagerReload(ResourceManager.Empty.INSTANCE);
        ServerLifecycleHooks.setCurrentServer(this);
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    // The console: permission level 4, in the overworld at the origin, no entity.
    public CommandSourceStack createCommandSourceStack() {
        // Placed at the origin here; the game puts the console at the overworld's spawn point.
        return new CommandSourceStack(this, overworld(), Vec3.ZERO, null, 4);
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** A data load (the first one, and each /reload): posts AddReloadListenerEvent and runs the listeners it collects. */
    public void reloadResources() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        event.getListeners().forEach(listener -> listener.onResourceManagerReload(ResourceManager.Empty.INSTANCE));
    }

    public int getTickCount() {
        return tickCount;
    }

    // Queued; runs at the start of the next tick.
    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    // One game tick: queued tasks, each level's tick, then Forge's server and player tick events.
    public void tickServer() {
        Runnable task;
        while ((task = nextTask()) != null) {
            task.run();
        }
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        // Only the Post phase is posted, and haveTime always answers false; Forge also posts a Pre
        // phase of the server and player tick events.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent.Post(() -> false, this));
        for (ServerPlayer player : playerList.getPlayers().toArray(ServerPlayer[]::new)) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent.Post(player));
        }
    }

    private synchronized Runnable nextTask() {
        return tasks.poll();
    }
}
