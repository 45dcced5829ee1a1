// Stand-in for Fabric API's events of entities loaded into and unloaded from a server level.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
	public static final Event<Load> ENTITY_LOAD = new Event<>(listeners -> (entity, world) -> listeners.forEach(listener -> listener.onLoad(entity, world)));
	public static final Event<Unload> ENTITY_UNLOAD = new Event<>(listeners -> (entity, world) -> listeners.forEach(listener -> listener.onUnload(entity, world)));

	public interface Load {
		void onLoad(Entity entity, ServerLevel world);
	}

	public interface Unload {
		void onUnload(Entity entity, ServerLevel world);
	}
}
