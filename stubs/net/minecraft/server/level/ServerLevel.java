// Stand-in for Minecraft's server level: its blocks (air where none was set), its game rules, and what it sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

public class ServerLevel {
	public final List<SentEvent> sentEvents = new ArrayList<>();
	/** Where destroyed blocks dropped their item. */
	public final List<BlockPos> drops = new ArrayList<>();
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final GameRules gameRules = new GameRules();

	public BlockState getBlockState(final BlockPos pos) {
		return this.blocks.getOrDefault(pos, BlockState.AIR);
	}

	public void setBlock(final BlockPos pos, final BlockState state) {
		this.blocks.put(pos, state);
	}

	public boolean destroyBlock(final BlockPos pos, final boolean drop, final Entity breaker) {
		if (this.getBlockState(pos).isAir()) {
			return false;
		}

		this.blocks.remove(pos);
		if (drop) {
			this.drops.add(pos);
		}
		return true;
	}

	/**
	 * Only records the event, whereas Minecraft sends it to the clients tracking the entity.
	 */
	public void broadcastEntityEvent(final Entity entity, final byte id) {
		this.sentEvents.add(new SentEvent(entity, id));
	}

	public GameRules getGameRules() {
		return this.gameRules;
	}

	public record SentEvent(Entity entity, byte id) {
	}
}
