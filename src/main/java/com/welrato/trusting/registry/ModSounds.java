/*
 * Declares the mod's sound events in a deferred register under the "ashes" namespace. Each
 * constant goes through the private register helper, which builds a variable-range SoundEvent
 * whose id matches its registry name. The public register(IEventBus) must be called with the mod
 * event bus before any RegistryObject here can be resolved.
 */
package com.welrato.trusting.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(
            ForgeRegistries.SOUND_EVENTS, "ashes");

    public static final RegistryObject<SoundEvent> CAST_FIRE = register("cast_fire");
    public static final RegistryObject<SoundEvent> CAST_WATER = register("cast_water");
    public static final RegistryObject<SoundEvent> CAST_EARTH = register("cast_earth");
    public static final RegistryObject<SoundEvent> CAST_AIR = register("cast_air");
    public static final RegistryObject<SoundEvent> CAST_SKY = register("cast_sky");
    public static final RegistryObject<SoundEvent> SHRINE_ACTIVATE = register("shrine_activate");
    public static final RegistryObject<SoundEvent> SEAL_SHATTER = register("seal_shatter");
    public static final RegistryObject<SoundEvent> DIALOGUE_ADVANCE = register("dialogue_advance");
    public static final RegistryObject<SoundEvent> BOSS_PHASE_ROAR = register("boss_phase_roar");
    public static final RegistryObject<SoundEvent> BOSS_TELEGRAPH = register("boss_telegraph");
    public static final RegistryObject<SoundEvent> BOSS_MUSIC_EMBERWARDEN = register("boss_music_emberwarden");
    public static final RegistryObject<SoundEvent> BOSS_MUSIC_TIDECALLER = register("boss_music_tidecaller");
    public static final RegistryObject<SoundEvent> BOSS_MUSIC_STONEBREAKER = register("boss_music_stonebreaker");
    public static final RegistryObject<SoundEvent> BOSS_MUSIC_GALEWRAITH = register("boss_music_galewraith");
    public static final RegistryObject<SoundEvent> BOSS_MUSIC_CINDER = register("boss_music_cinder");
    public static final RegistryObject<SoundEvent> BOSS_MUSIC_ORRIN = register("boss_music_orrin");

    private ModSounds() {
    }

    /**
     * Overloads the public register method and is told apart by its String parameter. A
     * variable-range event has no fixed hearing distance; its reach grows with the volume it is
     * played at. For example, name "cast_fire" yields the id "ashes:cast_fire".
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("ashes", name)));
    }

    /**
     * Attaches the deferred register, so all sixteen sound constants above are created during
     * registration.
     */
    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }
}
