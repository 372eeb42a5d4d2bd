// Stand-in for Minecraft's MobEffectInstance: an effect with a duration (ticks, counted down) and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    /**
     * Drops by one per tick, and -1 is not infinite here, unlike Minecraft, where it never runs
     * out.
     */
    private int duration;
    private final int amplifier;
    private final boolean ambient, visible, showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }
    public Holder<MobEffect> getEffect() { return effect; }
    public int getAmplifier() { return amplifier; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }
    /** One tick: false once the effect has run out. */
    public boolean tick() { return --duration > 0; }
    @Override public String toString() { return effect.value() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
