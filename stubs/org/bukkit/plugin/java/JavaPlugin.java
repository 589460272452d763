// Stand-in for the Bukkit API: the class a plug-in's main class extends. The server hands it the
// server and its description before onEnable; a command it does not handle shows its usage.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements CommandExecutor
{
 private Server server = null;
 private PluginDescriptionFile description = null;

 public final void init(Server server, PluginDescriptionFile description)
 {
  this.server = server;
  this.description = description;
 }

 public Server getServer()
 {
  return this.server;
 }

 public PluginDescriptionFile getDescription()
 {
  return this.description;
 }

 public void onEnable()
 {
 }

 public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
 {
  return false;
 }
}
