// Stand-in for Minecraft's iron golem: its size, target, navigation and move control, with no AI to drive them.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

public class IronGolem extends LivingEntity {
	private final PathNavigation navigation = new PathNavigation();
	private final MoveControl moveControl = new MoveControl();
	private LivingEntity target;

	public IronGolem(final ServerLevel level) {
		super(level, 1.4D, 2.7D);
	}

	public LivingEntity getTarget() {
		return this.target;
	}

	public void setTarget(final LivingEntity target) {
		this.target = target;
	}

	public PathNavigation getNavigation() {
		return this.navigation;
	}

	public MoveControl getMoveControl() {
		return this.moveControl;
	}
}
