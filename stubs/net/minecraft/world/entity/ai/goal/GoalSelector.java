// Stand-in for the host's GoalSelector: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Runs goals by priority (lower first); a goal takes its flags from running goals of a lower priority. */
public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        int i = 0;
        // Kept sorted by priority, ties after older entries; the real selector keeps insertion
        // order.
        while (i < entries.size() && entries.get(i).priority <= priority) {
            i++;
        }
        entries.add(i, new Entry(priority, goal));
    }

    /** A full tick also stops and starts goals; otherwise only goals that need every tick are ticked. */
    public void tick(boolean full) {
        // No flag can be disabled here, unlike the real selector's disableControlFlag.
        if (full) {
            for (Entry e : entries) {
                if (e.running && !e.goal.canContinueToUse()) {
                    stop(e);
                }
            }
            for (Entry e : entries) {
                if (!e.running && canReplaceAll(e) && e.goal.canUse()) {
                    for (Goal.Flag f : e.goal.getFlags()) {
                        Entry holder = locks.get(f);
                        if (holder != null && holder != e) {
                            stop(holder);
                        }
                        locks.put(f, e);
                    }
                    e.running = true;
                    e.goal.start();
                }
            }
        }
        for (Entry e : entries) {
            if (e.running && (full || e.goal.requiresUpdateEveryTick())) {
                e.goal.tick();
            }
        }
    }

    private boolean canReplaceAll(Entry e) {
        for (Goal.Flag f : e.goal.getFlags()) {
            Entry holder = locks.get(f);
            if (holder != null && (holder.priority <= e.priority || !holder.goal.isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private void stop(Entry e) {
        e.running = false;
        e.goal.stop();
        locks.values().removeIf(holder -> holder == e);
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
