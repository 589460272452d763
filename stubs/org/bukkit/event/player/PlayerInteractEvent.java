// Stand-in for the Bukkit API: a player clicks a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerInteractEvent extends Event
{
 public PlayerInteractEvent(Player player, Block clicked)
 {
  super(player, clicked);
 }

 public Block getClickedBlock()
 {
  return this.getBlock();
 }
}
