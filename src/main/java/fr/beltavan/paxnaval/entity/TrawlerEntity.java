/*
 * Runs a fishing boat whose net the pilot lowers or raises; the net state is kept in a synced flag
 * that drives a smooth net animation on both client and server. On the server, while the net is
 * down and the boat is not sinking, every tick checks water depth, horizontal speed and the zone's
 * fish stock, and reports to the pilot every 40 ticks. Valid ticks are counted until the
 * configured interval. Each haul then rolls the vanilla fishing loot table into the hold and
 * depletes the zone's stock. Only the net flag is saved to NBT.
 */
package fr.beltavan.paxnaval.entity;

import fr.beltavan.paxnaval.config.NavalConfig;
import fr.beltavan.paxnaval.fishing.FishingCommand;
import fr.beltavan.paxnaval.fishing.FishingStocks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.jetbrains.annotations.NotNull;

/**
 * Chalutier : une fois le filet descendu, le bateau peche seul en accumulant
 * ses prises dans sa cale (la peche se decharge a la main). La peche depend de
 * la PROFONDEUR et de la VITESSE (trop rapide, le filet ne peche plus). Chaque
 * zone s'epuise : un spot trop exploite s'eteint (surpeche) et demande a bouger.
 */
public class TrawlerEntity extends NavalVehicleEntity {

    /**
     * Synced so that clients see the net state set by the server and animate it in baseTick; it is
     * also saved as PaxNetDown.
     */
    private static final EntityDataAccessor<Boolean> NET_DOWN =
            SynchedEntityData.defineId(TrawlerEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Counts only ticks with valid fishing conditions since the last haul. It is reset on every
     * toggle and after each haul, and is not saved, so a reload restarts the count.
     */
    private int trawlTicks;
    /** Progression 0..1 de la descente/remontee du filet (animation client). */
    private float netProgress;
    /**
     * Previous tick's netProgress, kept so getNetProgress can interpolate between ticks.
     */
    private float netProgressO;

    public TrawlerEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(@NotNull SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(NET_DOWN, false);
    }

    public boolean isNetDown() {
        return entityData.get(NET_DOWN);
    }

    /**
     * Linear interpolation for rendering; for example, O = 0.40, progress = 0.42 and partial = 0.5
     * give 0.41.
     */
    public float getNetProgress(float partial) {
        return netProgressO + (netProgress - netProgressO) * partial;
    }

    /** Descend ou remonte le filet (serveur, pilote uniquement). */
    public void toggleNet(ServerPlayer player) {
        // Only the first passenger counts as pilot; any other player gets a message and the net is
        // left unchanged.
        if (getFirstPassenger() != player) {
            player.displayClientMessage(
                    Component.literal("Seul le patron (pilote) commande le chalut."), true);
            return;
        }
        boolean down = !isNetDown();
        entityData.set(NET_DOWN, down);
        // Restarts the haul timer, so the first haul after lowering the net needs a full interval.
        trawlTicks = 0;
        level().playSound(null, blockPosition(),
                SoundEvents.CHAIN_PLACE, SoundSource.NEUTRAL, 1.2F, 0.7F);
        player.displayClientMessage(Component.literal(
                down ? "Chalut a l'eau." : "Chalut releve."), true);
    }

    @Override
    protected void onStartSinking() {
        // Raises the net when sinking starts; baseTick also skips fishing while isSinking().
        entityData.set(NET_DOWN, false);
    }

    @Override
    public void baseTick() {
        super.baseTick();

        // Animation du filet : monte/descend en ~2,5 s (commun client/serveur).
        netProgressO = netProgress;
        float target = isNetDown() ? 1.0F : 0.0F;
        // Moves at most 0.02 per tick toward the target, capped at the remaining gap so it lands
        // exactly on it. A full 0 to 1 travel takes 50 ticks, and from 0.99 the step is min(0.02,
        // 0.01) = 0.01.
        netProgress += Math.signum(target - netProgress) * Math.min(0.02F, Math.abs(target - netProgress));

        // The animation above runs before this return, so clients keep updating it; only the
        // server fishes.
        if (level().isClientSide || !isNetDown() || isSinking()) {
            return;
        }
        fishTick();
    }

    /** Hauteur d'eau sous le chalutier (en blocs). */
    private int waterDepth() {
        BlockPos p = blockPosition();
        int d = 0;
        // Counts consecutive water blocks starting one below the boat's block, stopping at the
        // first non-water block or at 40. For example, a boat at y=63 over water from 62 down to
        // 55 with sand at 54 gives 8.
        while (d < 40 && level().getFluidState(p.below(d + 1)).is(FluidTags.WATER)) {
            d++;
        }
        return d;
    }

    private void fishTick() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        Entity passenger = getFirstPassenger();

        // Horizontal blocks per tick; vertical motion is ignored.
        double speed = getDeltaMovement().horizontalDistance();
        int depth = waterDepth();
        int zx = FishingStocks.zoneOf(getX());
        int zz = FishingStocks.zoneOf(getZ());
        FishingStocks stocks =
                FishingStocks.get(serverLevel);
        // Reading the stock also applies regeneration and updates the zone's last tick; an
        // untouched zone reads 1.0.
        float stock = stocks.stock(serverLevel, zx, zz);

        // Checks are ordered, so only the first failing one is reported. The 0.15 cutoff matches
        // the "epuisee" threshold in FishingCommand.
        String problem = null;
        if (depth < NavalConfig.FISHING_MIN_DEPTH.get()) {
            problem = "fond trop proche (" + depth + " blocs)";
        } else if (speed < NavalConfig.FISHING_MIN_SPEED.get()) {
            problem = "vitesse trop faible";
        } else if (speed > NavalConfig.FISHING_MAX_SPEED.get()) {
            problem = "trop rapide, le filet ne peche plus";
        } else if (stock < 0.15F) {
            problem = "zone epuisee (surpeche)";
        }

        // Feedback au patron (actionbar) : etat de la zone, ~2 s.
        if (passenger instanceof ServerPlayer player && tickCount % 40 == 0) {
            Component msg = Component.literal(
                    "Chalut : zone " + Math.round(stock * 100) + " % ("
                            + FishingCommand.label(stock) + ")"
                            + (problem == null ? " — en peche" : " — " + problem))
                    .withStyle(FishingCommand.color(stock));
            player.displayClientMessage(msg, true);
        }
        // A problem tick is simply not counted; trawlTicks keeps its value, so fishing resumes the
        // count once conditions are valid again.
        if (problem != null) {
            return;
        }

        trawlTicks++;
        if (trawlTicks < NavalConfig.FISHING_INTERVAL.get()) {
            return;
        }
        trawlTicks = 0;

        // Production : plus forte au large qu'en cote, modulee par le stock.
        boolean ocean = serverLevel.getBiome(blockPosition()).is(BiomeTags.IS_OCEAN);
        // Ocean biomes give the full catch and others 60 %, scaled by stock. For example, a catch
        // of 3, a non-ocean biome and stock 0.5 give base 0.9.
        double base = NavalConfig.FISHING_CATCH_PER_HAUL.get() * (ocean ? 1.0D : 0.6D) * stock;
        // Adding a random [0,1) before flooring rounds stochastically, so the expected number of
        // rolls equals base; base 0.9 gives one roll 90 % of the time.
        int rolls = (int) Math.floor(base + random.nextDouble());
        // With zero rolls nothing is caught and the stock is not depleted.
        if (rolls <= 0) {
            return;
        }

        // Uses the vanilla fishing loot table, with the boat's position as origin and a plain
        // fishing rod as the tool.
        LootTable table = serverLevel.getServer().reloadableRegistries()
                .getLootTable(BuiltInLootTables.FISHING);
        LootParams params =
                new LootParams.Builder(serverLevel)
                        .withParameter(LootContextParams.ORIGIN,
                                position())
                        .withParameter(LootContextParams.TOOL,
                                new ItemStack(Items.FISHING_ROD))
                        .create(LootContextParamSets.FISHING);

        int stored = 0;
        boolean full = false;
        for (int r = 0; r < rolls; r++) {
            for (ItemStack caught : table.getRandomItems(params)) {
                ItemStack rest = insert(caught);
                // Only what actually fit in the hold is counted.
                stored += caught.getCount() - rest.getCount();
                if (!rest.isEmpty()) {
                    full = true;
                }
            }
        }
        // Usure des fonds : chaque haul ponctionne le stock (surpeche possible).
        stocks.deplete(serverLevel, zx, zz, (float) (rolls * NavalConfig.FISHING_DEPLETION.get()));
        // Depletion above is charged per roll, even if the hold was full; the splash plays only if
        // something was stored.
        if (stored > 0) {
            serverLevel.playSound(null, blockPosition(),
                    SoundEvents.FISHING_BOBBER_SPLASH, SoundSource.NEUTRAL, 1.0F, 0.9F);
        }
        // Chat message, not action bar, after each haul; a full hold takes priority over the catch
        // count.
        if (passenger instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal(
                    full ? "Cale pleine ! Rentrez decharger la peche." : "Trait remonte : " + stored + " prise(s)."),
                    false);
        }
    }

    /** Insere un stack dans la cale ; renvoie ce qui n'a pas tenu. */
    private ItemStack insert(ItemStack stack) {
        // Works on a copy so the loot stack passed in is not changed. The first pass tops up
        // matching partial stacks: with 60 of 64 held and 10 remaining, 4 move and 6 stay.
        ItemStack remaining = stack.copy();
        for (int i = 0; i < getContainerSize() && !remaining.isEmpty(); i++) {
            ItemStack cur = getItem(i);
            if (!cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, remaining)
                    && cur.getCount() < cur.getMaxStackSize()) {
                int n = Math.min(remaining.getCount(), cur.getMaxStackSize() - cur.getCount());
                cur.grow(n);
                remaining.shrink(n);
                // Written back through setItem after grow so the container records the change.
                setItem(i, cur);
            }
        }
        // Second pass puts everything left into the first empty slot, which empties remaining and
        // ends the loop.
        for (int i = 0; i < getContainerSize() && !remaining.isEmpty(); i++) {
            if (getItem(i).isEmpty()) {
                setItem(i, remaining.copy());
                remaining = ItemStack.EMPTY;
            }
        }
        return remaining;
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // Only the flag is saved; netProgress restarts at 0, so a reloaded boat with its net down
        // animates the descent again.
        compound.putBoolean("PaxNetDown", isNetDown());
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        entityData.set(NET_DOWN, compound.getBoolean("PaxNetDown"));
    }
}
