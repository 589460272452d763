// Stand-in for the Bukkit API: a player places a block, which is already set when it fires.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event
{
 public BlockPlaceEvent(Block block, Player player)
 {
  super(player, block);
 }
}
