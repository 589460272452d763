// Stand-in for the Bukkit API, written for MyPlugin's calls: whoever types a command.
package org.bukkit.command;

public interface CommandSender
{
 void sendMessage(String message);
}
