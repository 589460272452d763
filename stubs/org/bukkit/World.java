// Stand-in for the Bukkit API, written for MyPlugin's calls: a world that holds blocks. Its UID
// comes from its name, so it is the same at every start, as a saved world's is.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;

public class World
{
 private final String name;
 private final UUID uid;
 private final Map<List<Integer>, Block> blocks = new HashMap<List<Integer>, Block>();

 public World(String name)
 {
  this.name = name;
  this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
 }

 public String getName()
 {
  return this.name;
 }

 public long getSeed()
 {
  // These are the UID's high 64 bits, not a generation seed.
  return this.uid.getMostSignificantBits();
 }

 public UUID getUID()
 {
  return this.uid;
 }

 public Block getBlockAt(int x, int y, int z)
 {
  return this.blocks.computeIfAbsent(Arrays.asList(x, y, z), key -> new Block(this, x, y, z));
 }
}
