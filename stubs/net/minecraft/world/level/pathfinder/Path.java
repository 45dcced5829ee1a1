// Stand-in for Minecraft's Path: block positions passed one after another.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class Path {
	private final List<BlockPos> nodes;
	private final boolean canReach;
	private int nextNodeIndex;

	public Path(final List<BlockPos> nodes, final boolean canReach) {
		this.nodes = nodes;
		this.canReach = canReach;
	}

	public boolean canReach() {
		return this.canReach;
	}

	public boolean isDone() {
		return this.nextNodeIndex >= this.nodes.size();
	}

	public int getNodeCount() {
		return this.nodes.size();
	}

	public Vec3 getEntityPosAtNode(final Entity entity, final int index) {
		final BlockPos node = this.nodes.get(index);
		// Always adds 0.5 and ignores the entity; Minecraft adds half of (int)(width + 1), which
		// is 1.0 for a golem.
		return new Vec3(node.getX() + 0.5D, node.getY(), node.getZ() + 0.5D);
	}

	public Vec3 getNextEntityPos(final Entity entity) {
		return this.getEntityPosAtNode(entity, this.nextNodeIndex);
	}

	public void advance() {
		this.nextNodeIndex++;
	}
}
