// Stand-in for Minecraft's AABB: an immutable axis-aligned box.
package net.minecraft.world.phys;

public final class AABB {
	public final double minX;
	public final double minY;
	public final double minZ;
	public final double maxX;
	public final double maxY;
	public final double maxZ;

	public AABB(final double minX, final double minY, final double minZ, final double maxX, final double maxY, final double maxZ) {
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
	}

	/** Stretches the box by the offset on the side that the offset points to. */
	public AABB expandTowards(final Vec3 offset) {
		return new AABB(this.minX + Math.min(0.0D, offset.x), this.minY + Math.min(0.0D, offset.y), this.minZ + Math.min(0.0D, offset.z),
			this.maxX + Math.max(0.0D, offset.x), this.maxY + Math.max(0.0D, offset.y), this.maxZ + Math.max(0.0D, offset.z));
	}

	public AABB deflate(final double x, final double y, final double z) {
		return new AABB(this.minX + x, this.minY + y, this.minZ + z, this.maxX - x, this.maxY - y, this.maxZ - z);
	}
}
