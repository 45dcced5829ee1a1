// Stand-in for Minecraft's math helpers.
package net.minecraft.util;

public final class Mth {
	public static int floor(final double value) {
		return (int) Math.floor(value);
	}
}
