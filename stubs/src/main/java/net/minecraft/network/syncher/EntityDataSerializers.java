// Stand-in for Minecraft's EntityDataSerializers: the slot value types in use.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import org.joml.Vector3f;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.named("byte");
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.named("int");
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.named("long");
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.named("float");
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.named("string");
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.named("boolean");
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = EntityDataSerializer.named("compound_tag");
    public static final EntityDataSerializer<Vector3f> VECTOR3 = EntityDataSerializer.named("vector3");
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = EntityDataSerializer.named("block_pos");
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = EntityDataSerializer.named("optional_uuid");
}
