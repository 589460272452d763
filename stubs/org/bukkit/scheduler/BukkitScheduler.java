// Stand-in for the Bukkit API: runs each task once its delay in server ticks has passed.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{
 private final Map<Runnable, Long> tasks = new LinkedHashMap<Runnable, Long>(); // task, the tick it is due
 private long now = 0;

 public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay)
 {
  // A repeated Runnable replaces its entry; Bukkit would run both.
  this.tasks.put(task, this.now + delay);
 }

 // A task that a task schedules is due a later tick, so it runs in turn.
 public void tick(int ticks)
 {
  for (int tickIx = 0; tickIx < ticks; tickIx++)
  {
   this.now++;
   List<Runnable> due = new ArrayList<Runnable>();
   for (Map.Entry<Runnable, Long> task : this.tasks.entrySet())
    if (task.getValue() <= this.now) due.add(task.getKey());
   for (Runnable task : due)
   {
    this.tasks.remove(task);
    task.run();
   }
  }
 }
}
