/*
 * Records who placed each container block in a SQLite table, then uses those rows to stop other
 * players from breaking or using that block. Placing a listed block stores the placer's UUID and
 * the block's world UID, both hex-encoded, with the block coordinates. Breaking the block deletes
 * the row. A LOW-priority break handler and the interact handler read the owner back and cancel
 * the event unless the actor is the owner, appears in allowMap for that owner, or is an op holding
 * a debug stick. allowMap lives only in memory and is edited through /container commands. Every
 * database step opens and closes its own connection through sqlOpen and sqlClose, and onEnable
 * must run first because it sets pdfFile, logger and dbName, which every other method reads.
 */
package BriteNo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class MyPlugin extends JavaPlugin implements Listener, CommandExecutor
{
 /**
  * Set once in onEnable. Every log message reads the plugin name from it, so a method that logged
  * before onEnable ran would throw a NullPointerException.
  */
 private static PluginDescriptionFile pdfFile = null;
 private static Logger logger = null;
 /**
  * Filled by getProperties from a file named after the plugin, and then written straight back to
  * that file.
  */
 private static Properties props = new Properties();
 /**
  * A relative SQLite file name, so the database file resolves against the server's working
  * directory. It is opened anew for each query.
  */
 private static String dbName = null;
 private static World globalWorld = null;
 /**
  * Maps an owner's UUID to the players that owner has allowed through /container allow. Lists are
  * never left empty, because revoke removes an emptied list, and an owner's entry is dropped when
  * that owner quits.
  */
 private static Map<UUID, List<UUID>> allowMap = new HashMap<UUID, List<UUID>>(); // player, allowedPlayers

 @Override
 public void onEnable()
 {
  // This must come first, because the logger messages just below already read the plugin name from
  // pdfFile.
  pdfFile = this.getDescription();
  // Registering this same object makes its @EventHandler methods receive events. Commands declared
  // for the plugin reach onCommand because this class overrides JavaPlugin's handler.
  this.getServer().getPluginManager().registerEvents(this, this); // for registerEvents(Listener,
                                                                  // Plugin)
  logger = Logger.getLogger("Minecraft");
  logger.info("["
              + pdfFile.getName()
              + "] Protects players' chests and other containers from theives.  Does not protect armor stands because armor stands are entities, not blocks, and so they require special code.  ");

  // Get the world.
  if (this.getServer().getWorld("world") == null)
  {
   // Stays true unless a loaded world's trimmed name equals "world" ignoring case. The loop stops
   // at a match, so globalWorld is the matched world.
   boolean searching = true; // Searching for the world.
   // This search is reached only when no world is found under the exact name "world". It scans the
   // loaded worlds and logs each name and seed as it goes.
   List<World> worlds = this.getServer().getWorlds();
   if (worlds.size() > 0)
   {
    for (int worldIx = 0; worldIx < worlds.size() && searching; worldIx++)
    {
     globalWorld = worlds.get(worldIx);
     logger.info("["
                 + pdfFile.getName()
                 + "] Found world '"
                 + globalWorld.getName()
                 + "' ("
                 + globalWorld.getSeed()
                 + "). ");
     if (globalWorld.getName().trim().equalsIgnoreCase("world")) searching = false;
    }
    if (searching)
    {
     logger.info("["
                 + pdfFile.getName()
                 + "] Could not find the world!  "
                 + "Strange_Things(tm) may happen! ");
     // When no trimmed, case-insensitive "world" is found, the first loaded world is used instead,
     // after the warning above.
     globalWorld = worlds.get(0);
    }
   } else logger.info("["
                      + pdfFile.getName()
                      + "] Could not find any worlds!  How is this possible? ");
  } else globalWorld = this.getServer().getWorld("world");
  
  // Get the properties.  Write them out.  Don't error.
  String fileName = pdfFile.getName()
                    + ".properties";
  // Loads the file if it exists and then rewrites it. A missing file gets created.
  this.getProperties(fileName);

  // Open the database and create a table (etc).  SQLITE.
  dbName = "Ravenholt.db";
  // The table is created only if absent, so rows recorded in earlier runs survive a restart.
  this.sqlInit(dbName);
 }

 // Be sure the program has a properties file.  "this.getProperties('props.properties');".
 private void getProperties(String fileName)
 {
  InputStream input = null;
  try
  {
   // The path is relative, so the file lives in the server's working directory rather than in the
   // plugin folder.
   input = new FileInputStream(fileName);
   props.load(input);
  } catch (FileNotFoundException ok)
  {
   // A missing file is the normal first-run case. Writing the empty props creates the file.
   this.saveProperties(fileName);
  }
  catch (IOException oops)
  {
   logger.info("["
               + pdfFile.getName()
               + "] Error reading properties file '"
               + fileName
               + "'. ");
   // A read error is only logged. props keeps whatever it held, and the save below still runs.
   oops.printStackTrace(System.err);
  } finally
  {
   if (input != null)
   {
    try
    {
     input.close();
    } catch (IOException oops)
    {
     oops.printStackTrace(System.err);
    }
   }
  }
  // This runs on every path, so the file is always rewritten from props. On first run it is
  // written twice: once in the catch above and once here.
  this.saveProperties(fileName);
 }

 private void saveProperties(String fileName)
 {
  OutputStream output = null;
  try
  {
   output = new FileOutputStream(fileName);
   // Passing a null comment means store writes only its date header line before the entries.
   props.store(output, null);
  } catch (IOException oops)
  {
   logger.info("["
               + pdfFile.getName()
               + "] Error writing properties file '"
               + fileName
               + "'. ");
   oops.printStackTrace(System.err);
  } finally
  {
   if (output != null)
   {
    try
    {
     output.close();
    } catch (IOException oops)
    {
     oops.printStackTrace(System.err);
    }
   }
  }
 }

 // Setup the database and table.
 private void sqlInit(String dbName)
 {
  // If sqlOpen returns null, prepareStatement throws a NullPointerException, which the catch below
  // logs. sqlClose ignores null.
  Connection c = this.sqlOpen(dbName);
  PreparedStatement ps = null;
  try
  {
   // The player and world columns hold hexEncode of the UUID strings. locx and locz are long and
   // locy is int, matching the setLong and setInt calls in the event handlers.
   ps = c.prepareStatement("create table if not exists container"
                           + " (player varchar(255), "
                           + "world varchar(255), locx long, locy int, locz long);  ");
   // Reuses the update helper, which logs its own errors, so a failed create is not seen by the
   // catch below.
   this.sqlUpdate(c, ps);
  } catch (Exception oops)
  {
   logger.info("["
               + pdfFile.getName()
               + "] Exception: '"
               + oops.getMessage()
               + "'. ");
   oops.printStackTrace(System.err);
  } finally
  {
   this.sqlClose(c);
  }
 }

 // Open the database.
 // - returns null if the connection could not be opened.
 private Connection sqlOpen(String dbName)
 {
  Connection c = null;
  try
  {
   // Loading the driver class makes the jdbc:sqlite URL resolvable through DriverManager. If
   // either step fails, c stays null.
   Class.forName("org.sqlite.JDBC");
   c = DriverManager.getConnection("jdbc:sqlite:" + dbName);
  } catch (ClassNotFoundException oops)
  {
   logger.info("["
               + pdfFile.getName()
               + "] You need the SQLite JBDC library.  DuckDuckGo it. ");
   oops.printStackTrace(System.err);
  } catch (SQLException oops)
  {
   logger.info("["
               + pdfFile.getName()
               + "] SQL Exception: '"
               + oops.getErrorCode()
               + "'. ");
   oops.printStackTrace();
  } catch (Exception oops)
  {
   logger.info("["
               + pdfFile.getName()
               + "] Exception: '"
               + oops.getMessage()
               + "'. ");
   oops.printStackTrace(System.err);
  }
  // Null on any failure. Callers go straight on to prepareStatement, so a failed open surfaces in
  // their generic Exception catch.
  return (c);
 }

 // Get data from the table.
 private ResultSet sqlQuery(Connection c, PreparedStatement ps)
 {
  // Returns null when the query throws. Callers then call rs.next() on it, and the resulting
  // NullPointerException lands in their Exception catch.
  ResultSet rs = null;
  try
  {
   rs = ps.executeQuery();
  } catch (SQLException oops)
  {
   logger.info("["
               + pdfFile.getName()
               + "] SQL Exception: '"
               + oops.getErrorCode()
               + "'. ");
   oops.printStackTrace();
  } catch (Exception oops)
  {
   logger.info("["
               + pdfFile.getName()
               + "] Exception: '"
               + oops.getMessage()
               + "'. ");
   oops.printStackTrace(System.err);
  }
  return rs;
 }

 // Update data in the table.
 private void sqlUpdate(Connection c, PreparedStatement ps)
 {
  try
  {
   // Errors are only logged here. The caller gets no signal that the insert or delete did not
   // happen.
   ps.executeUpdate();
  } catch (SQLException oops)
  {
   logger.info("["
               + pdfFile.getName()
               + "] SQL Exception: '"
               + oops.getErrorCode()
               + "'. ");
   oops.printStackTrace();
  } catch (Exception oops)
  {
   logger.info("["
               + pdfFile.getName()
               + "] Exception: '"
               + oops.getMessage()
               + "'. ");
   oops.printStackTrace(System.err);
  }
 }

 // Close the database.
 private void sqlClose(Connection c)
 {
  // Accepting null lets each finally block call this even after sqlOpen failed.
  if (c != null)
  {
   try
   {
    c.close();
   } catch (SQLException oops)
   {
    logger.info("["
                + pdfFile.getName()
                + "] SQL Exception: '"
                + oops.getErrorCode()
                + "'. ");
    oops.printStackTrace();
   } catch (Exception oops)
   {
    logger.info("["
                + pdfFile.getName()
                + "] Exception: '"
                + oops.getMessage()
                + "'. ");
    oops.printStackTrace(System.err);
   }
  }
 }

 // Replace 'fromString' with 'toString' in 'inString' and return a 'new' string.
 // from=inString("abab"), fromString="aba", toString="xy", out="xyb").
 private String stringFindReplace(String inString, String fromString, String toString)
 {
  StringBuilder outString = new StringBuilder("");
  int toIndex = 0; // substring(index, toIndex)
  // Example: with ("TRAPPED_CHEST", "_", " "), index 7 yields the snip "_", which matches. That
  // appends " " and skips past the match, giving "TRAPPED CHEST". Matching ignores case.
  for (int stringIndex = 0; stringIndex < inString.length(); stringIndex++)
  {
   toIndex = stringIndex + fromString.length();
   // Near the end the window is clipped, so the snip is shorter than fromString and cannot equal
   // it. The trailing characters are copied one by one.
   if (toIndex > inString.length()) toIndex = inString.length();
   String snip = inString.substring(stringIndex, toIndex);
   if (snip.equalsIgnoreCase(fromString))
   {
    outString.append(toString);
    // Moves past the whole match. Subtracting one offsets the loop's own increment.
    stringIndex = stringIndex + fromString.length();
    stringIndex = stringIndex - 1;
   } else
   {
    outString.append(inString.charAt(stringIndex));
   }
  }
  return (outString.toString());
 }

 // Encode a string to hex.
 // - returns a '#' followed by the hex code of each character.
 private static String hexEncode(String textValue)
 {
  // Example: "a-" becomes "#612d". Every character of a UUID string is a hex digit or '-', all
  // between 0x10 and 0xff, so each becomes exactly two hex digits. hexDecode depends on that
  // two-digit width.
  char[] chars = textValue.toCharArray();
  String hex = (new String("#")); // Encodings start with '#'.
  for (int ix = 0; ix < chars.length; ix++)
   try
   {
    hex = hex
           + Integer.toHexString(chars[ix]);
   } catch (Exception oops)
   {
    return (new String("#00"));
   }
  return (hex);
 }

 // Decode a hex string to a byte string.
 // - returns a space " " if the hex string cannot be decoded.
 // - an un-encoded string comes back empty.
 private static String hexDecode(String hexValue)
 {
  String textValue = "";
  if (hexValue.startsWith("#"))
  {
   // Reads two hex digits at a time after the '#', so "#612d" gives 'a' then '-'. An odd digit
   // count makes the last substring run past the end, which throws and returns " ".
   for (int ix = 1; ix < hexValue.length(); ix = ix + 2)
   {
    try
    {
     textValue = textValue
                 + (char) Integer.parseInt(hexValue.substring(ix, ix + 2), 16);
    } catch (Exception oops)
    {
     return (new String(" "));
    }
   }
  }
  // Input without a leading '#' comes back as "". UUID.fromString rejects both "" and " ", which
  // sends the calling handler into its catch.
  return (textValue);
 }

 // Returns false if the string cannot be turned into a double-precision number.
 public boolean isNumeric(String string)
 {
  try
  {
   // Accepts forms such as "3.5", "-2" or "1e3". A null argument throws a NullPointerException,
   // which this catch does not cover.
   Double.parseDouble(string);
  } catch (NumberFormatException oops)
  {
   return false;
  }
  return true;
 }

 // Get a player's UUID from their player name.  Not every player is online (or offline).
 // - "name" is case insensitive.
 private UUID getUuidFromPlayerName(String name)
 {
  UUID uuid = null;

  // Check online players.
  if (this.getServer().getPlayerExact(name) != null && this.getServer().getPlayerExact(name).getUniqueId() != null) uuid = this.getServer().getPlayerExact(name).getUniqueId();

  // Check offline players database.
  if (uuid == null)
  {
   // The offline list is scanned only if the online lookup found nobody. It compares names
   // ignoring case, skips entries with no recorded name and stops at the first match. The result
   // stays null when nobody matches, which callers report as an unknown player.
   OfflinePlayer[] offlinePlayers = this.getServer().getOfflinePlayers();
   for (int playerIndex = 0; playerIndex < offlinePlayers.length && uuid == null; playerIndex++)
   {
    if (offlinePlayers[playerIndex].getName() != null && offlinePlayers[playerIndex].getName().equalsIgnoreCase(name)) uuid = offlinePlayers[playerIndex].getUniqueId();
   }
  }
  return uuid;
 }

 // Get a player's name from their UUID.  Not every player is online (or offline).
 private String getNameFromPlayerUuid(UUID uuid)
 {
  // Stays null if neither lookup finds the UUID. Callers concatenate the result into messages,
  // where a null shows as "null".
  String name = null;

  // Check online players.
  if (this.getServer().getPlayer(uuid) != null && this.getServer().getPlayer(uuid).getName() != null && this.getServer().getPlayer(uuid).getName().length() > 0) name = this.getServer().getPlayer(uuid).getName();

  // Check offline players database.
  OfflinePlayer[] offlinePlayers = this.getServer().getOfflinePlayers();
  int playerIndex = 0;
  if (name == null)
  {
   // The loop stops at the first entry whose UUID matches, taking that offline player's recorded
   // name.
   for (playerIndex = 0; playerIndex < offlinePlayers.length && name == null; playerIndex++)
   {
    if (offlinePlayers[playerIndex].getUniqueId().equals(uuid)) name = offlinePlayers[playerIndex].getName();
   }
  } else if (name.length() == 0) for (playerIndex = 0; playerIndex < offlinePlayers.length && name == null; playerIndex++)
  {
   if (offlinePlayers[playerIndex].getUniqueId().equals(uuid)) name = offlinePlayers[playerIndex].getName();
  }
  return name;

 }

 @SuppressWarnings("deprecation")
 private boolean container(Material thing)
 {
  // Only types listed here get an ownership row in blockPlaceEventHandler and get checked by the
  // protect and interact handlers. Any other type is ignored by those paths.
  if (thing.equals(Material.ARMOR_STAND))
   return true;
  else if (thing.equals(Material.ANVIL))
   return true;
  else if (thing.equals(Material.BREWING_STAND))
   return true;
  else if (thing.equals(Material.CHEST))
   return true;
  else if (thing.equals(Material.CAULDRON))
   return true;
  else if (thing.equals(Material.DISPENSER))
   return true;
  else if (thing.equals(Material.DROPPER))
   return true;
  else if (thing.equals(Material.FLOWER_POT))
   return true;
  else if (thing.equals(Material.FURNACE))
   return true;
  else if (thing.equals(Material.HOPPER))
   return true;
  else if (thing.equals(Material.ITEM_FRAME))
   return true;
  else if (thing.equals(Material.JUKEBOX))
   return true;
  else if (thing.equals(Material.TRAPPED_CHEST))
   return true;
  else if (thing.equals(Material.BLACK_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.BLUE_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.BROWN_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.CYAN_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.GRAY_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.GREEN_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.LIGHT_BLUE_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.LIGHT_GRAY_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.LIME_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.MAGENTA_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.ORANGE_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.PINK_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.PURPLE_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.RED_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.SHULKER_BOX))
   return true;
  else if (thing.equals(Material.WHITE_SHULKER_BOX))
   return true;
  else if (thing.equals(Material.YELLOW_SHULKER_BOX))
   return true;
  else
   return false;
 }

 // True if the player is wielding an OP stick.
 private boolean opStick(Player player)
 {
  boolean stick = false;
  // A debug stick in either hand counts. The handlers honour it only when the player is also an
  // op.
  if (player.getInventory().getItemInMainHand().getType().equals(Material.DEBUG_STICK))
  {
   stick = true;
  } else if (player.getInventory().getItemInOffHand().getType().equals(Material.DEBUG_STICK))
  {
   stick = true;
  }
  return stick;
 }

 // Handle the /container player commands.
 public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
 {
  // Any other label returns false. For "container" the method ends in true on most paths, and a
  // sender that is not a player gets no reply.
  if (label.equalsIgnoreCase("container"))
  {
   if (sender instanceof Player)
   {
    Player player = (Player) sender;
    Connection c = null;
    if (args.length > 0)
    {
     if (args[0].equalsIgnoreCase("help"))
     {
      player.sendMessage("<CONTAINER> "
                         + "Container allows you to give permission to other players to open your containers such as "
                         + "chests, hoppers, dispensers, etc.  "
                         + "Issue /CONTAINER ALLOW [PLAYER] to allow another player to open your containers.  "
                         + "The permission lasts only until you leave the game.  "
                         + "Issue /CONTAINER SHOW to reveal your containers to you. ");
     } else if (args[0].equalsIgnoreCase("allow"))
     {
      if (args.length > 1)
      {
       // Both the online and the offline player lists are searched, so a player who is not
       // currently online can still be allowed.
       UUID uuid = this.getUuidFromPlayerName(args[1]); // Returns null if player not found.
       if (uuid == null)
       {
        player.sendMessage("<CONTAINER> Player '"
                           + args[1]
                           + "' does not exist. ");
       } else if (player.getUniqueId().equals(uuid))
       {
        player.sendMessage("<CONTAINER> You are already allowed to open your own containers. ");
       } else if (allowMap.size() > 0)
       {
        // An owner who is not yet in the map gets a fresh one-element list below. That is the same
        // result as the empty-map branch further down.
        if (allowMap.containsKey(player.getUniqueId()))
        {
         List<UUID> allowList = allowMap.get(player.getUniqueId());
         boolean allowFound = false;
         // This scan keeps each allowed UUID in the list only once. A repeat request just reports
         // that the player is already allowed.
         for (int allowIndex = 0; allowIndex < allowList.size() && allowFound == false; allowIndex++)
         {
          if (allowList.get(allowIndex).equals(uuid))
          {
           allowFound = true;
          }
         }
         if (allowFound)
         {
          player.sendMessage("<CONTAINER> You have already allowed player '"
                             + this.getNameFromPlayerUuid(uuid)
                             + "' to open your containers. ");
         } else
         {
          allowList.add(uuid);
          // The list was already changed in place. replace stores the same object back under the
          // owner's key.
          allowMap.replace(player.getUniqueId(), allowList);
          player.sendMessage("<CONTAINER> You have allowed player '"
                             + this.getNameFromPlayerUuid(uuid)
                             + "' to open your containers.  "
                             + "This permission will continue until you leave the game.  "
                             + "Issue /CONTAINER LIST to see all players you have allowed to open your containers. ");
         }
        } else
        {
         List<UUID> allowList = new ArrayList<UUID>();
         allowList.add(uuid);
         allowMap.put(player.getUniqueId(), allowList);
         player.sendMessage("<CONTAINER> You have allowed player '"
                            + this.getNameFromPlayerUuid(uuid)
                            + "' to open your containers.  "
                            + "This permission will continue until you leave the game.  "
                            + "Issue /CONTAINER LIST to see all players you have allowed to open your containers. ");
        }
       } else
       {
        List<UUID> allowList = new ArrayList<UUID>();
        allowList.add(uuid);
        allowMap.put(player.getUniqueId(), allowList);
        player.sendMessage("<CONTAINER> You have allowed player '"
                           + this.getNameFromPlayerUuid(uuid)
                           + "' to open your containers.  "
                           + "This permission will continue until you leave the game.  "
                           + "Issue /CONTAINER LIST to see all players you have allowed to open your containers. ");
       }
      } else player.sendMessage("<CONTAINER> Please name the player you wish to allow, for example /CONTAINER ALLOW [PLAYER] . ");
     } else if (args[0].equalsIgnoreCase("list"))
     {
      // Example output for two allowed players A and B: "...containers: \n A,\n B." The first name
      // is preceded only by a newline, and later names by a comma and newline.
      if (allowMap.size() > 0)
      {
       if (allowMap.containsKey(player.getUniqueId()))
       {
        List<UUID> allowList = allowMap.get(player.getUniqueId());
        // Revoke removes emptied lists from the map, so an owner found here normally has at least
        // one entry.
        if (allowList.size() > 0)
        {
         String output = "You have allowed the following players to open your containers: ";
         for (int allowIndex = 0; allowIndex < allowList.size(); allowIndex++)
         {
          if (allowIndex > 0)
           output = output
                    + ",\n "
                    + this.getNameFromPlayerUuid(allowList.get(allowIndex));
          else
           output = output
                    + "\n "
                    + this.getNameFromPlayerUuid(allowList.get(allowIndex));
         }
         player.sendMessage("<CONTAINER> "
                            + output
                            + ".  \n Issue /CONTAINER REVOKE [PLAYER] to revoke a player from opening your containers. ");
         return true;
        }
       } else player.sendMessage("<CONTAINER> You have not allowed any other players to open your containers. ");
      } else player.sendMessage("<CONTAINER> You have not allowed any other players to open your containers. ");
     } else if (args[0].equalsIgnoreCase("show"))
     {
      UUID uuid = player.getUniqueId();
      // Reads the caller's own rows. The same loop appears in the op show branch, but for a named
      // player.
      c = this.sqlOpen(dbName);
      try
      {
       List<Location> particleList = new ArrayList<Location>();
       Location l = null;
       PreparedStatement ps = null;
       ps = c.prepareStatement("select * from container where player=?; ");
       // Keyed by the hex-encoded owner UUID, which is the same form blockPlaceEventHandler
       // inserts.
       ps.setString(1, MyPlugin.hexEncode(uuid.toString()));
       ResultSet rs = this.sqlQuery(c, ps);
       while (rs.next())
       {
        // Starting from the player's location carries over pitch and yaw. World and coordinates
        // are then overwritten with the block's values.
        l = player.getLocation();
        l.setWorld(this.getServer().getWorld(UUID.fromString(MyPlugin.hexDecode(rs.getString("world")))));
        // The offsets move the particle to the block's centre and float it above the block. For
        // example, block (10, 64, -3) becomes (10.5, 65.5, -2.5).
        l.setX(rs.getFloat("locx") + 0.5);
        l.setY(rs.getInt("locy") + 1.5);
        l.setZ(rs.getFloat("locz") + 0.5);
        particleList.add(l);
       }
       Location[] particleLocation = new Location[particleList.size()];
       particleList.toArray(particleLocation);
       // 60 frames spaced 10 ticks apart, about 30 seconds at 20 ticks per second.
       particleClock(player, particleLocation, 60);
       return true;
      } catch (SQLException oops)
      {
       // After a SQL error the method falls through to the final return true. Other exceptions
       // return true directly.
       logger.severe("["
                     + pdfFile.getName()
                     + "] SQL Exception: '"
                     + oops.getErrorCode()
                     + "'. ");
       oops.printStackTrace();
      } catch (Exception oops)
      {
       logger.severe("["
                     + pdfFile.getName()
                     + "] Exception: '"
                     + oops.getMessage()
                     + "'. ");
       oops.printStackTrace(System.err);
       return true;
      } finally
      {
       this.sqlClose(c);
      }
     } else if (args[0].equalsIgnoreCase("revoke"))
     {
      if (args.length > 1)
      {
       UUID uuid = this.getUuidFromPlayerName(args[1]); // Returns null if player not found.
       if (uuid == null)
       {
        player.sendMessage("<CONTAINER> Player '"
                           + args[1]
                           + "' does not exist. ");
       } else if (player.getUniqueId().equals(uuid))
       {
        player.sendMessage("<CONTAINER> You may not revoke your access to your own containers. ");
       } else if (allowMap.size() > 0)
       {
        if (allowMap.containsKey(player.getUniqueId()))
        {
         List<UUID> allowList = allowMap.get(player.getUniqueId());
         if (allowList.size() > 0)
         {
          int allowIndex = 0;
          boolean allowFound = false;
          // Scans the whole list and removes every entry matching the named player. allow never
          // adds a duplicate, so normally a single entry matches.
          while (allowIndex < allowList.size())
          {
           if (allowList.get(allowIndex).equals(uuid))
           { // Remove that player.
            allowFound = true;
            allowList.remove(allowIndex);
           }
           allowIndex++;
          }
          if (allowFound)
          {
           // Dropping an emptied list keeps the invariant that every owner in the map has at least
           // one allowed player.
           if (allowList.size() > 0)
            allowMap.replace(player.getUniqueId(), allowList);
           else
            allowMap.remove(player.getUniqueId());
           player.sendMessage("<CONTAINER> Player '"
                              + this.getNameFromPlayerUuid(uuid)
                              + "' may no longer open your containers. ");
           return true;
          } else
          {
           player.sendMessage("<CONTAINER> You have not allowed player '"
                              + this.getNameFromPlayerUuid(uuid)
                              + "' to open your containers recently. ");
           return true;
          }
         }
        } else player.sendMessage("<CONTAINER> You have not allowed player '" + this.getNameFromPlayerUuid(uuid) + "' to open your containers recently. ");
       } else player.sendMessage("<CONTAINER> You have not allowed player '" + this.getNameFromPlayerUuid(uuid) + "' to open your containers recently. ");
      } else player.sendMessage("<CONTAINER> Please name the player you wish to allow, for example /CONTAINER ALLOW [PLAYER] . ");
     } else if (args[0].equalsIgnoreCase("op"))
     { // OP stuff.
      // Players who are not ops get no reply to any op subcommand.
      if (player.isOp())
      {
       if (args.length > 1)
       {
        if (args[1].equalsIgnoreCase("help"))
        {
         player.sendMessage("<CONTAINER> "
                            + "Issue /CONTAINER OP SHOW [PLAYER] to see what containers that player owns. ");
        } else if (args[1].equalsIgnoreCase("show"))
        {
         if (args.length > 2)
         {
          UUID uuid = this.getUuidFromPlayerName(args[2]); // Returns null if player not found.
          if (uuid == null)
          {
           player.sendMessage("<CONTAINER> Player '"
                              + args[2]
                              + "' not found. ");
          } else
          {
           c = this.sqlOpen(dbName);
           try
           {
            List<Location> particleList = new ArrayList<Location>();
            Location l = null;
            PreparedStatement ps = null;
            ps = c.prepareStatement("select * from container where player=?; ");
            // Looks up the named player's containers by hex-encoded UUID. The particles are shown
            // only to the op who issued the command.
            ps.setString(1, MyPlugin.hexEncode(uuid.toString()));
            ResultSet rs = this.sqlQuery(c, ps);
            while (rs.next())
            {
             l = player.getLocation();
             l.setWorld(this.getServer().getWorld(UUID.fromString(MyPlugin.hexDecode(rs.getString("world")))));
             l.setX(rs.getFloat("locx") + 0.5);
             l.setY(rs.getInt("locy") + 1.5);
             l.setZ(rs.getFloat("locz") + 0.5);
             particleList.add(l);
            }
            Location[] particleLocation = new Location[particleList.size()];
            particleList.toArray(particleLocation);
            particleClock(player, particleLocation, 60);
            return true;
           } catch (SQLException oops)
           {
            logger.severe("["
                          + pdfFile.getName()
                          + "] SQL Exception: '"
                          + oops.getErrorCode()
                          + "'. ");
            oops.printStackTrace();
           } catch (Exception oops)
           {
            logger.severe("["
                          + pdfFile.getName()
                          + "] Exception: '"
                          + oops.getMessage()
                          + "'. ");
            oops.printStackTrace(System.err);
            return true;
           } finally
           {
            this.sqlClose(c);
           }
          }
         } else player.sendMessage("<CONTAINER> Issue " + "/CONTAINER OP SHOW [PLAYER] to see what containers that player owns. ");
        } else player.sendMessage("<CONTAINER> /CONTAINER OP commands let OPs administer container protections. ");
       } else player.sendMessage("<CONTAINER> /CONTAINER OP commands let OPs administer container protections. ");
      }
     } else
     {
      player.sendMessage("<CONTAINER> "
                         + "We do not know the meaning of '"
                         + args[0]
                         + "'. ");
     }
    } else player.sendMessage("<CONTAINER> "
                              + "Container allows you to give permission to other players to open your containers such as chests, "
                              + "hoppers, dispensers, etc.  "
                              + "Issue /CONTAINER HELP for more information. ");
   }
   return true;
  }
  return false;
 }

 // Animate particles.
 private void particleClock(Player player, Location[] particleLocation, int count)
 {
  // Each scheduled run draws one frame and then schedules the next with count - 1. Scheduling
  // stops at zero, so a count of 60 draws 60 frames. The tasks run on the main server thread.
  if (count > 0)
  {
   this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() { // Callback.
             public void run()
             {
              particleTick(player, particleLocation);
              particleClock(player, particleLocation, count - 1);
             }
            }, 10); // 10/20 of a second.
  }
 }

 // Draw a particle at each location.
 private void particleTick(Player player, Location[] particleLocation)
 {
  for (int particleIndex = 0; particleIndex < particleLocation.length; particleIndex++)
  {
   // Sent only to this player, as one particle with zero offset and zero speed at each location.
   player.spawnParticle(Particle.FIREWORKS_SPARK, particleLocation[particleIndex], 1, 0, 0, 0, 0);
  }
 }

 // #############################################################################################
 // Event handlers below-ish.
 // #############################################################################################

 // - Remove the player from the allow map.
 @EventHandler(priority = EventPriority.MONITOR)
 public void playerQuitEventHandler(PlayerQuitEvent event)
 {
  // Only the list this player granted as an owner is removed. Entries naming this player in other
  // owners' lists stay until those owners quit or revoke.
  if (allowMap.size() > 0 && allowMap.containsKey(event.getPlayer().getUniqueId())) allowMap.remove(event.getPlayer().getUniqueId());
 }

 // - If these blocks will be destroyed, then remove them from the 'container' database.
 @EventHandler(priority = EventPriority.MONITOR)
 public void blockBreakEventHandler(BlockBreakEvent event)
 {
  // MONITOR runs after the LOW protect handler, so a break that handler cancelled keeps its
  // ownership row. Rows are removed for any block type at the broken coordinates.
  if (!event.isCancelled())
  {
   Connection c = this.sqlOpen(dbName);
   try
   {
    PreparedStatement ps = null;
    ps = c.prepareStatement("select * from container where world=? and locx=? and locy=? and locz=? order by player; ");
    ps.setString(1, MyPlugin.hexEncode(event.getBlock().getLocation().getWorld().getUID().toString()));
    ps.setLong(2, event.getBlock().getX());
    ps.setInt(3, event.getBlock().getY());
    ps.setLong(4, event.getBlock().getZ());
    ResultSet rs = this.sqlQuery(c, ps);
    // The delete runs only when the select finds at least one row at this position.
    if (rs.next())
    {
     ps = c.prepareStatement("delete from container where world=? and locx=? and locy=? and locz=?; ");
     ps.setString(1, MyPlugin.hexEncode(event.getBlock().getLocation().getWorld().getUID().toString()));
     ps.setLong(2, event.getBlock().getX());
     ps.setInt(3, event.getBlock().getY());
     ps.setLong(4, event.getBlock().getZ());
     this.sqlUpdate(c, ps);
    }
   } catch (SQLException oops)
   {
    logger.severe("["
                  + pdfFile.getName()
                  + "] SQL Exception: '"
                  + oops.getErrorCode()
                  + "'. ");
    oops.printStackTrace();
   } catch (Exception oops)
   {
    logger.severe("["
                  + pdfFile.getName()
                  + "] Exception: '"
                  + oops.getMessage()
                  + "'. ");
    oops.printStackTrace(System.err);
   } finally
   {
    this.sqlClose(c);
   }
  }
 }

 // - Stop players from breaking containers that they do not own and are not allowed to open.
 @EventHandler(priority = EventPriority.LOW)
 public void blockBreakProtectEventHandler(BlockBreakEvent event)
 {
  Block broken = event.getBlock();
  // Blocks that are not containers return before any connection is opened.
  if (!this.container(broken.getType())) return;
  Player player = event.getPlayer();
  Connection c = this.sqlOpen(dbName);
  try
  {
   PreparedStatement ps = c.prepareStatement("select * from container where world=? and locx=? and locy=? and locz=? order by player; ");
   ps.setString(1, MyPlugin.hexEncode(broken.getLocation().getWorld().getUID().toString()));
   ps.setLong(2, broken.getX());
   ps.setInt(3, broken.getY());
   ps.setLong(4, broken.getZ());
   ResultSet rs = this.sqlQuery(c, ps);
   // The first row, ordered by player, is taken as the owner.
   if (rs.next())
   {
    UUID uuid = UUID.fromString(MyPlugin.hexDecode(rs.getString("player")));
    if (!uuid.equals(player.getUniqueId()))
    {
     boolean protect = true;
     // The break is allowed when the owner has listed this player, which is the same rule the
     // interact handler applies.
     if (allowMap.containsKey(uuid) && allowMap.get(uuid).contains(player.getUniqueId())) protect = false; // Allowed by the owner.
     // An op passes only while holding a debug stick. Everyone else who is neither owner nor
     // allowed is refused.
     if (protect && !(player.isOp() && this.opStick(player)))
     {
      String thing = this.stringFindReplace(broken.getType().name(), "_", " ").toLowerCase();
      player.sendMessage("<CONTAINER> "
                         + "This "
                         + thing
                         + " belongs to someone else and is protected. ");
      event.setCancelled(true);
     }
    }
   }
  } catch (SQLException oops)
  {
   logger.severe("["
                 + pdfFile.getName()
                 + "] SQL Exception: '"
                 + oops.getErrorCode()
                 + "'. ");
   oops.printStackTrace();
   // Any failure cancels the break, so the block survives when ownership cannot be read.
   event.setCancelled(true);
  } catch (Exception oops)
  {
   logger.severe("["
                 + pdfFile.getName()
                 + "] Exception: '"
                 + oops.getMessage()
                 + "'. ");
   oops.printStackTrace(System.err);
   event.setCancelled(true);
  } finally
  {
   this.sqlClose(c);
  }
 }

 // - If these blocks are placed, then set the 'container' DB as belonging to that player.
 @EventHandler(priority = EventPriority.MONITOR)
 public void blockPlaceEventHandler(BlockPlaceEvent event)
 {
  if (!event.isCancelled())
  {
   Block placed = event.getBlock(); // The block placed.  This is what we want.
   // Only listed container types get a row. The check uses the placed block's type.
   if (this.container(placed.getType()))
   {
    Connection c = this.sqlOpen(dbName);
    try
    {
     PreparedStatement ps = c.prepareStatement("select * from container where world=? and locx=? and locy=? and locz=? order by player; ");
     ps.setString(1, MyPlugin.hexEncode(event.getBlock().getLocation().getWorld().getUID().toString()));
     ps.setLong(2, event.getBlock().getX());
     ps.setInt(3, event.getBlock().getY());
     ps.setLong(4, event.getBlock().getZ());
     ResultSet rs = this.sqlQuery(c, ps);
     // Removing any existing row first leaves one row per coordinate after the insert, owned by
     // the latest placer.
     if (rs.next())
     {
      ps = c.prepareStatement("delete from container where world=? and locx=? and locy=? and locz=?; ");
      ps.setString(1, MyPlugin.hexEncode(event.getBlock().getLocation().getWorld().getUID().toString()));
      ps.setLong(2, event.getBlock().getX());
      ps.setInt(3, event.getBlock().getY());
      ps.setLong(4, event.getBlock().getZ());
      this.sqlUpdate(c, ps);
     }
     // The values follow the column order of the create statement: player, world, locx, locy,
     // locz.
     ps = c.prepareStatement("insert into container values(?, ?, ?, ?, ?); ");
     ps.setString(1, MyPlugin.hexEncode(event.getPlayer().getUniqueId().toString()));
     ps.setString(2, MyPlugin.hexEncode(event.getBlock().getLocation().getWorld().getUID().toString()));
     ps.setLong(3, event.getBlock().getX());
     ps.setInt(4, event.getBlock().getY());
     ps.setLong(5, event.getBlock().getZ());
     this.sqlUpdate(c, ps);
    } catch (SQLException oops)
    {
     logger.severe("["
                   + pdfFile.getName()
                   + "] SQL Exception: '"
                   + oops.getErrorCode()
                   + "'. ");
     oops.printStackTrace();
    } catch (Exception oops)
    {
     logger.severe("["
                   + pdfFile.getName()
                   + "] Exception: '"
                   + oops.getMessage()
                   + "'. ");
     oops.printStackTrace(System.err);
    } finally
    {
     this.sqlClose(c);
    }
   }
  }
 }

 // - Stop players from opening containers that they do not own and are not allowed to open.
 @EventHandler(priority = EventPriority.LOW)
 public void playerInteractEventHandler(PlayerInteractEvent event)
 {
  // A connection is opened for every interact event, including clicks on air or on non-containers,
  // and the finally block closes it.
  Connection c = this.sqlOpen(dbName);
  try
  {
   Player player = event.getPlayer();
   boolean protect = false;
   String thing = null;
   Location blockLocation = null;
   if (event.getClickedBlock() != null)
   {
    // The name is read before the container test. It is shown only in the refusal messages below.
    thing = event.getClickedBlock().getType().name();
    if (this.container(event.getClickedBlock().getType()))
    {
     blockLocation = event.getClickedBlock().getLocation();
     PreparedStatement ps = c.prepareStatement("select * from container where world=? and locx=? and locy=? and locz=? order by player; ");
     ps.setString(1, MyPlugin.hexEncode(blockLocation.getWorld().getUID().toString()));
     ps.setLong(2, blockLocation.getBlockX());
     ps.setInt(3, blockLocation.getBlockY());
     ps.setLong(4, blockLocation.getBlockZ());
     ResultSet rs = this.sqlQuery(c, ps);
     if (rs.next())
     {
      UUID uuid = UUID.fromString(MyPlugin.hexDecode(rs.getString("player")));
      if (!uuid.equals(player.getUniqueId()))
      {
       protect = true;
       if (allowMap.size() > 0 && allowMap.containsKey(uuid))
       {
        List<UUID> allowList = allowMap.get(uuid);
        if (allowList.size() > 0)
        {
         int allowIndex = 0;
         // The loop stops as soon as the acting player is found in the owner's list.
         while (allowIndex < allowList.size() && protect == true)
         {
          if (allowList.get(allowIndex).equals(player.getUniqueId()))
          {
           protect = false; // Allowed by the owner.
          }
          allowIndex++;
         }
        }
       }
      }
     }
    }
   }
   // protect is true only for a recorded container whose owner is someone else who has not allowed
   // this player.
   if (!protect) return;

   thing = this.stringFindReplace(thing, "_", " ").toLowerCase();

   // Non-ops are refused outright. Ops are refused unless they hold a debug stick, and otherwise
   // fall through with the event left alone.
   if (!player.isOp())
   {
    player.sendMessage("<CONTAINER> "
                       + "This "
                       + thing
                       + " belongs to someone else and is protected. ");
    event.setCancelled(true);
    return;
   } else if (!this.opStick(player))
   {
    player.sendMessage("<CONTAINER> "
                       + "{PlayerInteractEvent} This "
                       + thing
                       + " belongs to someone else and is protected.  "
                       + "You need to be wielding your OP stick to open it! ");
    event.setCancelled(true);
    return;
   }
  } catch (SQLException oops)
  {
   logger.severe("["
                 + pdfFile.getName()
                 + "] SQL Exception: '"
                 + oops.getErrorCode()
                 + "'. ");
   oops.printStackTrace();
   // Any error cancels the interaction, so the container stays shut when ownership cannot be read.
   event.setCancelled(true);
   return;
  } catch (Exception oops)
  {
   logger.severe("["
                 + pdfFile.getName()
                 + "] Exception: '"
                 + oops.getMessage()
                 + "'. ");
   oops.printStackTrace(System.err);
   event.setCancelled(true);
   return;
  } finally
  {
   this.sqlClose(c);
  }
 }
}
