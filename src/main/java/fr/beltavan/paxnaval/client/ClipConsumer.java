package fr.beltavan.paxnaval.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

/** Ne garde que les faces ayant un sommet sous un plan horizontal, sommets ramenés à ce plan. */
final class ClipConsumer implements VertexConsumer {
    private final VertexConsumer out;
    private final float cutY;
    /**
     * Vertices per face: 3 when primitive is 3, otherwise 4.
     */
    private final int n;
    private final float[] x = new float[4], y = new float[4], z = new float[4];
    private final float[] u = new float[4], v = new float[4];
    private final float[] nx = new float[4], ny = new float[4], nz = new float[4];
    private final int[] color = new int[4], overlay = new int[4], light = new int[4];
    private int count;
    /**
     * True while a vertex begun by addVertex(x, y, z) still accepts attributes; setters do nothing
     * when it is false.
     */
    private boolean pending;

    ClipConsumer(VertexConsumer out, float cutY, int primitive) {
        this.out = out;
        this.cutY = cutY;
        this.n = primitive == 3 ? 3 : 4;   // triangles vs quads
    }

    @Override
    public VertexConsumer addVertex(float px, float py, float pz) {
        complete();   // soumet le sommet précédent encore en attente
        x[count] = px; y[count] = py; z[count] = pz;
        color[count] = 0xFFFFFFFF;
        u[count] = 0; v[count] = 0;
        overlay[count] = OverlayTexture.NO_OVERLAY;
        // Packed full light, used when no setUv2 follows.
        light[count] = 0xF000F0;
        nx[count] = 0; ny[count] = 1; nz[count] = 0;
        pending = true;   // attributs à défauts, soumis au prochain addVertex
        return this;
    }

    @Override public VertexConsumer setColor(int r, int g, int b, int a) {
        // Packed ARGB: r=255, g=0, b=0, a=255 gives 0xFFFF0000.
        if (pending) color[count] = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
        return this;
    }

    @Override public VertexConsumer setUv(float pu, float pv) {
        if (pending) { u[count] = pu; v[count] = pv; }
        return this;
    }

    @Override public VertexConsumer setUv1(int pu, int pv) {
        // Low 16 bits hold u, high 16 bits hold v.
        if (pending) overlay[count] = pu & 0xFFFF | (pv & 0xFFFF) << 16;
        return this;
    }

    @Override public VertexConsumer setUv2(int pu, int pv) {
        if (pending) light[count] = pu & 0xFFFF | (pv & 0xFFFF) << 16;
        return this;
    }

    @Override public VertexConsumer setNormal(float px, float py, float pz) {
        if (pending) { nx[count] = px; ny[count] = py; nz[count] = pz; }
        return this;
    }

    /** Sommet complet : soumis immédiatement. */
    @Override
    public void addVertex(float px, float py, float pz, int c, float pu, float pv, int ov, int li, float qx, float qy, float qz) {
        complete();   // soumet d'abord le sommet éventuellement en attente
        x[count] = px; y[count] = py; z[count] = pz;
        color[count] = c; u[count] = pu; v[count] = pv;
        overlay[count] = ov; light[count] = li;
        nx[count] = qx; ny[count] = qy; nz[count] = qz;
        count++;
        if (count == n) { flush(); }
    }

    private void complete() {
        if (pending) {
            pending = false;
            count++;
            if (count == n) flush();
        }
    }

    /**
     * Must be called after the last vertex. A face left incomplete is dropped by the reset.
     */
    void finish() {
        complete();   // le tout dernier sommet (pending) doit compter pour un flush de bloc complet
        count = 0;
    }

    private void flush() {
        count = 0;
        boolean below = false;
        // A face is kept if any vertex is at or below cutY. Higher vertices are flattened onto the
        // plane, so with cutY 2, y 5 becomes 2.
        for (int i = 0; i < n; i++) below |= y[i] <= cutY;
        if (!below) return;   // face entièrement au-dessus du plan : ignorée
        for (int i = 0; i < n; i++)
            out.addVertex(x[i], Math.min(y[i], cutY), z[i], color[i], u[i], v[i], overlay[i], light[i], nx[i], ny[i], nz[i]);
    }
}
