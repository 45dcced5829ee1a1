// Example host: plays Fabric Loader (loads the mod from fabric.mod.json) and the game (one scene, ticked).
package host;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.shapes.Shapes;

public final class ExampleHost {
	public static final BlockState STONE = new BlockState(false, false, 1.5F, Shapes.block());

	public static void main(final String[] args) throws Exception {
		loadMod();
		final ServerLevel level = new ServerLevel();
		final IronGolem golem = golemAtWall(level);
		final MinecraftServer server = new MinecraftServer();
		ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(golem, level);
		for (int tick = 1; tick <= 20; tick++) {
			final int sent = level.sentEvents.size();
			final int dropped = level.drops.size();
			ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
			if (level.sentEvents.size() > sent) {
				System.out.println("tick " + tick + ": the golem sends entity event " + level.sentEvents.get(sent).id() + " (its attack)");
			}
			if (level.drops.size() > dropped) {
				System.out.println("tick " + tick + ": block destroyed at " + level.drops.get(dropped));
			}
		}
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
	}

	/** Does the loader's part: creates the `main` entrypoint that fabric.mod.json names and initializes it. */
	public static ModInitializer loadMod() throws Exception {
		final String modJson;
		try (InputStream in = ExampleHost.class.getResourceAsStream("/fabric.mod.json")) {
			modJson = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Only the first string in the main array is matched, and entries written as objects with
		// an adapter are not; Fabric Loader creates and initializes every main entrypoint listed.
		final Matcher main = Pattern.compile("\"main\"\\s*:\\s*\\[\\s*\"([^\"]+)\"").matcher(modJson);
		if (!main.find()) {
			throw new IllegalStateException("fabric.mod.json names no main entrypoint");
		}
		final ModInitializer mod = (ModInitializer) Class.forName(main.group(1)).getDeclaredConstructor().newInstance();
		mod.onInitialize();
		return mod;
	}

	/**
	 * A golem pressed against a 3 by 3 stone wall at z = 2, navigating toward its live target behind it.
	 */
	public static IronGolem golemAtWall(final ServerLevel level) {
		for (int x = -1; x <= 1; x++) {
			for (int y = 0; y <= 2; y++) {
				level.setBlock(new BlockPos(x, y, 2), STONE);
			}
		}
		final LivingEntity target = new LivingEntity(level, 0.6D, 1.8D);
		target.setPos(0.5D, 0.0D, 6.5D);
		final IronGolem golem = new IronGolem(level);
		golem.setPos(0.5D, 0.0D, 1.3D);
		golem.setTarget(target);
		golem.getNavigation().moveTo(new Path(List.of(new BlockPos(0, 0, 2), new BlockPos(0, 0, 6)), true));
		golem.getMoveControl().setWantedPosition(0.5D, 2.5D);
		golem.horizontalCollision = true;
		return golem;
	}
}
