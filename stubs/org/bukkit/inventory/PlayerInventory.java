// Stand-in for the Bukkit API, written for MyPlugin's calls: what a player holds in each hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory
{
 private ItemStack mainHand = new ItemStack(Material.AIR);
 private ItemStack offHand = new ItemStack(Material.AIR);

 public ItemStack getItemInMainHand()
 {
  return this.mainHand;
 }

 public ItemStack getItemInOffHand()
 {
  return this.offHand;
 }

 public void setItemInMainHand(ItemStack item)
 {
  this.mainHand = item;
 }

 public void setItemInOffHand(ItemStack item)
 {
  this.offHand = item;
 }
}
