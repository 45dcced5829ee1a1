// Stand-in for Minecraft's BlockState: only what the mod reads of a block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(boolean isAir, boolean hasBlockEntity, float destroySpeed, VoxelShape collisionShape) {
	public static final BlockState AIR = new BlockState(true, false, 0.0F, Shapes.empty());

	public float getDestroySpeed(final ServerLevel level, final BlockPos pos) {
		return this.destroySpeed;
	}

	/**
	 * Ignores level and position; in Minecraft a block's shape may depend on them.
	 */
	public VoxelShape getCollisionShape(final ServerLevel level, final BlockPos pos) {
		return this.collisionShape;
	}
}
