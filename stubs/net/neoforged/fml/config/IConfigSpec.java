// Stand-in for the host (NeoForge): not the real class.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
