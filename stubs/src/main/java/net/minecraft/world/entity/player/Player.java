// Stand-in for Minecraft's Player: a named living entity with an inventory, abilities and an open menu;
// records the chat and action-bar messages it is sent.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Sent chat and action-bar messages are stored in lists instead of being delivered, and creative
 * mode depends only on the instabuild flag.
 */
public abstract class Player extends LivingEntity {
    public final List<Component> chat = new ArrayList<>(), actionBar = new ArrayList<>();
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public AbstractContainerMenu containerMenu;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public GameProfile getGameProfile() { return profile; }
    @Override public Component getName() { return Component.literal(profile.getName()); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public boolean isCreative() { return abilities.instabuild; }
    public boolean isLocalPlayer() { return false; }
    @Override public float getMaxHealth() { return 20f; }
    @Override public ItemStack getMainHandItem() { return inventory.getSelected(); }
    @Override public ItemStack getOffhandItem() { return inventory.offhand.get(0); }

    public void sendSystemMessage(Component c) { chat.add(c); }
    public void displayClientMessage(Component c, boolean overlay) { (overlay ? actionBar : chat).add(c); }
    /** Throws the stack in front of the player as an item entity. */
    public ItemEntity drop(ItemStack s, boolean randomly) {
        if (s.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), s);
        e.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(e);
        return e;
    }
    public void closeContainer() { if (containerMenu != null) containerMenu.removed(this); containerMenu = null; }

    @Override protected void addAdditionalSaveData(CompoundTag t) { super.addAdditionalSaveData(t); t.put("Inventory", inventory.save()); }
    @Override protected void readAdditionalSaveData(CompoundTag t) { super.readAdditionalSaveData(t); inventory.load(t.getList("Inventory", 10)); }
}
