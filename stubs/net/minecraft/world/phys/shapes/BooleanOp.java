// Stand-in for Minecraft's BooleanOp: the one operation the mod joins shapes with.
package net.minecraft.world.phys.shapes;

public enum BooleanOp {
	AND
}
