// Stand-in for Fabric Loader's ModInitializer: the entrypoint that the loader calls once.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
