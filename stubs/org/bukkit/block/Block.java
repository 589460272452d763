// Stand-in for the Bukkit API, written for MyPlugin's calls: one block of a world, AIR until set.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block
{
 private final World world;
 private final int x;
 private final int y;
 private final int z;
 private Material type = Material.AIR;

 public Block(World world, int x, int y, int z)
 {
  this.world = world;
  this.x = x;
  this.y = y;
  this.z = z;
 }

 public Material getType()
 {
  return this.type;
 }

 public void setType(Material type)
 {
  this.type = type;
 }

 public Location getLocation()
 {
  return new Location(this.world, this.x, this.y, this.z);
 }

 public int getX()
 {
  return this.x;
 }

 public int getY()
 {
  return this.y;
 }

 public int getZ()
 {
  return this.z;
 }
}
