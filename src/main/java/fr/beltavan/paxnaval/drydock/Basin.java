package fr.beltavan.paxnaval.drydock;

import fr.beltavan.paxnaval.config.NavalConfig;
import fr.beltavan.paxnaval.init.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Bassin de cale sèche, mesuré à partir du bureau posé sur le quai : un rectangle vide devant lui,
 * fermé au bout par des blocs de porte-caisson avec de l'eau derrière.
 */
public record Basin(
        BlockPos ctrl, Direction facing, int length,
        int colMin, int colMax, int floor, int top, int water,
        int gateRow, int gateThick) {

    /** Résultat du scan : le bassin, ou l'erreur à afficher. */
    public record Scan(Basin basin, Component error) {
    }

    public Direction right() {
        return facing.getClockWise();
    }

    public int width() {
        return colMax - colMin + 1;
    }

    /** Cellule (row, col) repérée depuis le bureau, y absolu. */
    public BlockPos at(int row, int col, int y) {
        // Row counts away from the desk along facing, and col counts toward right(), so negative
        // cols lie to the left. For example, facing north gives right east, and at(2, -1, y) is
        // (ctrl.x - 1, y, ctrl.z - 2).
        return new BlockPos(
                ctrl.getX() + facing.getStepX() * row + right().getStepX() * col,
                y,
                ctrl.getZ() + facing.getStepZ() * row + right().getStepZ() * col);
    }

    /** Centre du bassin, juste au-dessus du fond. */
    public Vec3 center() {
        // The interior rows run from 1 to length, so their midpoint is (1 + length) / 2: a length
        // of 10 gives row 5.5. The +0.5 below shifts the result to block centres.
        double row = (1 + length) / 2.0;
        double col = (colMin + colMax) / 2.0;
        return new Vec3(
                ctrl.getX() + 0.5 + facing.getStepX() * row + right().getStepX() * col,
                floor + 1,
                ctrl.getZ() + 0.5 + facing.getStepZ() * row + right().getStepZ() * col);
    }

    /** Volume intérieur du bassin, du fond jusqu'au niveau du quai. */
    public AABB box() {
        // Depending on facing, either corner can hold the smaller coordinate, so the box uses
        // min/max. The +1 on the max side includes the far blocks, and the height spans floor + 1
        // up to top.
        BlockPos a = at(1, colMin, floor + 1);
        BlockPos b = at(length, colMax, top);
        return new AABB(
                Math.min(a.getX(), b.getX()), a.getY(), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, b.getY() + 1, Math.max(a.getZ(), b.getZ()) + 1);
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putLong("ctrl", ctrl.asLong());
        t.putInt("facing", facing.get2DDataValue());
        // The order of this array must match the d[0]..d[7] reads in load().
        t.putIntArray("dims", new int[] { length, colMin, colMax, floor, top, water, gateRow, gateThick });
        return t;
    }

    public static Basin load(CompoundTag t) {
        // Returns null when "dims" is absent or has fewer than 8 values, so callers must handle
        // null.
        if (!t.contains("dims")) return null;
        int[] d = t.getIntArray("dims");
        if (d.length < 8) return null;
        return new Basin(BlockPos.of(t.getLong("ctrl")), Direction.from2DDataValue(t.getInt("facing")),
                d[0], d[1], d[2], d[3], d[4], d[5], d[6], d[7]);
    }

    private static String xyz(BlockPos p) {
        return p.getX() + " " + p.getY() + " " + p.getZ();
    }

    private static boolean isWater(BlockState s) {
        return s.getFluidState().is(FluidTags.WATER);
    }

    /**
     * Le scan, depuis le bureau regardant le bassin.
     *
     * @param dryCheck vrai : vérifie aussi que le fond est plein et plat et que l'intérieur est
     *                 vide d'eau et de blocs.
     */
    public static Scan scan(Level level, BlockPos ctrl, Direction f, boolean dryCheck) {
        Direction r = f.getClockWise();
        // The quay level is one block below the desk.
        int top = ctrl.getY() - 1;
        BlockPos front = ctrl.relative(f).atY(top);

        // 1. devant le bureau, au niveau du quai : doit être vide
        if (!level.getBlockState(front).isAir()) {
            return fail(isWater(level.getBlockState(front))
                    ? "Le bassin est plein d'eau : faites la vidange (ou videz-le) avant de construire."
                    : "Placez le bureau sur le bord du quai, face au bassin (le bloc devant le bureau, au niveau du quai, doit etre vide).");
        }

        // 2. le fond : premier bloc non vide sous l'entrée ; l'eau est refusée
        int floor = Integer.MIN_VALUE;
        // Looks down at most 48 blocks under the entrance, where d is the distance below quay
        // level. Air is skipped, water fails the scan, and the first solid block is the floor.
        for (int d = 1; d <= 48; d++) {
            BlockState s =
                    level.getBlockState(front.below(d));
            if (s.isAir()) continue;
            if (isWater(s)) {
                return fail("Le bassin contient de l'eau (" + xyz(front.below(d))
                        + ") : il doit etre a sec.");
            }
            floor = top - d;
            break;
        }
        if (floor == Integer.MIN_VALUE) {
            return fail("Fond du bassin introuvable (plus de 48 blocs de vide).");
        }
        // Depth is top - floor, so top 62 and floor 59 passes, while floor 60 is rejected.
        if (top - floor < 3) {
            return fail("Bassin trop peu profond : il faut au moins 3 blocs entre le fond et le quai.");
        }
        // The end and the banks are measured on this first layer above the floor.
        int y1 = floor + 1;

        // 3. le bout : le premier bloc non vide devant le bureau doit être une porte-caisson
        int maxLen = NavalConfig.DOCK_MAX_LENGTH.get();
        int i = 1;
        // The loop stops at the first non-air block, which becomes the gate row i, so length = i -
        // 1 is at most maxLen.
        while (i <= maxLen + 1 && level.getBlockState(ctrl.relative(f, i).atY(y1)).isAir()) {
            i++;
        }
        if (i > maxLen + 1) {
            return fail("Bout du bassin introuvable (bassin de plus de " + maxLen + " blocs).");
        }
        BlockPos end = ctrl.relative(f, i).atY(y1);
        if (!level.getBlockState(end).is(ModBlocks.DOCK_GATE.get())) {
            return fail("Le bout du bassin (" + xyz(end)
                    + ") doit etre ferme par des blocs de porte-caisson.");
        }
        int length = i - 1;
        if (length < 4) {
            return fail("Bassin trop court.");
        }

        // 4. les berges : le vide de part et d'autre de l'entrée
        int right, left;
        // Counts the air cells beside row 1 on each side, capped at 64 per side; reaching the cap
        // is not an error.
        for (right = 0; right < 64
                && level.getBlockState(ctrl.relative(f).relative(r, right + 1).atY(y1)).isAir(); right++) ;
        for (left = 0; left < 64
                && level.getBlockState(ctrl.relative(f).relative(r, -(left + 1)).atY(y1)).isAir(); left++) ;
        int colMin = -left, colMax = right;

        // 5. l'épaisseur de la porte-caisson, mesurée au milieu
        Basin probe = new Basin(ctrl, f, length, colMin, colMax, floor, top, top, i, 1);
        // Integer division truncates toward zero, so colMin -3 and colMax 2 give column 0.
        int center = (probe.colMin + probe.colMax) / 2;
        int thick = 1;
        // Counts gate blocks from row i outward, with at most 6. Row i + thick is then the first
        // cell behind the gate.
        while (thick < 6 && level.getBlockState(probe.at(i + thick, center, y1)).is(ModBlocks.DOCK_GATE.get())) {
            thick++;
        }

        // 6. le niveau de l'eau derrière la porte-caisson
        int water = Integer.MIN_VALUE;
        // Scans from quay level downward, so the highest water block in that column sets the
        // level.
        for (int y = top; y >= y1; y--) {
            if (isWater(level.getBlockState(probe.at(i + thick, center, y)))) {
                water = y;
                break;
            }
        }
        if (water == Integer.MIN_VALUE) {
            return fail("Il faut de l'eau derriere la porte-caisson (" + xyz(probe.at(i + thick, center, y1)) + ").");
        }

        Basin b = new Basin(ctrl, f, length, colMin, colMax, floor, top, water, i, thick);

        // 7. la paroi d'un seul tenant : toute la largeur, du fond au niveau de l'eau
        for (int row = i; row < i + thick; row++) {
            for (int col = b.colMin; col <= b.colMax; col++) {
                for (int y = y1; y <= water; y++) {
                    BlockPos p = b.at(row, col, y);
                    if (!level.getBlockState(p).is(ModBlocks.DOCK_GATE.get())) {
                        return fail("La porte-caisson doit couvrir toute la largeur du bassin, du fond jusqu'au niveau de l'eau (trou en " + xyz(p) + ").");
                    }
                }
            }
        }

        // 8. l'intérieur : fond plein, vide d'eau et de blocs
        if (dryCheck) {
            for (int row = 1; row <= length; row++) {
                for (int col = b.colMin; col <= b.colMax; col++) {
                    BlockPos fl = b.at(row, col, floor);
                    // Each floor cell needs a sturdy top face.
                    if (!level.getBlockState(fl).isFaceSturdy(level, fl, Direction.UP)) {
                        return fail("Le fond du bassin doit etre plein et plat (trou en " + xyz(fl) + ").");
                    }
                    for (int y = y1; y <= top; y++) {
                        BlockPos p = b.at(row, col, y);
                        BlockState s = level.getBlockState(p);
                        if (!s.isAir()) {
                            return fail(isWater(s) ? "Il reste de l'eau dans le bassin (" + xyz(p) +").":
                                    "Le bassin doit etre un rectangle vide (bloc genant en "  + xyz(p) + ").");
                        }
                    }
                }
            }
        }
        return new Scan(b, null);
    }

    /** Verdict de compatibilité navire / bassin (null = ça rentre). */
    public Component fits(DockShips.Dims d) {
        // Requires a margin: a ship 7.3 long needs ceil(7.3) + 2 = 10 rows.
        int needL = (int) Math.ceil(d.length()) + 2;
        int needW = (int) Math.ceil(d.width()) + 2;
        if (length < needL || width() < needW) {
            return Component.literal("Bassin trop petit : " + length + " x " + width()
                    + " blocs, il faut au moins " + needL + " x " + needW + ".");
        }
        // The water depth is counted from the floor block up to the highest water block.
        if (water - floor < d.depth()) {
            return Component.literal("Pas assez de profondeur d'eau : " + (water - floor)
                    + " blocs au-dessus du fond, il en faut " + d.depth() + ".");
        }
        return null;
    }

    private static Scan fail(String msg) {
        return new Scan(null, Component.literal(msg));
    }
}
