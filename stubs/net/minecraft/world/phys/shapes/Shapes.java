// Stand-in for Minecraft's Shapes: the empty and full-block shapes, and whether two shapes overlap.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
	private static final VoxelShape EMPTY = new VoxelShape(null);
	private static final VoxelShape BLOCK = new VoxelShape(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D));

	public static VoxelShape empty() {
		return EMPTY;
	}

	public static VoxelShape block() {
		return BLOCK;
	}

	public static VoxelShape create(final AABB box) {
		return new VoxelShape(box);
	}

	/** With AND, the only operation here: true when the two shapes share some volume. */
	public static boolean joinIsNotEmpty(final VoxelShape first, final VoxelShape second, final BooleanOp op) {
		if (first.isEmpty() || second.isEmpty()) {
			return false;
		}

		final AABB a = first.box;
		final AABB b = second.box;
		return a.minX < b.maxX && b.minX < a.maxX && a.minY < b.maxY && b.minY < a.maxY && a.minZ < b.maxZ && b.minZ < a.maxZ;
	}
}
