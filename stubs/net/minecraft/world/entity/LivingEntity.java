// Stand-in for Minecraft's LivingEntity: the kind of entity a golem targets.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;

public class LivingEntity extends Entity {
	public LivingEntity(final ServerLevel level, final double width, final double height) {
		super(level, width, height);
	}
}
