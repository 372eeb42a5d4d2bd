// Stand-in for Minecraft's EntityDataSerializers: the slot value types in use.
package net.minecraft.network.syncher;

import net.minecraft.nbt.CompoundTag;
import org.joml.Vector3f;

/**
 * Serializers here only hold a name; Minecraft's ones encode values too.
 */
public final class EntityDataSerializers {
    private EntityDataSerializers() {}
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.named("int");
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.named("float");
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.named("boolean");
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = EntityDataSerializer.named("compound_tag");
    public static final EntityDataSerializer<Vector3f> VECTOR3 = EntityDataSerializer.named("vector3");
}
