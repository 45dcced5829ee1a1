// Stand-in for Minecraft's path navigation: the path that a mob follows.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
	private Path path;

	public Path getPath() {
		return this.path;
	}

	public void moveTo(final Path path) {
		this.path = path;
	}

	public boolean isInProgress() {
		return this.path != null && !this.path.isDone();
	}
}
