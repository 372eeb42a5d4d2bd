package fr.beltavan.paxnaval.entity;

import net.minecraft.nbt.CompoundTag;

/**
 * Véhicule rangé à bord : ses données et son emplacement (rangée et file).
 *
 * @param units nombre de places occupées (au moins 1 au chargement)
 */
public record StowedVehicle(CompoundTag data, String typeId, int units, int row, int col) {

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.put("Data", this.data);
        t.putString("Type", this.typeId);
        t.putInt("Units", this.units);
        t.putInt("Row", this.row);
        t.putInt("Col", this.col);
        return t;
    }

    public static StowedVehicle load(CompoundTag t) {
        // A missing or zero Units still loads as one place. Missing Row and Col read as 0.
        return new StowedVehicle(t.getCompound("Data"), t.getString("Type"),
                Math.max(1, t.getInt("Units")), t.getInt("Row"), t.getInt("Col"));
    }

    /** Vue allégée, sans les données du véhicule. */
    public CompoundTag view() {
        // Same keys as save() but without Data. Loading a view yields an empty Data compound.
        CompoundTag t = new CompoundTag();
        t.putString("Type", this.typeId);
        t.putInt("Units", this.units);
        t.putInt("Row", this.row);
        t.putInt("Col", this.col);
        return t;
    }
}
