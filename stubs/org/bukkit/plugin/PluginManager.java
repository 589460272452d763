// Stand-in for the Bukkit API: keeps the registered @EventHandler methods and calls those that take
// an event, in priority order, so that a later handler sees what an earlier one cancelled.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
 private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();

 public void registerEvents(Listener listener, JavaPlugin plugin)
 {
  // The plugin is ignored; Bukkit rejects a plug-in that is not enabled.
  for (Method method : listener.getClass().getMethods())
   if (method.isAnnotationPresent(EventHandler.class)) this.handlers.put(method, listener);
 }

 public void callEvent(Event event) throws ReflectiveOperationException
 {
  for (EventPriority priority : EventPriority.values())
   for (Map.Entry<Method, Listener> handler : this.handlers.entrySet())
    if (handler.getKey().getAnnotation(EventHandler.class).priority() == priority && handler.getKey().getParameterTypes()[0].isInstance(event)) handler.getKey().invoke(handler.getValue(), event);
 }
}
