/*
 * Tests an iron golem mod by loading its main entrypoint once through ExampleHost. Before each
 * test it builds a fresh level with a golem pressed against a stone wall and fires the entity-load
 * event for that golem. Each test advances time by firing the end-of-tick event. It then checks
 * what the level recorded: entity events sent, where id 4 is treated as the golem's attack, and
 * the positions of destroyed blocks that dropped items.
 */
package eugene.inevitable_golems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import host.ExampleHost;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.shapes.Shapes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class InevitableGolemsTest {
	/**
	 * Collects what the mod writes to standard error while it loads; loadsTheMainEntrypointAndLogs
	 * searches it for the init message.
	 */
	private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
	private static final MinecraftServer SERVER = new MinecraftServer();
	/**
	 * The middle block of the 3 by 3 wall that golemAtWall builds, which most tests expect to be
	 * broken first.
	 */
	private static final BlockPos WALL = new BlockPos(0, 0, 2);
	private static ModInitializer mod;
	private static ServerLevel level;
	private static IronGolem golem;

	@BeforeAll
	static void loadOnce() throws Exception {
		final PrintStream err = System.err;
		// Standard error is swapped only while the mod loads and is restored in finally, so a
		// failing load cannot leave later output captured.
		System.setErr(new PrintStream(LOG, true));
		try {
			mod = ExampleHost.loadMod();
		} finally {
			System.setErr(err);
		}
	}

	@BeforeEach
	void loadGolem() {
		level = new ServerLevel();
		golem = ExampleHost.golemAtWall(level);
		// Fired before the new golem loads so nothing the mod kept from an earlier test, whose
		// level and golem were just replaced, carries over.
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(SERVER);
		ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(golem, level);
	}

	private static void tick(final int ticks) {
		for (int i = 0; i < ticks; i++) {
			ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(SERVER);
		}
	}

	/** Checks that the golem's next attack comes exactly this many ticks from now. */
	private static void attacksIn(final int ticks) {
		final int sent = level.sentEvents.size();
		// Ticks one short of the count and checks that nothing new was sent, so an early attack
		// fails here and a late one fails below; attacksIn(10) ticks 9 times expecting nothing,
		// then once expecting exactly one event with id 4 from the golem.
		tick(ticks - 1);
		assertEquals(sent, level.sentEvents.size());
		tick(1);
		assertEquals(List.of(new ServerLevel.SentEvent(golem, (byte) 4)), level.sentEvents.subList(sent, level.sentEvents.size()));
	}

	@Test
	void loadsTheMainEntrypointAndLogs() {
		assertInstanceOf(InevitableGolems.class, mod);
		assertTrue(LOG.toString().contains("Inevitable Golems initialized"));
	}

	@Test
	void reloadStartsTheGolemOverAndOtherEntitiesAreIgnored() {
		// Nine ticks leaves the golem one tick short of its first attack; loading its target must
		// change nothing, while loading the golem again must restart the full 10-tick count.
		tick(9);
		ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(golem.getTarget(), level);
		ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(golem, level);
		attacksIn(10);
	}

	@ParameterizedTest
	@ValueSource(strings = {"unload", "death", "removal", "server stopped"})
	void dropsTheGolem(final String how) {
		// Five ticks into the windup the golem is lost; without that, the 20 further ticks would
		// pass the attack at tick 10.
		tick(5);
		switch (how) {
			case "unload" -> ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(golem, level);
			case "death" -> golem.kill();
			case "removal" -> golem.discard();
			default -> ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(SERVER);
		}
		tick(20);
		assertTrue(level.sentEvents.isEmpty());
	}

	@Test
	void breaksTheWallAfterTheWindupThenWaits20Ticks() {
		// Expected timing: an attack on tick 10, the wall block destroyed 5 ticks later, then the
		// next attack 20 ticks after that destruction.
		attacksIn(10);
		tick(4);
		assertTrue(level.drops.isEmpty());
		tick(1);
		assertEquals(List.of(WALL), level.drops);
		attacksIn(20);
	}

	@Test
	void breaksTowardAnUnreachableTargetFromThePathEnd() {
		// One node with the path already advanced past it, so the navigation is no longer in
		// progress and the path cannot reach the target.
		final Path path = new Path(List.of(new BlockPos(0, 0, 1)), false);
		path.advance();
		golem.getNavigation().moveTo(path);
		golem.horizontalCollision = false;
		// The move control points sideways at nothing, so only the target's direction finds the wall.
		golem.getMoveControl().setWantedPosition(3.5D, 1.3D);
		golem.getTarget().setPos(0.5D, 0.0D, 3.5D);
		attacksIn(10);
		tick(5);
		assertEquals(List.of(WALL), level.drops);
	}

	@Test
	void skipsBlockEntitiesAndUnbreakableBlocks() {
		// The wall block gets a block entity and the block above it a negative destroy speed; both
		// must be passed over, so the top block at y = 2 breaks.
		level.setBlock(WALL, new BlockState(false, true, 2.5F, Shapes.block()));
		level.setBlock(new BlockPos(0, 1, 2), new BlockState(false, false, -1.0F, Shapes.block()));
		attacksIn(10);
		tick(5);
		assertEquals(List.of(new BlockPos(0, 2, 2)), level.drops);
	}

	@Test
	void theNearestBlockWinsAndABlockNoLongerFirstIsNotBroken() {
		attacksIn(10);
		final BlockPos nearer = new BlockPos(1, 0, 1);
		// Placed after the first attack, this nearer block takes the wall block's place as first,
		// so nothing drops 5 ticks later; the next attack is expected 8 ticks after that, and it
		// breaks the nearer block.
		level.setBlock(nearer, ExampleHost.STONE);
		tick(5);
		assertTrue(level.drops.isEmpty());
		attacksIn(8);
		tick(5);
		assertEquals(List.of(nearer), level.drops);
	}

	@Test
	void nothingAheadNoAttack() {
		// The move control now points along +x from z = 1.3, beside the wall rather than into it,
		// so no attack may come within 30 ticks.
		golem.getMoveControl().setWantedPosition(3.5D, 1.3D);
		tick(30);
		assertTrue(level.sentEvents.isEmpty());
	}

	@Test
	void respectsMobGriefing() {
		final GameRules rules = level.getGameRules();
		// With griefing off, no attack comes in 20 ticks. Once it is on again, the attack comes on
		// the very next tick. Turning it off during the windup stops the break.
		rules.set(GameRules.MOB_GRIEFING, false);
		tick(20);
		assertTrue(level.sentEvents.isEmpty());
		rules.set(GameRules.MOB_GRIEFING, true);
		attacksIn(1);
		rules.set(GameRules.MOB_GRIEFING, false);
		tick(5);
		assertTrue(level.drops.isEmpty());
	}

	@Test
	void lostOrDeadTargetResetsTheGolem() {
		final LivingEntity target = golem.getTarget();
		tick(9);
		// Losing the target one tick before the attack means a full 10 ticks are needed once it
		// returns; after the attack, a dead target gives no break and no second attack.
		golem.setTarget(null);
		tick(1);
		golem.setTarget(target);
		attacksIn(10);
		target.kill();
		tick(30);
		assertTrue(level.drops.isEmpty());
		assertEquals(1, level.sentEvents.size());
	}

	@Test
	void aNewTargetCancelsTheWindupAndRestartsTheStallCount() {
		attacksIn(10);
		// Right after the attack, a different target must cancel the pending break and bring a
		// fresh 10-tick count instead of the 20-tick cooldown.
		golem.setTarget(new LivingEntity(level, 0.6D, 1.8D));
		attacksIn(10);
		assertTrue(level.drops.isEmpty());
	}

	@Test
	void turningAwayDuringTheWindupBreaksNothing() {
		// Without the wall's left column the wall block stays first even 60 degrees off the heading.
		for (int y = 0; y <= 2; y++) {
			level.setBlock(new BlockPos(-1, y, 2), BlockState.AIR);
		}
		attacksIn(10);
		// The heading becomes (2.232 - 0.5, 2.3 - 1.3), roughly (1.732, 1), which is atan(1.732)
		// or 60 degrees from +z; the test expects no drop from this turn.
		golem.getMoveControl().setWantedPosition(2.232D, 2.3D);
		tick(5);
		assertTrue(level.drops.isEmpty());
	}

	@Test
	void movingAgainRestartsTheStallCount() {
		tick(9);
		// Moving the golem 0.05 toward the wall on tick 9 pushes the first attack to 11 ticks
		// after the move instead of 1.
		golem.setPos(0.5D, 0.0D, 1.25D);
		attacksIn(11);
	}

	@Test
	void theCooldownRunsOutWithoutATarget() {
		final LivingEntity target = golem.getTarget();
		attacksIn(10);
		tick(5);
		// The target is away for the whole 20-tick cooldown; when it returns, the next attack
		// needs only the normal 10 ticks.
		golem.setTarget(null);
		tick(20);
		golem.setTarget(target);
		attacksIn(10);
	}
}
