// Stand-in for a Minecraft server and its Bukkit API, not a real one: it loads the plug-in that
// plugin.yml names, keeps worlds, blocks and players, and carries out typed player actions, one a
// line (see run), printing the outcome of each.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server
{
 private final PrintStream out;
 private final List<World> worlds = new ArrayList<World>();
 private final Map<String, Player> players = new LinkedHashMap<String, Player>(); // lower-case name; all who have joined
 private final List<Player> online = new ArrayList<Player>();
 private final Map<String, Command> commands = new HashMap<String, Command>();
 private final PluginManager pluginManager = new PluginManager();
 private final BukkitScheduler scheduler = new BukkitScheduler();
 private final CommandSender console;
 private JavaPlugin plugin = null;

 // No world names: one world, "world".
 public Server(PrintStream out, String... worldNames)
 {
  this.out = out;
  this.console = message -> out.println("to console: " + message);
  for (String name : worldNames.length > 0 ? worldNames : new String[] {"world"})
   this.worlds.add(new World(name));
 }

 // Reads plugin.yml from the classpath, creates the class that main names and enables it.
 @SuppressWarnings("unchecked")
 public void load() throws ReflectiveOperationException
 {
  Map<String, Object> yaml = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
  Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yaml.get("commands");
  for (Map.Entry<String, Map<String, Object>> command : declared.entrySet())
   this.commands.put(command.getKey(), new Command((String) command.getValue().get("usage")));
  this.plugin = (JavaPlugin) Class.forName((String) yaml.get("main")).getDeclaredConstructor().newInstance();
  this.plugin.init(this, new PluginDescriptionFile((String) yaml.get("name")));
  this.plugin.onEnable();
 }

 public World getWorld(String name)
 {
  for (World world : this.worlds)
   if (world.getName().equals(name)) return world;
  return null;
 }

 public World getWorld(UUID uid)
 {
  for (World world : this.worlds)
   if (world.getUID().equals(uid)) return world;
  return null;
 }

 public List<World> getWorlds()
 {
  return this.worlds;
 }

 public Player getPlayerExact(String name)
 {
  Player player = this.players.get(name.toLowerCase());
  return this.online.contains(player) ? player : null;
 }

 public Player getPlayer(UUID uuid)
 {
  for (Player player : this.online)
   if (player.getUniqueId().equals(uuid)) return player;
  return null;
 }

 public OfflinePlayer[] getOfflinePlayers()
 {
  return this.players.values().toArray(new OfflinePlayer[0]);
 }

 public PluginManager getPluginManager()
 {
  return this.pluginManager;
 }

 public BukkitScheduler getScheduler()
 {
  return this.scheduler;
 }

 // Carries out one typed action; a line that can't be carried out gets a one-line error.
 //  join NAME [op] | quit NAME | hold NAME MATERIAL [off] | tick N
 //  place NAME MATERIAL X Y Z [WORLD] | break NAME X Y Z [WORLD] | open NAME X Y Z [WORLD]
 //  NAME /COMMAND ARGS... (a player types it) | /COMMAND ARGS... (the console types it)
 public void run(String line)
 {
  String[] words = line.trim().split("\\s+");
  try
  {
   if (words[0].isEmpty()) return;
   if (words[0].startsWith("/")) this.command(this.console, words, 0);
   else if (words.length > 1 && words[1].startsWith("/")) this.command(this.player(words[0]), words, 1);
   else if (words[0].equals("join"))
   {
    Player player = this.players.computeIfAbsent(words[1].toLowerCase(), key -> new Player(words[1], this.worlds.get(0), this.out));
    player.setOp(words.length > 2 && words[2].equals("op"));
    if (!this.online.contains(player)) this.online.add(player);
    this.out.println(player.getName() + " joined");
   } else if (words[0].equals("quit")) this.quit(this.player(words[1]));
   else if (words[0].equals("hold"))
   {
    ItemStack item = new ItemStack(Material.valueOf(words[2]));
    if (words.length > 3 && words[3].equals("off")) this.player(words[1]).getInventory().setItemInOffHand(item);
    else this.player(words[1]).getInventory().setItemInMainHand(item);
   } else if (words[0].equals("place"))
   {
    BlockPlaceEvent event = new BlockPlaceEvent(this.block(words, 3), this.player(words[1]));
    Material before = event.getBlock().getType();
    event.getBlock().setType(Material.valueOf(words[2]));
    if (this.fire(event, "placed")) event.getBlock().setType(before);
   } else if (words[0].equals("break"))
   {
    Block block = this.block(words, 2);
    if (!this.fire(new BlockBreakEvent(block, this.player(words[1])), "broken")) block.setType(Material.AIR);
   } else if (words[0].equals("open")) this.fire(new PlayerInteractEvent(this.player(words[1]), this.block(words, 2)), "opened");
   else if (words[0].equals("tick")) this.scheduler.tick(Integer.parseInt(words[1]));
   else throw new IllegalArgumentException("unknown action");
  } catch (Exception oops)
  {
   this.out.println("error: '" + line.trim() + "': " + oops);
  }
 }

 // Every player still online quits, as at a server's stop.
 public void stop() throws ReflectiveOperationException
 {
  // Unlike a Bukkit server, this never disables the plug-in; it only makes players quit.
  while (!this.online.isEmpty())
   this.quit(this.online.get(0));
 }

 private void quit(Player player) throws ReflectiveOperationException
 {
  this.pluginManager.callEvent(new PlayerQuitEvent(player));
  this.online.remove(player);
  this.out.println(player.getName() + " quit");
 }

 private Player player(String name)
 {
  Player player = this.getPlayerExact(name);
  if (player == null) throw new IllegalArgumentException("no player '" + name + "' online");
  return player;
 }

 // The block at X Y Z [WORLD], from words[first] on; the first world where none is named.
 private Block block(String[] words, int first)
 {
  World world = words.length > first + 3 ? this.getWorld(words[first + 3]) : this.worlds.get(0);
  if (world == null) throw new IllegalArgumentException("no world '" + words[first + 3] + "'");
  return world.getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
 }

 // Fires the event and prints the outcome; true when a handler cancelled it.
 private boolean fire(Event event, String done) throws ReflectiveOperationException
 {
  this.pluginManager.callEvent(event);
  this.out.println(event.isCancelled() ? "cancelled" : done);
  return event.isCancelled();
 }

 // A command that plugin.yml declares goes to the plug-in; where it returns false, the usage.
 private void command(CommandSender sender, String[] words, int first)
 {
  String label = words[first].substring(1);
  Command command = this.commands.get(label.toLowerCase());
  if (command == null) throw new IllegalArgumentException("unknown command");
  // Bukkit puts the label in place of <command> and sends the usage line by line; this sends it as
  // written.
  if (!this.plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, first + 1, words.length))) sender.sendMessage(command.getUsage());
 }

 // The start: world names as arguments, then one action a line from standard input.
 public static void main(String[] args) throws Exception
 {
  Server server = new Server(System.out, args);
  server.load();
  BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
  for (String line = in.readLine(); line != null; line = in.readLine())
   server.run(line);
  server.stop();
 }
}
