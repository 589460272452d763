// Stand-in for the Bukkit API, written for MyPlugin's calls.
package org.bukkit.command;

public interface CommandExecutor
{
 boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
