// Stand-in for Mojang's RenderPipeline (com.mojang.blaze3d.pipeline): here only a named token passed to draw calls.
package com.mojang.blaze3d.pipeline;

import java.util.Objects;

public final class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = Objects.requireNonNull(name, "name");
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + name + "]";
    }
}
