// Stand-in for the Bukkit API, written for MyPlugin's calls: handlers run in this order.
package org.bukkit.event;

public enum EventPriority
{
 /**
  * Bukkit also has LOWEST, NORMAL, HIGH and HIGHEST.
  */
 LOW, MONITOR
}
