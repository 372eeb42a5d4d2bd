// Stand-in for Minecraft's BlockRenderDispatcher: a block is drawn as a unit cube (24 vertices through the pose)
// into the solid buffer, and its state is recorded.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public final List<BlockState> rendered = new ArrayList<>();

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        rendered.add(state);
        VertexConsumer vc = buffers.getBuffer(RenderType.solid());
        PoseStack.Pose p = pose.last();
        for (int a = 0; a < 3; a++) for (int s = 0; s < 2; s++) for (int k = 0; k < 4; k++) {
            float[] c = new float[3], n = new float[3];
            int u = k == 1 || k == 2 ? 1 : 0, v = k >= 2 ? 1 : 0;
            c[a] = s; c[(a + 1) % 3] = s == 0 ? u : v; c[(a + 2) % 3] = s == 0 ? v : u; n[a] = s * 2 - 1;
            vc.addVertex(p, c[0], c[1], c[2]).setColor(-1).setUv(u, v).setOverlay(overlay).setLight(light).setNormal(p, n[0], n[1], n[2]);
        }
    }
}
