/*
 * Holds one player's campaign progress and combat state: act, trust, unlocked and mastered
 * elements with an active choice, focus, ability cooldowns, objectives, story choices, cosmetics,
 * island kill counts and a short cast-combo timer. Mutators clamp or filter their input, so trust
 * stays at zero or above, focus stays within 0..MAX_FOCUS, only castable elements are stored and
 * null or blank ids are ignored. Timers move only when the caller invokes tickCooldowns and
 * tickReadingStoryTimeout, one call per tick. saveToTag/loadFromTag persist the state as NBT and
 * writeToBuf/readFromBuf send it over the network; the buffer pair must read fields in exactly the
 * order they are written.
 */
package com.welrato.trusting.data;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

public class PlayerCampaignData {
    /**
     * Upper bound for focus; new data starts full, setFocus and regenerateFocus clamp to it, and
     * loadFromTag uses it both as the clamp and as the default when no Focus int is stored.
     */
    public static final int MAX_FOCUS = 100;

    /** Trust floor for Ending A. */
    public static final int ENDING_A_TRUST_THRESHOLD = 3;

    private CampaignAct currentAct = CampaignAct.PROLOGUE;
    private int trustScore = 0;
    /**
     * Holds only castable elements, because unlockElement and both loaders filter out the rest;
     * masterElement unlocks before mastering, so elements mastered through it are also unlocked.
     */
    private final EnumSet<ElementType> unlockedElements = EnumSet.noneOf(ElementType.class);
    private final EnumSet<ElementType> masteredElements = EnumSet.noneOf(ElementType.class);
    /**
     * Can be stale or NONE; readers should use getActiveElement, which resolves it against the
     * unlocked set.
     */
    private ElementType activeElement = ElementType.NONE;
    private int focus = MAX_FOCUS;
    /**
     * Keyed by ElementType.getCooldownKey(slot) with remaining ticks as values; setCooldown and
     * tickCooldowns keep only positive entries, so an absent key means the ability is ready.
     */
    private final Map<String, Integer> cooldownTicks = new HashMap<>();
    private final Set<String> completedObjectives = new HashSet<>();
    private final Map<String, String> storyChoices = new HashMap<>();
    private final Set<String> unlockedCosmetics = new HashSet<>();
    private boolean ashTrailEnabled = false;
    private boolean prologueCompleted = false;
    private boolean stoodWithCinder = false;
    private boolean throneCinderIntroShown = false;
    private boolean seraCinderWakeupShown = false;
    private boolean cinderDiedInEndingB = false;

    // ============= SPATIAL MEMORY & COMBAT SYNERGISM ============= //
    private boolean readingStory = false;         // Story reading state
    private int readingStoryTimeoutTicks = 0;     // 60-seconds timeout (1200 ticks)
    private String lastIsleId = "";               // Spatial Memory Bookmark Island ID
    private String lastVisitedIsle = "";          // Last visited island
    /**
     * Per-island counts, kept positive only; a count of zero removes the key.
     */
    private final Map<String, Integer> islandKills = new HashMap<>(); // Island ID -> Kill Count
    /**
     * Can exceed the sum of islandKills because kills without an island id still raise it.
     */
    private int totalAshboundKilled = 0;          // Total Ashbound kills
    private ElementType lastCastElement = ElementType.NONE; // Track last used element in combat
    /**
     * Set to 70 by recordAbilityCast and counted down in tickCooldowns; while above zero a switch
     * to a different element can start Flow State.
     */
    private int lastCastWindowTicks = 0;         // 3.5-second window to trigger Flow State
    private int flowStateTicks = 0;               // 3-second Flow State duration window

    // ============= ACT ACCESSORS ============= //
    public CampaignAct getCurrentAct() {
        return currentAct;
    }

    public void setCurrentAct(CampaignAct currentAct) {
        // Null falls back to PROLOGUE, so currentAct is never null for saveToTag, writeToBuf or
        // getCurrentObjectiveText.
        this.currentAct = currentAct == null ? CampaignAct.PROLOGUE : currentAct;
    }

    // ============= TRUST SCORE ============= //
    public int getTrustScore() {
        return trustScore;
    }

    public void setTrustScore(int trustScore) {
        // Negative input is floored, e.g. setTrustScore(-2) stores 0.
        this.trustScore = Math.max(0, trustScore);
    }

    public void addTrust(int delta) {
        // The sum is floored at zero, e.g. trust 1 with delta -3 gives 0, not -2.
        this.trustScore = Math.max(0, this.trustScore + delta);
    }

    // ============= ELEMENT UNLOCK & ACTIVE ELEMENT ============= //
    public EnumSet<ElementType> getUnlockedElements() {
        // Returns the live set, so changes a caller makes go straight into this data.
        return unlockedElements;
    }

    public boolean hasElement(ElementType element) {
        // Null, non-castable or locked elements all yield false.
        return element != null && element.isCastable() && unlockedElements.contains(element);
    }

    public void unlockElement(ElementType element) {
        if (element == null || !element.isCastable()) return;
        unlockedElements.add(element);
        // The new element becomes active only when nothing usable is selected, so unlocking a
        // second element keeps the first one active.
        if (activeElement == ElementType.NONE || !unlockedElements.contains(activeElement)) {
            activeElement = element;
        }
    }

    public void lockAllElements() {
        // Mastery goes too, since it is meant to imply an unlocked element; cooldowns and focus
        // are left as they are.
        unlockedElements.clear();
        masteredElements.clear();
        activeElement = ElementType.NONE;
    }

    // ============= MASTERY ============= //
    public EnumSet<ElementType> getMasteredElements() {
        return masteredElements;
    }

    public boolean hasMastery(ElementType element) {
        return element != null && element.isCastable() && masteredElements.contains(element);
    }

    /** Mark an element as mastered, unlocking it if needed. */
    public void masterElement(ElementType element) {
        if (element == null || !element.isCastable()) return;
        // Unlocking first keeps mastered a subset of unlocked and may make this element active if
        // none was.
        unlockElement(element);
        masteredElements.add(element);
    }

    public int getMasteredCount() {
        return masteredElements.size();
    }

    public ElementType getActiveElement() {
        // When the stored choice is unusable, this falls back to the first unlocked element in
        // enum declaration order (EnumSet iteration order) without writing it back to the field.
        if (activeElement.isCastable() && unlockedElements.contains(activeElement)) {
            return activeElement;
        }
        return unlockedElements.isEmpty() ? ElementType.NONE : unlockedElements.iterator().next();
    }

    public void setActiveElement(ElementType element) {
        // NONE is accepted only when nothing is unlocked; otherwise NONE is not in the unlocked
        // set and the call below ignores it.
        if (element == ElementType.NONE && unlockedElements.isEmpty()) {
            this.activeElement = ElementType.NONE;
            return;
        }
        if (element == null || !unlockedElements.contains(element)) return;
        this.activeElement = element;
    }

    public ElementType cycleActiveElement() {
        if (unlockedElements.isEmpty()) {
            activeElement = ElementType.NONE;
            return ElementType.NONE;
        }

        // Builds the castable unlocked elements in declaration order so cycling always follows the
        // same sequence.
        List<ElementType> ordered = new ArrayList<>();
        for (ElementType type : ElementType.values()) {
            if (type.isCastable() && unlockedElements.contains(type)) {
                ordered.add(type);
            }
        }
        if (ordered.isEmpty()) {
            activeElement = ElementType.NONE;
            return ElementType.NONE;
        }

        // Indexes the resolved element, not the raw field; if it is not found, indexOf gives -1
        // and (−1+1) % size selects the first entry. With three unlocked and the active one at
        // index 2, (2+1) % 3 wraps to 0.
        int currentIndex = ordered.indexOf(getActiveElement());
        int nextIndex = (currentIndex + 1) % ordered.size();
        activeElement = ordered.get(nextIndex);
        return activeElement;
    }

    // ============= FOCUS (MANA/ENERGY) ============= //
    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        // Clamped to 0..MAX_FOCUS, e.g. 150 stores 100 and -5 stores 0.
        this.focus = Math.max(0, Math.min(MAX_FOCUS, focus));
    }

    public boolean consumeFocus(int amount) {
        // All or nothing: with focus 30 a cost of 40 returns false and focus stays 30.
        if (focus < amount) return false;
        focus -= amount;
        return true;
    }

    /**
     * Restore focus. Returns true if value changed.
     */
    public boolean regenerateFocus(int amount) {
        // Already full returns false; otherwise the sum is capped, e.g. focus 95 plus 10 gives
        // 100.
        if (focus >= MAX_FOCUS) return false;
        focus = Math.min(MAX_FOCUS, focus + amount);
        return true;
    }

    // ============= COOLDOWNS ============= //
    public Map<String, Integer> getCooldownTicks() {
        return cooldownTicks;
    }

    public int getCooldown(ElementType element, ElementType.AbilitySlot slot) {
        // Non-castable elements have no cooldowns, and 0 means ready.
        if (element == null || !element.isCastable()) return 0;
        return cooldownTicks.getOrDefault(element.getCooldownKey(slot), 0);
    }

    public void setCooldown(ElementType element, ElementType.AbilitySlot slot, int ticks) {
        if (element == null || !element.isCastable()) return;
        String key = element.getCooldownKey(slot);
        // Non-positive ticks remove the key so the map only holds running cooldowns, which lets
        // tickCooldowns take its early exit.
        if (ticks <= 0) {
            cooldownTicks.remove(key);
        } else {
            cooldownTicks.put(key, ticks);
        }
    }

    /**
     * Decrement all cooldowns by 1 tick.
     * @return true if any cooldown or the Flow State expired this tick
     */
    public boolean tickCooldowns() {
        // Skips all work when no cooldown, combo window or Flow State is running.
        if (cooldownTicks.isEmpty() && lastCastWindowTicks <= 0 && flowStateTicks <= 0) return false;
        boolean expiredAny = false;

        // Tick down the Flow combo window timing
        if (lastCastWindowTicks > 0) {
            lastCastWindowTicks--;
            // Once the window closes, the remembered element is cleared so tryActivateFlowOnSwitch
            // fails until the next cast.
            if (lastCastWindowTicks == 0) {
                lastCastElement = ElementType.NONE;
            }
        }

        // Tick down the flow state duration
        if (flowStateTicks > 0) {
            flowStateTicks--;
            // The end of Flow State counts as an expiry, so the return value also reports this
            // change.
            if (flowStateTicks == 0) {
                expiredAny = true;
            }
        }

        // Tick down all cooldowns
        Iterator<Map.Entry<String, Integer>> it = cooldownTicks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            int next = entry.getValue() - 1;
            if (next <= 0) {
                it.remove();
                expiredAny = true;
            } else {
                entry.setValue(next);
            }
        }
        return expiredAny;
    }

    // ============= OBJECTIVES ============= //
    public Set<String> getCompletedObjectives() {
        return completedObjectives;
    }

    public boolean hasObjective(String id) {
        return completedObjectives.contains(id);
    }

    public void completeObjective(String id) {
        // Null or blank ids are ignored; repeats do nothing because the set holds each id once.
        if (id != null && !id.isBlank()) completedObjectives.add(id);
    }

    // ============= STORY CHOICES ============= //
    public Map<String, String> getStoryChoices() {
        return storyChoices;
    }

    public void setStoryChoice(String key, String value) {
        // Null or blank keys and null values are dropped; a later call with the same key
        // overwrites the earlier choice.
        if (key != null && !key.isBlank() && value != null) storyChoices.put(key, value);
    }

    public String getStoryChoice(String key) {
        // Missing keys return "" so callers can compare with equals without a null check.
        return storyChoices.getOrDefault(key, "");
    }

    // ============= COSMETICS ============= //
    public Set<String> getUnlockedCosmetics() {
        return unlockedCosmetics;
    }

    public void unlockCosmetic(String id) {
        if (id != null && !id.isBlank()) unlockedCosmetics.add(id);
    }

    public boolean isAshTrailEnabled() {
        return ashTrailEnabled;
    }

    public void setAshTrailEnabled(boolean ashTrailEnabled) {
        this.ashTrailEnabled = ashTrailEnabled;
    }

    public boolean isThroneCinderIntroShown() {
        return throneCinderIntroShown;
    }

    public void setThroneCinderIntroShown(boolean shown) {
        this.throneCinderIntroShown = shown;
    }

    public boolean isSeraCinderWakeupShown() {
        return seraCinderWakeupShown;
    }

    public void setSeraCinderWakeupShown(boolean shown) {
        this.seraCinderWakeupShown = shown;
    }

    // ============= PROLOGUE ============= //
    public boolean isPrologueCompleted() {
        return prologueCompleted;
    }

    /**
     * True once any prologue-start or hearth chore objective has been recorded.
     */
    public boolean isPrologueStarted() {
        // Any one of these five recorded ids counts as started, so the chore objectives imply the
        // start even without the start marker.
        return hasObjective("prologue_started")
                || hasObjective("prologue_prompt_shown")
                || hasObjective("hearth_crate")
                || hasObjective("hearth_bread")
                || hasObjective("hearth_lantern");
    }

    public void setPrologueCompleted(boolean prologueCompleted) {
        this.prologueCompleted = prologueCompleted;
    }

    public boolean hasStoodWithCinder() {
        return stoodWithCinder;
    }

    public void setStoodWithCinder(boolean stoodWithCinder) {
        this.stoodWithCinder = stoodWithCinder;
    }

    public boolean hasCinderDiedInEndingB() {
        return cinderDiedInEndingB;
    }

    public void setCinderDiedInEndingB(boolean cinderDiedInEndingB) {
        this.cinderDiedInEndingB = cinderDiedInEndingB;
    }

    // ============= SPATIAL MEMORY & COMBAT SYNERGISM ACCESSORS ============= //

    public boolean isReadingStory() {
        return readingStory;
    }

    public void setReadingStory(boolean reading) {
        this.readingStory = reading;
        // 20 * 60 = 1200 ticks; turning reading off zeroes the timer at once.
        this.readingStoryTimeoutTicks = reading ? 20 * 60 : 0; // 60 seconds timer
    }

    public void tickReadingStoryTimeout() {
        // Counts down only while reading; reaching zero ends the reading state on its own.
        if (!readingStory || readingStoryTimeoutTicks <= 0) return;
        readingStoryTimeoutTicks--;
        if (readingStoryTimeoutTicks == 0) {
            this.readingStory = false; // 60-second timeout reached, shut off reading state
        }
    }

    public String getLastIsleId() {
        return lastIsleId;
    }

    public void setLastIsleId(String lastIsleId) {
        // Null is stored as "" so the NBT and buffer writers never receive null.
        this.lastIsleId = lastIsleId == null ? "" : lastIsleId;
    }

    public String getLastVisitedIsle() {
        return lastVisitedIsle;
    }

    public void setLastVisitedIsle(String lastVisitedIsle) {
        this.lastVisitedIsle = lastVisitedIsle == null ? "" : lastVisitedIsle;
    }

    public int getIslandKills(String islandId) {
        if (islandId == null || islandId.isBlank()) return 0;
        return islandKills.getOrDefault(islandId, 0);
    }

    public void incrementIslandKills(String islandId) {
        // The total rises before the id check, so a kill with no island id still counts toward the
        // total.
        totalAshboundKilled++;
        if (islandId == null || islandId.isBlank()) return;
        islandKills.put(islandId, getIslandKills(islandId) + 1);
    }

    public void incrementTotalAshboundKilled() {
        totalAshboundKilled++;
    }

    public int getTotalAshboundKilled() {
        // Returns the larger of the counter and the per-island sum, so counts set through
        // setIslandKills show up too; counter 3 with islands {a:2, b:4} gives 6.
        int sum = 0;
        for (int v : islandKills.values()) sum += v;
        return Math.max(totalAshboundKilled, sum);
    }

    /**
     * Track when a player successfully casts an element spell.
     */
    public void recordAbilityCast(ElementType element) {
        if (element == null || !element.isCastable()) return;
        lastCastElement = element;
        // Each cast overwrites the element and reopens the full window.
        lastCastWindowTicks = 70; // 3.5 seconds window (70 ticks)
    }

    /**
     * Attempt to engage combination "Flow State".
     * @param nextElement the element the player is trying to switch or cast next
     * @return true if Flow State was successfully triggered
     */
    public boolean tryActivateFlowOnSwitch(ElementType nextElement) {
        // Needs an open window after a castable cast and a different castable element next;
        // casting X then switching to Y within 70 ticks grants 60 ticks of Flow, while switching
        // back to X does not.
        if (lastCastWindowTicks <= 0 || !lastCastElement.isCastable()) return false;
        if (nextElement == null || !nextElement.isCastable()) return false;
        if (nextElement == lastCastElement) return false; // require alternating combination

        // Successful combination! Grant Flow State for 3 seconds (60 ticks)
        flowStateTicks = 60;
        // Closing the window means one cast can trigger Flow only once.
        lastCastWindowTicks = 0;
        lastCastElement = ElementType.NONE;
        return true;
    }

    public boolean isFlowStateActive() {
        return flowStateTicks > 0;
    }

    public int getFlowStateTicks() {
        return flowStateTicks;
    }

    public boolean consumeFlowState() {
        // Ends Flow at once and reports whether there was any to spend.
        if (flowStateTicks <= 0) return false;
        flowStateTicks = 0;
        return true;
    }

    public void setIslandKills(String islandId, int count) {
        if (islandId == null || islandId.isBlank()) return;
        // Zero or negative counts remove the entry, matching the positive-only rule used by the
        // loaders.
        if (count <= 0) {
            islandKills.remove(islandId);
        } else {
            islandKills.put(islandId, count);
        }
    }

    public Map<String, Integer> getIslandKillsMap() {
        return islandKills;
    }

    // ============= QUEST HUD LABEL ============= //
    /**
     * Short objective text for the HUD.
     */
    public String getCurrentObjectiveText() {
        // The prologue label depends on the three hearth chores; with crate and lantern done it
        // reads "Hearth chores (2/3): Bread  ".
        if (currentAct == CampaignAct.PROLOGUE && !prologueCompleted) {
            boolean crate = hasObjective("hearth_crate");
            boolean bread = hasObjective("hearth_bread");
            boolean lantern = hasObjective("hearth_lantern");
            if (crate && bread && lantern) {
                // All three chores done: the label then depends on whether the cave objective is
                // recorded.
                if (!hasObjective("hearth_cave_secret")) {
                    return "Descend into the Hidden Cave beneath Hearth & speak to Orrin";
                }
                return "Speak with Dax in the Hidden Cave";
            }
            int done = (crate ? 1 : 0) + (bread ? 1 : 0) + (lantern ? 1 : 0);
            return "Hearth chores (" + done + "/3): " + (!crate ? "Crate  " : "") + (!bread ? "Bread  " : "") + (!lantern ? "Lantern" : "");
        }
        // Act 1 — objective-aware labels.
        if (currentAct == CampaignAct.ACT1_FIRE) {
            // Act 1 labels check objectives in story order and show the first one still missing.
            if (!hasObjective("fire_tutorial_done")) {
                return "Speak to Sera & hit the Training Dummies with Flame Burst [R]";
            }
            if (!hasObjective("cinder_ambush_cleared")) {
                return "Defeat the Muzzled Scout patrol!";
            }
            if (!hasObjective("citadel_mission1_assigned")) {
                return "Travel to Rebel Citadel & speak with Orrin and Dax";
            }
            return "Return to Cinder Reach, cross the lava bridge & defeat the Emberwarden";
        }
        // Post-story epilogue.
        if (currentAct.isPostStory()) {
            // The count shown is unlocked elements, not mastered ones, against a fixed total of 5.
            return "Epilogue: Master All 5 Elements (" + unlockedElements.size() + "/5) & Explore the Realms";
        }
        // Any other act uses the act's own default text.
        return currentAct.getDefaultObjective();
    }

    // ============= NBT SERIALIZATION ============= //
    public CompoundTag saveToTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("CurrentAct", currentAct.name());
        tag.putInt("TrustScore", trustScore);
        // Saves the resolved active element, so a stale field is never persisted.
        tag.putString("ActiveElement", getActiveElement().name());
        tag.putInt("Focus", focus);
        tag.putBoolean("AshTrailEnabled", ashTrailEnabled);
        tag.putBoolean("PrologueCompleted", prologueCompleted);
        tag.putBoolean("StoodWithCinder", stoodWithCinder);
        tag.putBoolean("CinderDiedInEndingB", cinderDiedInEndingB);
        tag.putBoolean("ThroneCinderIntroShown", throneCinderIntroShown);
        tag.putBoolean("SeraCinderWakeupShown", seraCinderWakeupShown);
        tag.putString("LastIsleId", lastIsleId);
        tag.putString("LastVisitedIsle", lastVisitedIsle);
        // Saves the larger of the counter and the island sum, so the loaded total is never below
        // what the island counts imply.
        tag.putInt("TotalAshboundKilled", getTotalAshboundKilled());

        CompoundTag killsTag = new CompoundTag();
        for (Map.Entry<String, Integer> entry : islandKills.entrySet()) {
            // Only positive counts are written, matching what loadFromTag accepts.
            if (entry.getValue() > 0) {
                killsTag.putInt(entry.getKey(), entry.getValue());
            }
        }
        tag.put("IslandKills", killsTag);

        ListTag elementsTag = new ListTag();
        for (ElementType type : unlockedElements) {
            elementsTag.add(StringTag.valueOf(type.name()));
        }
        tag.put("UnlockedElements", elementsTag);

        ListTag masteredTag = new ListTag();
        for (ElementType type : masteredElements) {
            masteredTag.add(StringTag.valueOf(type.name()));
        }
        tag.put("MasteredElements", masteredTag);

        // Only running cooldowns are saved; the combo window, Flow State and reading timer are not
        // in the tag, so they restart at zero on load.
        CompoundTag cdTag = new CompoundTag();
        for (Map.Entry<String, Integer> entry : cooldownTicks.entrySet()) {
            if (entry.getValue() > 0) {
                cdTag.putInt(entry.getKey(), entry.getValue());
            }
        }
        tag.put("Cooldowns", cdTag);

        ListTag objectivesTag = new ListTag();
        for (String obj : completedObjectives) {
            objectivesTag.add(StringTag.valueOf(obj));
        }
        tag.put("CompletedObjectives", objectivesTag);

        CompoundTag choicesTag = new CompoundTag();
        for (Map.Entry<String, String> entry : storyChoices.entrySet()) {
            choicesTag.putString(entry.getKey(), entry.getValue());
        }
        tag.put("StoryChoices", choicesTag);

        ListTag cosmeticsTag = new ListTag();
        for (String cosmetic : unlockedCosmetics) {
            cosmeticsTag.add(StringTag.valueOf(cosmetic));
        }
        tag.put("UnlockedCosmetics", cosmeticsTag);

        return tag;
    }

    public static PlayerCampaignData loadFromTag(CompoundTag tag) {
        PlayerCampaignData data = new PlayerCampaignData();
        // Missing keys read as the CompoundTag defaults (0, false, "", empty tag or list), which
        // leave those fields at their start values.
        data.currentAct = CampaignAct.byName(tag.getString("CurrentAct"));
        data.trustScore = Math.max(0, tag.getInt("TrustScore"));
        // Focus is checked for presence because a missing int would read as 0; without a stored
        // value it starts full, and a stored value is clamped.
        data.focus = tag.contains("Focus", Tag.TAG_INT) ? Math.max(0, Math.min(MAX_FOCUS, tag.getInt("Focus"))) : MAX_FOCUS;
        data.ashTrailEnabled = tag.getBoolean("AshTrailEnabled");
        data.prologueCompleted = tag.getBoolean("PrologueCompleted");

        data.lastIsleId = tag.getString("LastIsleId");
        // Without a LastVisitedIsle key, the bookmark island id is used as the last visited one.
        data.lastVisitedIsle = tag.contains("LastVisitedIsle") ? tag.getString("LastVisitedIsle") : data.lastIsleId;
        CompoundTag killsTag = tag.getCompound("IslandKills");
        for (String key : killsTag.getAllKeys()) {
            int val = killsTag.getInt(key);
            if (val > 0) {
                data.islandKills.put(key, val);
            }
        }
        // The island counts are already loaded here and the counter is still 0, so
        // getTotalAshboundKilled returns their sum, and the stored total wins only when larger.
        data.totalAshboundKilled = Math.max(tag.getInt("TotalAshboundKilled"), data.getTotalAshboundKilled());

        ListTag elementsTag = tag.getList("UnlockedElements", Tag.TAG_STRING);
        for (int i = 0; i < elementsTag.size(); i++) {
            ElementType type = ElementType.byName(elementsTag.getString(i));
            // Names that resolve to a non-castable type are dropped, keeping the castable-only
            // rule.
            if (type.isCastable()) data.unlockedElements.add(type);
        }
        ListTag masteredTag = tag.getList("MasteredElements", Tag.TAG_STRING);
        for (int i = 0; i < masteredTag.size(); i++) {
            ElementType type = ElementType.byName(masteredTag.getString(i));
            if (type.isCastable()) data.masteredElements.add(type);
        }
        data.activeElement = ElementType.byName(tag.getString("ActiveElement"));
        // Must run after both sets load so the stored element is checked against the loaded
        // unlocked set and replaced by the first unlocked one if it is not there.
        data.activeElement = data.getActiveElement();

        CompoundTag cdTag = tag.getCompound("Cooldowns");
        for (String key : cdTag.getAllKeys()) {
            int val = cdTag.getInt(key);
            if (val > 0) data.cooldownTicks.put(key, val);
        }

        ListTag objectivesTag = tag.getList("CompletedObjectives", Tag.TAG_STRING);
        for (int i = 0; i < objectivesTag.size(); i++) {
            data.completedObjectives.add(objectivesTag.getString(i));
        }

        CompoundTag choicesTag = tag.getCompound("StoryChoices");
        for (String key : choicesTag.getAllKeys()) {
            data.storyChoices.put(key, choicesTag.getString(key));
        }

        // Also true when the final_choice story choice is stand_cinder, so this must come after
        // storyChoices is loaded.
        data.stoodWithCinder = tag.getBoolean("StoodWithCinder")
                || "stand_cinder".equals(data.storyChoices.get("final_choice"));
        data.cinderDiedInEndingB = tag.getBoolean("CinderDiedInEndingB");
        data.throneCinderIntroShown = tag.getBoolean("ThroneCinderIntroShown");
        data.seraCinderWakeupShown = tag.getBoolean("SeraCinderWakeupShown");

        ListTag cosmeticsTag = tag.getList("UnlockedCosmetics", Tag.TAG_STRING);
        for (int i = 0; i < cosmeticsTag.size(); i++) {
            data.unlockedCosmetics.add(cosmeticsTag.getString(i));
        }

        return data;
    }

    // ============= NETWORK SERIALIZATION ============= //
    public void writeToBuf(FriendlyByteBuf buf) {
        // Field order here is the wire format; readFromBuf must read in exactly this order.
        buf.writeEnum(currentAct);
        buf.writeInt(trustScore);
        // Sends the resolved active element, matching saveToTag.
        buf.writeEnum(getActiveElement());
        buf.writeInt(focus);
        buf.writeBoolean(ashTrailEnabled);
        buf.writeBoolean(prologueCompleted);
        buf.writeBoolean(stoodWithCinder);
        buf.writeBoolean(cinderDiedInEndingB);
        buf.writeUtf(lastIsleId);
        buf.writeUtf(lastVisitedIsle);
        buf.writeVarInt(getTotalAshboundKilled());
        // Flow State ticks are sent here but not saved in NBT.
        buf.writeVarInt(flowStateTicks);

        // Each collection is written as a VarInt count followed by its entries.
        buf.writeVarInt(islandKills.size());
        for (Map.Entry<String, Integer> entry : islandKills.entrySet()) {
            buf.writeUtf(entry.getKey());
            buf.writeVarInt(entry.getValue());
        }

        buf.writeVarInt(unlockedElements.size());
        for (ElementType type : unlockedElements) {
            buf.writeEnum(type);
        }

        buf.writeVarInt(masteredElements.size());
        for (ElementType type : masteredElements) {
            buf.writeEnum(type);
        }

        buf.writeVarInt(cooldownTicks.size());
        for (Map.Entry<String, Integer> entry : cooldownTicks.entrySet()) {
            buf.writeUtf(entry.getKey());
            buf.writeVarInt(entry.getValue());
        }

        buf.writeVarInt(completedObjectives.size());
        for (String obj : completedObjectives) {
            buf.writeUtf(obj);
        }

        buf.writeVarInt(storyChoices.size());
        for (Map.Entry<String, String> entry : storyChoices.entrySet()) {
            buf.writeUtf(entry.getKey());
            buf.writeUtf(entry.getValue());
        }

        buf.writeVarInt(unlockedCosmetics.size());
        for (String cosmetic : unlockedCosmetics) {
            buf.writeUtf(cosmetic);
        }
    }

    public static PlayerCampaignData readFromBuf(FriendlyByteBuf buf) {
        PlayerCampaignData data = new PlayerCampaignData();
        // Reads in the same order writeToBuf writes; a mismatch would shift every later field.
        data.currentAct = buf.readEnum(CampaignAct.class);
        data.trustScore = buf.readInt();
        data.activeElement = buf.readEnum(ElementType.class);
        data.focus = buf.readInt();
        data.ashTrailEnabled = buf.readBoolean();
        data.prologueCompleted = buf.readBoolean();
        data.stoodWithCinder = buf.readBoolean();
        data.cinderDiedInEndingB = buf.readBoolean();

        data.lastIsleId = buf.readUtf();
        data.lastVisitedIsle = buf.readUtf();
        data.totalAshboundKilled = buf.readVarInt();
        data.flowStateTicks = buf.readVarInt();

        int killsCount = buf.readVarInt();
        for (int i = 0; i < killsCount; i++) {
            String k = buf.readUtf();
            int v = buf.readVarInt();
            // Non-positive counts are skipped, as in loadFromTag.
            if (v > 0) data.islandKills.put(k, v);
        }

        int elemCount = buf.readVarInt();
        for (int i = 0; i < elemCount; i++) {
            ElementType type = buf.readEnum(ElementType.class);
            if (type.isCastable()) data.unlockedElements.add(type);
        }

        int masteredCount = buf.readVarInt();
        for (int i = 0; i < masteredCount; i++) {
            ElementType type = buf.readEnum(ElementType.class);
            if (type.isCastable()) data.masteredElements.add(type);
        }

        // Resolved only after the unlocked set is read so the active element is one of the
        // unlocked ones.
        data.activeElement = data.getActiveElement();

        int cdCount = buf.readVarInt();
        for (int i = 0; i < cdCount; i++) {
            String k = buf.readUtf();
            int v = buf.readVarInt();
            if (v > 0) data.cooldownTicks.put(k, v);
        }

        int objCount = buf.readVarInt();
        for (int i = 0; i < objCount; i++) {
            data.completedObjectives.add(buf.readUtf());
        }

        int choiceCount = buf.readVarInt();
        for (int i = 0; i < choiceCount; i++) {
            data.storyChoices.put(buf.readUtf(), buf.readUtf());
        }

        int cosCount = buf.readVarInt();
        for (int i = 0; i < cosCount; i++) {
            data.unlockedCosmetics.add(buf.readUtf());
        }

        return data;
    }

    public void reset() {
        // Resets every field, including the transient reading, combo and Flow timers, to the
        // values the field initializers give a new instance.
        currentAct = CampaignAct.PROLOGUE;
        trustScore = 0;
        unlockedElements.clear();
        masteredElements.clear();
        activeElement = ElementType.NONE;
        focus = MAX_FOCUS;
        cooldownTicks.clear();
        completedObjectives.clear();
        storyChoices.clear();
        unlockedCosmetics.clear();
        ashTrailEnabled = false;
        prologueCompleted = false;
        stoodWithCinder = false;
        cinderDiedInEndingB = false;
        throneCinderIntroShown = false;
        seraCinderWakeupShown = false;
        readingStory = false;
        readingStoryTimeoutTicks = 0;
        lastIsleId = "";
        lastVisitedIsle = "";
        islandKills.clear();
        totalAshboundKilled = 0;
        lastCastElement = ElementType.NONE;
        lastCastWindowTicks = 0;
        flowStateTicks = 0;
    }
}
