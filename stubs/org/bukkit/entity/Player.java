// Stand-in for the Bukkit API, written for MyPlugin's calls: a player who stands at the spawn of a
// world. What the player is told or shown is printed, naming the player.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements OfflinePlayer, CommandSender
{
 private final String name;
 private final UUID uuid;
 private final World world;
 private final PrintStream out;
 private final PlayerInventory inventory = new PlayerInventory();
 private boolean op = false;

 public Player(String name, World world, PrintStream out)
 {
  this.name = name;
  this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); // The same at every start.
  this.world = world;
  this.out = out;
 }

 public String getName()
 {
  return this.name;
 }

 public UUID getUniqueId()
 {
  return this.uuid;
 }

 public boolean isOp()
 {
  return this.op;
 }

 public void setOp(boolean op)
 {
  this.op = op;
 }

 public PlayerInventory getInventory()
 {
  return this.inventory;
 }

 public Location getLocation()
 {
  return new Location(this.world, 0, 64, 0);
 }

 public void sendMessage(String message)
 {
  this.out.println("to " + this.name + ": " + message);
 }

 public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra)
 {
  // Ignores the offsets and extra, which in Bukkit spread the particles and set their speed.
  this.out.println("to " + this.name + ": " + count + " " + particle + " at " + location);
 }
}
