package fr.beltavan.paxnaval.entity;

import com.atsuishio.superbwarfare.tools.OBB;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Ferry : LandingCraft dont les 2 derniers OBB dependent de la rampe
 * ({@link LandingCraftEntity#getRampProgress}) :
 *  - le premier n'existe que rampe fermee
 *  - le second n'existe que rampe grande ouverte
 * En transition, aucun des deux n'est expose.
 */
public class FerryEntity extends LandingCraftEntity {

    /** Nombre d'OBB en fin de liste lies a la rampe. */
    public static final int DOOR_OBBS = 2;

    public FerryEntity(EntityType<?> type, Level level) {
        super(type, level, LandingCraftSpec.FERRY);
    }

    @Override
    @NotNull
    public List<OBB> getOBBs() {
        List<OBB> all = super.getOBBs();
        int n = all.size();
        // With two boxes or fewer there are no door boxes to filter.
        if (n <= DOOR_OBBS) return all;
        float p = getRampProgress(1.0F);
        // Copied so the parent's list is not modified.
        List<OBB> out = new ArrayList<>(all.subList(0, n - DOOR_OBBS));
        // Between 0.15 and 0.95, for example at 0.5, only the hull boxes remain.
        if (p < 0.15F) out.add(all.get(n - DOOR_OBBS)); // rampe fermee
        if (p > 0.95F) out.add(all.get(n - 1)); // rampe ouverte
        return out;
    }
}
