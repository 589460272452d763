// Stand-in for the Bukkit API, written for MyPlugin's calls.
package org.bukkit;

public enum Particle
{
 FIREWORKS_SPARK
}
