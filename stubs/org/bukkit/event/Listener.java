// Stand-in for the Bukkit API: marks a class whose @EventHandler methods a server calls.
package org.bukkit.event;

public interface Listener
{
}
