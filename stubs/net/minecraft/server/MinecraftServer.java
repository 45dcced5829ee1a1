// Stand-in for Minecraft's server: the mod only receives it with the tick and stop events.
package net.minecraft.server;

public class MinecraftServer {
}
