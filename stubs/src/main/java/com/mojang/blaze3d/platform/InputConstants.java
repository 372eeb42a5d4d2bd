// Stand-in for Minecraft's InputConstants: key types and keys (type + code, equal by value). No real input.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type {
        KEYSYM, SCANCODE;
        public Key getOrCreate(int code) { return new Key(this, code); }
    }

    public record Key(Type type, int value) {}

    public static Key getKey(int keysym, int scancode) { return keysym == -1 ? Type.SCANCODE.getOrCreate(scancode) : Type.KEYSYM.getOrCreate(keysym); }
}
