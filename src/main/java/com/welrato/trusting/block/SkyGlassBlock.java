/*
 * A transparent block that adds nothing beyond passing its properties to TransparentBlock.
 */
package com.welrato.trusting.block;

import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class SkyGlassBlock extends TransparentBlock {
    public SkyGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
