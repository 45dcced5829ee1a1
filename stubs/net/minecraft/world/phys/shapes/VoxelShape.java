// Stand-in for Minecraft's VoxelShape: one box, or none for the empty shape.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
	final AABB box;

	VoxelShape(final AABB box) {
		this.box = box;
	}

	public boolean isEmpty() {
		return this.box == null;
	}

	public VoxelShape move(final BlockPos pos) {
		return this.isEmpty() ? this : new VoxelShape(new AABB(this.box.minX + pos.getX(), this.box.minY + pos.getY(), this.box.minZ + pos.getZ(),
			this.box.maxX + pos.getX(), this.box.maxY + pos.getY(), this.box.maxZ + pos.getZ()));
	}
}
