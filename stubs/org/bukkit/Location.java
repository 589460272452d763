// Stand-in for the Bukkit API, written for MyPlugin's calls: a point in a world.
package org.bukkit;

public class Location
{
 private World world;
 private double x;
 private double y;
 private double z;

 public Location(World world, double x, double y, double z)
 {
  this.world = world;
  this.x = x;
  this.y = y;
  this.z = z;
 }

 public World getWorld()
 {
  return this.world;
 }

 public void setWorld(World world)
 {
  this.world = world;
 }

 public void setX(double x)
 {
  this.x = x;
 }

 public void setY(double y)
 {
  this.y = y;
 }

 public void setZ(double z)
 {
  this.z = z;
 }

 public int getBlockX()
 {
  return (int) Math.floor(this.x);
 }

 public int getBlockY()
 {
  return (int) Math.floor(this.y);
 }

 public int getBlockZ()
 {
  return (int) Math.floor(this.z);
 }

 // "x y z in world", as the stand-in server prints it.
 @Override
 public String toString()
 {
  // Bukkit's toString names every field, pitch and yaw too.
  return this.x + " " + this.y + " " + this.z + " in " + (this.world == null ? null : this.world.getName());
 }
}
