// Stand-in for the Bukkit API, written for MyPlugin's calls: what plugin.yml says of a plug-in.
package org.bukkit.plugin;

public class PluginDescriptionFile
{
 private final String name;

 public PluginDescriptionFile(String name)
 {
  this.name = name;
 }

 public String getName()
 {
  return this.name;
 }
}
