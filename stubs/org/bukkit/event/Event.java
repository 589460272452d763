// Stand-in for the Bukkit API: what the events that MyPlugin handles share, a player, the block
// acted on (if any) and whether a handler cancelled the action.
package org.bukkit.event;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public abstract class Event
{
 private final Player player;
 private final Block block;
 private boolean cancelled = false;

 protected Event(Player player, Block block)
 {
  this.player = player;
  this.block = block;
 }

 public Player getPlayer()
 {
  return this.player;
 }

 public Block getBlock()
 {
  return this.block;
 }

 public boolean isCancelled()
 {
  return this.cancelled;
 }

 public void setCancelled(boolean cancel)
 {
  this.cancelled = cancel;
 }
}
