// Stand-in for the bedrock model runtime's BoneState: the per-frame pose of one model bone.
package com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime;

import org.joml.Quaternionf;

public class BoneState {
    public final String name;
    public final Quaternionf rotation = new Quaternionf();
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true, illuminated;

    public BoneState(String name) { this.name = name; }

    public void reset() { rotation.identity(); xScale = yScale = zScale = 1; visible = true; illuminated = false; }
}
