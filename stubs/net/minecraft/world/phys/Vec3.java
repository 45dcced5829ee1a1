// Stand-in for Minecraft's Vec3: an immutable vector.
package net.minecraft.world.phys;

public final class Vec3 {
	public final double x;
	public final double y;
	public final double z;

	public Vec3(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double horizontalDistanceSqr() {
		return this.x * this.x + this.z * this.z;
	}

	public Vec3 normalize() {
		final double length = Math.sqrt(this.dot(this));
		// Only an exact zero length returns itself here; Minecraft returns the zero vector for any
		// length below 1.0E-5.
		return length == 0.0D ? this : this.scale(1.0D / length);
	}

	public double dot(final Vec3 other) {
		return this.x * other.x + this.y * other.y + this.z * other.z;
	}

	public Vec3 scale(final double factor) {
		return new Vec3(this.x * factor, this.y * factor, this.z * factor);
	}
}
