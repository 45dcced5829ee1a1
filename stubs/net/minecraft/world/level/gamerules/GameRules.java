// Stand-in for Minecraft's game rules: boolean rules, each at its default until set.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

public final class GameRules {
	public static final Rule MOB_GRIEFING = new Rule("mobGriefing", true);
	private final Map<Rule, Boolean> values = new HashMap<>();

	public boolean get(final Rule rule) {
		return this.values.getOrDefault(rule, rule.defaultValue());
	}

	public void set(final Rule rule, final boolean value) {
		this.values.put(rule, value);
	}

	public record Rule(String name, boolean defaultValue) {
	}
}
