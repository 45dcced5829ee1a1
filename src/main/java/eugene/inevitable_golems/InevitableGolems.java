/*
 * Makes server-side iron golems that are chasing a live target break a block standing between them
 * and it once they stall. Golems enter a shared UUID-keyed map when they load and leave it on
 * unload, death, removal, change of level or server stop, and each server tick advances every
 * tracked golem's GolemState. A golem counts as stalled when it bumps into something while
 * navigating, or stands at the end of a path that cannot reach a nearby target, without moving
 * enough. After ten such ticks, with mob griefing on and no cooldown, it picks the nearest
 * breakable block ahead, winds up for five ticks, then checks direction and block again before
 * destroying it.
 */
package eugene.inevitable_golems;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InevitableGolems implements ModInitializer {
	public static final String MOD_ID = "inevitable_golems";
	private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * The load and unload callbacks and the tick loop all share this map; loading a golem whose
	 * UUID is already present replaces its entry.
	 */
	private static final Map<UUID, TrackedGolem> TRACKED_GOLEMS = new HashMap<>();

	private static final int STALL_TICKS_BEFORE_ATTACK = 10;
	private static final int ATTACK_WINDUP_TICKS = 5;
	private static final int BREAK_COOLDOWN_TICKS = 20;
	private static final int FAILED_BREAK_COOLDOWN_TICKS = 8;
	/**
	 * This is 0.04 squared, so a golem must move at least 0.04 blocks horizontally in one tick to
	 * count as making progress.
	 */
	private static final double MIN_PROGRESS_SQUARED = 0.0016D;
	private static final double FRONT_SCAN_DISTANCE = 0.8D;
	/**
	 * Like the next constant, this is compared against squared horizontal distances, so the limit
	 * is 3 blocks.
	 */
	private static final double MAX_UNREACHABLE_TARGET_DISTANCE_SQUARED = 3.0D * 3.0D;
	private static final double MAX_PATH_END_DISTANCE_SQUARED = 1.5D * 1.5D;
	private static final double MIN_FORWARD_PROJECTION = 0.05D;
	/**
	 * This is a dot product of unit vectors, so the heading may drift by up to about 41 degrees
	 * between windup and strike.
	 */
	private static final double MIN_DIRECTION_DOT = 0.75D;
	private static final double EPSILON = 1.0E-7D;

	@Override
	public void onInitialize() {
		// Each load builds a fresh TrackedGolem, which discards any windup or cooldown the golem
		// had before.
		ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
			if (entity instanceof IronGolem golem) {
				TRACKED_GOLEMS.put(golem.getUUID(), new TrackedGolem(world, golem));
			}
		});

		ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
			if (entity instanceof IronGolem golem) {
				TRACKED_GOLEMS.remove(golem.getUUID());
			}
		});

		ServerTickEvents.END_SERVER_TICK.register(InevitableGolems::tickServer);
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> TRACKED_GOLEMS.clear());

		LOGGER.info("Inevitable Golems initialized");
	}

	private static void tickServer(MinecraftServer server) {
		Iterator<TrackedGolem> iterator = TRACKED_GOLEMS.values().iterator();

		while (iterator.hasNext()) {
			TrackedGolem tracked = iterator.next();
			IronGolem golem = tracked.golem;
			// Removing through the iterator avoids a ConcurrentModificationException; a golem
			// dropped after changing level is added again by ENTITY_LOAD if it loads there.
			if (!golem.isAlive() || golem.isRemoved() || golem.level() != tracked.world) {
				iterator.remove();
				continue;
			}

			tickGolem(tracked.world, golem, tracked.state);
		}
	}

	private static void tickGolem(ServerLevel world, IronGolem golem, GolemState state) {
		LivingEntity target = golem.getTarget();

		// The cooldown counts down before any early return, so it keeps expiring even while the
		// golem has no target.
		if (state.cooldownTicks > 0) {
			state.cooldownTicks--;
		}

		if (target == null || !target.isAlive()) {
			state.resetTracking(golem);
			return;
		}

		// Switching targets cancels a pending strike and restarts stall counting from the current
		// position.
		if (!target.getUUID().equals(state.targetUuid)) {
			state.targetUuid = target.getUUID();
			state.resetProgress(golem);
		}

		// During the windup nothing is re-evaluated, but the position is still recorded so
		// movement during the windup is not counted as progress on the next tick.
		if (state.attackWindupTicks > 0) {
			state.attackWindupTicks--;
			if (state.attackWindupTicks == 0) {
				resolveBlockAttack(world, golem, target, state);
			}
			state.recordPosition(golem);
			return;
		}

		boolean madeProgress = state.recordPosition(golem);
		PathNavigation navigation = golem.getNavigation();
		Path path = navigation.getPath();
		boolean collidedWhileNavigating = navigation.isInProgress() && golem.horizontalCollision;
		boolean stoppedAtUnreachablePathEnd = isAtUnreachablePathEnd(golem, target, path);
		// Because && binds tighter than ||, the count resets when there is no obstruction signal
		// at all or when the golem moved enough.
		if (!collidedWhileNavigating && !stoppedAtUnreachablePathEnd || madeProgress) {
			state.stalledTicks = 0;
			return;
		}

		state.stalledTicks++;
		// The stall count keeps growing during a cooldown, so a golem still stuck when the
		// cooldown ends can attack on that same tick.
		if (state.cooldownTicks > 0 || state.stalledTicks < STALL_TICKS_BEFORE_ATTACK) {
			return;
		}

		if (!world.getGameRules().get(GameRules.MOB_GRIEFING)) {
			return;
		}

		// At an unreachable path end the golem aims straight at the target; otherwise it aims
		// where navigation wants to go, which can be null, and then no block is found.
		Vec3 obstructionDirection = stoppedAtUnreachablePathEnd
			? horizontalDirectionTo(golem, target.getX(), target.getZ())
			: getNavigationDirection(golem, path);
		BlockPos blockingBlock = findBlockingBlock(world, golem, obstructionDirection);
		if (blockingBlock == null) {
			return;
		}

		// Plays the golem's attack animation during the windup
		world.broadcastEntityEvent(golem, (byte) 4);
		// The chosen block, heading and target are stored so resolveBlockAttack can confirm them
		// when the windup ends.
		state.pendingBlock = blockingBlock;
		state.pendingDirection = obstructionDirection.normalize();
		state.pendingTargetUuid = target.getUUID();
		state.attackWindupTicks = ATTACK_WINDUP_TICKS;
	}

	/**
	 * Runs on the tick the windup reaches zero and recomputes the heading the same way tickGolem
	 * does; the block breaks, with drops, only if the target is the same and alive, the heading is
	 * within the threshold, and the same block is still the one chosen. A miss gets an 8-tick
	 * cooldown, a break gets 20.
	 */
	private static void resolveBlockAttack(ServerLevel world, IronGolem golem, LivingEntity target, GolemState state) {
		boolean destroyed = false;
		if (world.getGameRules().get(GameRules.MOB_GRIEFING)
			&& state.pendingBlock != null
			&& state.pendingDirection != null
			&& target.isAlive()
			&& target.getUUID().equals(state.pendingTargetUuid)) {
			Path path = golem.getNavigation().getPath();
			Vec3 currentDirection = isAtUnreachablePathEnd(golem, target, path)
				? horizontalDirectionTo(golem, target.getX(), target.getZ())
				: getNavigationDirection(golem, path);
			if (isSameDirection(state.pendingDirection, currentDirection)) {
				BlockPos currentBlockingBlock = findBlockingBlock(world, golem, currentDirection);
				if (state.pendingBlock.equals(currentBlockingBlock)) {
					destroyed = world.destroyBlock(state.pendingBlock, true, golem);
				}
			}
		}

		state.pendingBlock = null;
		state.pendingDirection = null;
		state.pendingTargetUuid = null;
		state.cooldownTicks = destroyed ? BREAK_COOLDOWN_TICKS : FAILED_BREAK_COOLDOWN_TICKS;
	}

	/**
	 * The stored heading is already normalized; a missing or near-zero current heading returns
	 * false, so a golem that has lost its heading never strikes.
	 */
	private static boolean isSameDirection(final Vec3 originalDirection, final Vec3 currentDirection) {
		if (currentDirection == null || currentDirection.horizontalDistanceSqr() < EPSILON) {
			return false;
		}

		return originalDirection.dot(currentDirection.normalize()) >= MIN_DIRECTION_DOT;
	}

	/**
	 * True only when the finished path cannot reach the target, the golem is within 1.5 blocks
	 * horizontally of the last node, and the target is within 3 blocks; for example, a target 2.5
	 * blocks away gives 6.25, which is at most 9, so the check passes.
	 */
	private static boolean isAtUnreachablePathEnd(final IronGolem golem, final LivingEntity target, final Path path) {
		if (path == null || path.canReach() || !path.isDone() || path.getNodeCount() == 0) {
			return false;
		}

		final Vec3 pathEnd = path.getEntityPosAtNode(golem, path.getNodeCount() - 1);

		final double endDx = golem.getX() - pathEnd.x;
		final double endDz = golem.getZ() - pathEnd.z;

		final double targetDx = target.getX() - golem.getX();
		final double targetDz = target.getZ() - golem.getZ();

		return endDx * endDx + endDz * endDz <= MAX_PATH_END_DISTANCE_SQUARED
			&& targetDx * targetDx + targetDz * targetDz <= MAX_UNREACHABLE_TARGET_DISTANCE_SQUARED;
	}

	/**
	 * Prefers the move control's wanted point and falls back to the next path node; returns null
	 * when neither gives a non-zero horizontal vector.
	 */
	private static Vec3 getNavigationDirection(final IronGolem golem, final Path path) {
		final MoveControl moveControl = golem.getMoveControl();
		if (moveControl.hasWanted()) {
			final Vec3 wantedDirection = horizontalDirectionTo(golem, moveControl.getWantedX(), moveControl.getWantedZ());
			if (wantedDirection.horizontalDistanceSqr() >= EPSILON) {
				return wantedDirection;
			}
		}

		if (path != null && !path.isDone()) {
			final Vec3 nextNode = path.getNextEntityPos(golem);
			final Vec3 nodeDirection = horizontalDirectionTo(golem, nextNode.x, nextNode.z);
			if (nodeDirection.horizontalDistanceSqr() >= EPSILON) {
				return nodeDirection;
			}
		}

		return null;
	}

	private static Vec3 horizontalDirectionTo(final IronGolem golem, final double x, final double z) {
		return new Vec3(x - golem.getX(), 0.0D, z - golem.getZ());
	}

	/**
	 * Sweeps the bounding box 0.8 blocks forward and shrinks it by 0.05 on each horizontal side,
	 * so blocks that only touch the golem's flanks are ignored. Among breakable blocks whose
	 * collision shape overlaps that box, it keeps the one whose centre lies least far ahead, then
	 * the one closest to the line of travel, then the lowest.
	 */
	private static BlockPos findBlockingBlock(final ServerLevel world, final IronGolem golem, final Vec3 direction) {
		if (direction == null || direction.horizontalDistanceSqr() < EPSILON) {
			return null;
		}

		final Vec3 normalizedDirection = direction.normalize();
		final Vec3 offset = normalizedDirection.scale(FRONT_SCAN_DISTANCE);
		final AABB frontBox = golem.getBoundingBox()
			.expandTowards(offset)
			.deflate(MIN_FORWARD_PROJECTION, 0.0D, MIN_FORWARD_PROJECTION);
		final VoxelShape frontShape = Shapes.create(frontBox);

		BlockPos best = null;
		double bestProjection = Double.MAX_VALUE;
		double bestLateralDistance = Double.MAX_VALUE;

		final int minX = Mth.floor(frontBox.minX);
		// Subtracting epsilon keeps a box edge that lies exactly on a block boundary, such as maxX
		// 2.0, from including the next block, since floor(2.0 - 1e-7) is 1; minY + epsilon
		// likewise skips the block under the golem's feet.
		final int maxX = Mth.floor(frontBox.maxX - EPSILON);
		final int minY = Mth.floor(frontBox.minY + EPSILON);
		final int maxY = Mth.floor(frontBox.maxY - EPSILON);
		final int minZ = Mth.floor(frontBox.minZ);
		final int maxZ = Mth.floor(frontBox.maxZ - EPSILON);

		for (int y = minY; y <= maxY; y++) {
			for (int x = minX; x <= maxX; x++) {
				for (int z = minZ; z <= maxZ; z++) {
					final BlockPos pos = new BlockPos(x, y, z);
					final BlockState blockState = world.getBlockState(pos);
					if (!canGolemBreak(world, pos, blockState)) {
						continue;
					}

					final VoxelShape collisionShape = blockState.getCollisionShape(world, pos);
					if (collisionShape.isEmpty() || !Shapes.joinIsNotEmpty(frontShape, collisionShape.move(pos), BooleanOp.AND)) {
						continue;
					}

					final double dx = pos.getX() + 0.5D - golem.getX();
					final double dz = pos.getZ() + 0.5D - golem.getZ();
					final double projection = dx * normalizedDirection.x + dz * normalizedDirection.z;
					// Block centres beside or behind the golem have a projection of at most 0.05
					// and are skipped.
					if (projection <= MIN_FORWARD_PROJECTION) {
						continue;
					}

					final double horizontalDistance = dx * dx + dz * dz;
					// This is the squared sideways offset by Pythagoras, clamped at zero against
					// rounding; heading (1,0) with dx=1, dz=1 gives projection 1, horizontal 2,
					// lateral 1.
					final double lateralDistance = Math.max(0.0D, horizontalDistance - projection * projection);
					if (best == null
						|| projection < bestProjection - EPSILON
						|| Math.abs(projection - bestProjection) <= EPSILON
							&& (lateralDistance < bestLateralDistance - EPSILON
								|| Math.abs(lateralDistance - bestLateralDistance) <= EPSILON
									&& pos.getY() < best.getY())) {
						best = pos;
						bestProjection = projection;
						bestLateralDistance = lateralDistance;
					}
				}
			}
		}

		return best;
	}

	/**
	 * Air, blocks with block entities, and blocks with a negative destroy speed, which Minecraft
	 * uses for unbreakable blocks, are never chosen.
	 */
	private static boolean canGolemBreak(final ServerLevel world, final BlockPos pos, final BlockState blockState) {
		return !blockState.isAir()
			&& !blockState.hasBlockEntity()
			&& blockState.getDestroySpeed(world, pos) >= 0.0F;
	}

	/**
	 * Keeps the level the golem loaded into, so tickServer can notice when the golem has moved to
	 * another level.
	 */
	private static final class TrackedGolem {
		private final ServerLevel world;
		private final IronGolem golem;
		private final GolemState state;

		private TrackedGolem(final ServerLevel world, final IronGolem golem) {
			this.world = world;
			this.golem = golem;
			this.state = new GolemState(golem);
		}
	}

	private static final class GolemState {
		private UUID targetUuid;
		private double lastX;
		private double lastZ;
		private int stalledTicks;
		/**
		 * While this is above zero the golem is mid-windup, and pendingBlock, pendingDirection and
		 * pendingTargetUuid describe the planned strike.
		 */
		private int attackWindupTicks;
		private int cooldownTicks;
		private BlockPos pendingBlock;
		private Vec3 pendingDirection;
		private UUID pendingTargetUuid;

		private GolemState(final IronGolem golem) {
			this.lastX = golem.getX();
			this.lastZ = golem.getZ();
		}

		/**
		 * Compares against the position from the previous call and then overwrites it, so each
		 * call measures one tick of horizontal movement; vertical movement is ignored.
		 */
		private boolean recordPosition(final IronGolem golem) {
			final double dx = golem.getX() - this.lastX;
			final double dz = golem.getZ() - this.lastZ;
			final boolean madeProgress = dx * dx + dz * dz >= MIN_PROGRESS_SQUARED;
			this.lastX = golem.getX();
			this.lastZ = golem.getZ();
			return madeProgress;
		}

		/**
		 * Leaves cooldownTicks and targetUuid alone, so a target switch does not skip a running
		 * cooldown.
		 */
		private void resetProgress(final IronGolem golem) {
			this.stalledTicks = 0;
			this.attackWindupTicks = 0;
			this.pendingBlock = null;
			this.pendingDirection = null;
			this.pendingTargetUuid = null;
			this.lastX = golem.getX();
			this.lastZ = golem.getZ();
		}

		/**
		 * Used when there is no live target, so the next target is always treated as new.
		 */
		private void resetTracking(final IronGolem golem) {
			this.targetUuid = null;
			this.resetProgress(golem);
		}
	}
}
