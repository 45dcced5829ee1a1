// Stand-in for Minecraft's Entity: a box of fixed size at a position in a level; it never moves by itself.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

public class Entity {
	/**
	 * Nothing in this stub ever sets it; in Minecraft, moving the entity updates it.
	 */
	public boolean horizontalCollision;
	private final UUID uuid = UUID.randomUUID();
	private final ServerLevel level;
	private final double width;
	private final double height;
	private double x;
	private double y;
	private double z;
	private boolean dead;
	private boolean removed;

	public Entity(final ServerLevel level, final double width, final double height) {
		this.level = level;
		this.width = width;
		this.height = height;
	}

	public UUID getUUID() {
		return this.uuid;
	}

	public double getX() {
		return this.x;
	}

	public double getZ() {
		return this.z;
	}

	public void setPos(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public AABB getBoundingBox() {
		final double half = this.width / 2.0D;
		return new AABB(this.x - half, this.y, this.z - half, this.x + half, this.y + this.height, this.z + half);
	}

	public boolean isAlive() {
		return !this.dead && !this.removed;
	}

	public boolean isRemoved() {
		return this.removed;
	}

	public void kill() {
		this.dead = true;
	}

	public void discard() {
		this.removed = true;
	}

	public ServerLevel level() {
		return this.level;
	}
}
