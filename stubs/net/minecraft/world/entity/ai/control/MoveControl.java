// Stand-in for Minecraft's move control: the horizontal position a mob wants to move to.
package net.minecraft.world.entity.ai.control;

public class MoveControl {
	private boolean hasWanted;
	private double wantedX;
	private double wantedZ;

	public boolean hasWanted() {
		return this.hasWanted;
	}

	public double getWantedX() {
		return this.wantedX;
	}

	public double getWantedZ() {
		return this.wantedZ;
	}

	public void setWantedPosition(final double x, final double z) {
		this.wantedX = x;
		this.wantedZ = z;
		this.hasWanted = true;
	}
}
