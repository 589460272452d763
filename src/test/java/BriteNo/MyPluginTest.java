/*
 * Drives MyPlugin through the Server class from the stubs, one typed action a line, and checks
 * three things: what the server prints, the rows of the container table in Ravenholt.db, and the
 * Container.properties file. The out buffer and the server field are shared by the helpers. start
 * must run before act, rows or row, and clean deletes both files before each test so no rows or
 * settings carry over. The tests cover placing, breaking and opening owned containers, the
 * /container command's words, grants that end when a player quits, and particle drawing on
 * scheduler ticks.
 */
package BriteNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Each test starts the stand-in server, which loads the plug-in from plugin.yml, and then acts as
// players do. The plug-in's files land in the tests' working directory (target/run).
public class MyPluginTest
{
 /**
  * The tail of the plug-in's refusal, with its trailing space; tests append "\ncancelled\n", which
  * the server prints after the handler's message.
  */
 private static final String PROTECTED = "This chest belongs to someone else and is protected. ";
 /**
  * Collects everything the server prints, across restarts too, since each start wraps this same
  * buffer in an auto-flushing stream.
  */
 private final ByteArrayOutputStream out = new ByteArrayOutputStream();
 /**
  * Stays null when a test never starts a server, which stop checks for.
  */
 private Server server = null;

 // Another plug-in's handler that cancels every placement.
 public static class PlaceCanceller implements Listener
 {
  /**
   * LOW is the first EventPriority value, so PluginManager.callEvent runs this before any MONITOR
   * handler, and that handler then sees the event already cancelled.
   */
  @EventHandler(priority = EventPriority.LOW)
  public void cancel(BlockPlaceEvent event)
  {
   event.setCancelled(true);
  }
 }

 @BeforeEach
 public void clean() throws Exception
 {
  // deleteIfExists does not fail when a file is absent, as it is before the first test.
  Files.deleteIfExists(Paths.get("Ravenholt.db"));
  Files.deleteIfExists(Paths.get("Container.properties"));
 }

 @AfterEach
 public void stop() throws Exception
 {
  // Quitting every online player fires a PlayerQuitEvent for each before the next test builds a
  // new server.
  if (this.server != null) this.server.stop();
 }

 /**
  * With no names the server makes one world, "world"; load reads plugin.yml and enables the
  * plug-in.
  */
 private void start(String... worlds) throws Exception
 {
  this.server = new Server(new PrintStream(this.out, true), worlds);
  this.server.load();
 }

 // What the server prints for these actions.
 private String act(String... lines)
 {
  // Resetting first keeps only these actions' output; a bad action is printed as an "error:" line
  // rather than thrown, so it shows up in the result.
  this.out.reset();
  for (String line : lines)
   this.server.run(line);
  return this.out.toString();
 }

 // The rows of the container table, as "player world x y z", the two ids hex-encoded.
 private List<String> rows() throws Exception
 {
  List<String> rows = new ArrayList<String>();
  // Opens the file through the SQLite JDBC driver at the relative path, which is the tests'
  // working directory, and reads every row of the container table.
  try (Connection c = DriverManager.getConnection("jdbc:sqlite:Ravenholt.db"); ResultSet rs = c.createStatement().executeQuery("select * from container"))
  {
   while (rs.next())
    rows.add(rs.getString("player") + " " + rs.getString("world") + " " + rs.getLong("locx") + " " + rs.getInt("locy") + " " + rs.getLong("locz"));
  }
  return rows;
 }

 private String row(String player, String world, String xyz)
 {
  // getPlayerExact returns null for an offline player, so the player named must be online when
  // this runs.
  return hex(this.server.getPlayerExact(player).getUniqueId().toString()) + " " + hex(this.server.getWorld(world).getUID().toString()) + " " + xyz;
 }

 private static String hex(String text)
 {
  // Each character becomes its code in hex, without padding: "ab" gives "#6162". UUID strings hold
  // only digits, lower-case a to f and hyphens, so each character gives two hex digits.
  return "#" + text.chars().mapToObj(Integer::toHexString).collect(Collectors.joining());
 }

 private Material type(int x, int y, int z)
 {
  // The first world, "world" when start was given no names.
  return this.server.getWorlds().get(0).getBlockAt(x, y, z).getType();
 }

 @Test
 public void startLogsTheWorldsAndWritesSettingsAndDatabase() throws Exception
 {
  List<String> log = new ArrayList<String>();
  // Keeps the message of every record logged to the "Minecraft" logger.
  Handler handler = new Handler()
  {
   public void publish(LogRecord record)
   {
    log.add(record.getMessage());
   }

   public void flush()
   {
   }

   public void close()
   {
   }
  };
  // Attached before start so the messages logged during onEnable are caught.
  Logger.getLogger("Minecraft").addHandler(handler);
  try
  {
   // "world " keeps its trailing space; the log must name it and "nether" but not "end".
   this.start("nether", "world ", "end");
   String logged = String.join("\n", log);
   assertTrue(logged.contains("[Container] Protects players' chests"));
   assertTrue(logged.contains("Found world 'nether'") && logged.contains("Found world 'world '"));
   assertFalse(logged.contains("Found world 'end'") || logged.contains("Could not find"));
   assertTrue(Files.exists(Paths.get("Container.properties")));
   assertEquals(Collections.emptyList(), this.rows());
   // A second start loads the settings before it writes them back.
   Files.write(Paths.get("Container.properties"), "kept=yes\n".getBytes());
   // The old server must stop before a new one loads from the same files.
   this.server.stop();
   log.clear();
   // With none of the given names found, the plug-in logs that it could not find the world.
   this.start("nether", "end");
   assertTrue(String.join("\n", log).contains("Could not find the world!"));
   assertTrue(new String(Files.readAllBytes(Paths.get("Container.properties"))).contains("kept=yes"));
  } finally
  {
   // The logger is global, so the handler is removed even when an assertion fails.
   Logger.getLogger("Minecraft").removeHandler(handler);
  }
 }

 @Test
 public void placingAContainerRecordsItsOwner() throws Exception
 {
  this.start();
  // STONE adds no row; only the chest is recorded.
  this.act("join Alice", "join Bob", "place Alice CHEST 10 64 -3", "place Alice STONE 4 5 6");
  assertEquals(Arrays.asList(this.row("Alice", "world", "10 64 -3")), this.rows());
  // Placing over an owned spot changes the owner.
  this.act("place Bob HOPPER 10 64 -3");
  assertEquals(Arrays.asList(this.row("Bob", "world", "10 64 -3")), this.rows());
  // A placement that another handler cancelled records nothing.
  this.server.getPluginManager().registerEvents(new PlaceCanceller(), null);
  // Exactly "cancelled\n": the plug-in sent no message and wrote no row for the cancelled
  // placement.
  assertEquals("cancelled\n", this.act("place Alice CHEST 7 8 9"));
  assertEquals(1, this.rows().size());
 }

 @Test
 public void breakingAnotherOnesContainerIsCancelled() throws Exception
 {
  this.start();
  this.act("join Alice", "join Bob", "place Alice LIGHT_GRAY_SHULKER_BOX 1 2 3");
  // The message names the material as lower-case words separated by spaces.
  assertEquals("to Bob: <CONTAINER> This light gray shulker box belongs to someone else and is protected. \ncancelled\n", this.act("break Bob 1 2 3"));
  // The server sets a block to AIR only when the break was not cancelled.
  assertEquals(Material.LIGHT_GRAY_SHULKER_BOX, this.type(1, 2, 3));
  assertEquals(Arrays.asList(this.row("Alice", "world", "1 2 3")), this.rows());
  // The owner's own break removes the row.
  assertEquals("broken\n", this.act("break Alice 1 2 3"));
  assertEquals(Material.AIR, this.type(1, 2, 3));
  assertEquals(Collections.emptyList(), this.rows());
  // An allowed player's break frees the spot too.
  this.act("place Alice CHEST 1 2 3", "Alice /container allow Bob");
  assertEquals("broken\n", this.act("break Bob 1 2 3"));
  assertEquals(Collections.emptyList(), this.rows());
 }

 @Test
 public void opsPassOnlyWithADebugStickInEitherHand() throws Exception
 {
  this.start();
  // Bob holds the stick but is not an op; Olga is an op whose hands are empty (AIR).
  this.act("join Alice", "join Bob", "join Olga op", "place Alice CHEST 1 2 3", "hold Bob DEBUG_STICK");
  // A non-op holding the stick is still refused.
  assertTrue(this.act("open Bob 1 2 3").endsWith(PROTECTED + "\ncancelled\n"));
  assertTrue(this.act("break Olga 1 2 3").endsWith(PROTECTED + "\ncancelled\n"));
  // Only an op who opens without the stick gets the extra hint, which includes the event's name.
  assertEquals("to Olga: <CONTAINER> {PlayerInteractEvent} " + PROTECTED + " You need to be wielding your OP stick to open it! \ncancelled\n", this.act("open Olga 1 2 3"));
  // The stick in the off hand is enough to open.
  this.act("hold Olga DEBUG_STICK off");
  assertEquals("opened\n", this.act("open Olga 1 2 3"));
  // The stick is moved to the main hand, and the break is allowed.
  this.act("hold Olga AIR off", "hold Olga DEBUG_STICK");
  assertEquals("broken\n", this.act("break Olga 1 2 3"));
 }

 @Test
 public void openingAnotherOnesContainerIsCancelled() throws Exception
 {
  this.start();
  this.act("join Alice", "join Bob", "place Alice CHEST 1 2 3", "place Alice STONE 4 5 6");
  assertEquals("to Bob: <CONTAINER> " + PROTECTED + "\ncancelled\n", this.act("open Bob 1 2 3"));
  assertEquals("opened\n", this.act("open Alice 1 2 3"));
  assertEquals("opened\n", this.act("open Bob 4 5 6"));
  // Setting the type directly fires no place event, so no row exists.
  this.server.getWorlds().get(0).getBlockAt(7, 8, 9).setType(Material.CHEST); // No one owns it.
  assertEquals("opened\n", this.act("open Bob 7 8 9"));
  this.act("Alice /container allow Bob");
  assertEquals("opened\n", this.act("open Bob 1 2 3"));
 }

 @Test
 public void containerHelpAndUnknownWords() throws Exception
 {
  this.start();
  this.act("join Alice");
  assertTrue(this.act("Alice /container").contains("Issue /CONTAINER HELP for more information."));
  assertTrue(this.act("Alice /container HELP").contains("Issue /CONTAINER ALLOW [PLAYER] to allow"));
  assertEquals("to Alice: <CONTAINER> We do not know the meaning of 'frob'. \n", this.act("Alice /container frob"));
  // The console gets nothing: a false return would have printed the usage as "to console:".
  assertEquals("", this.act("/container", "/container help", "/container allow Alice"));
 }

 @Test
 public void allowListAndRevoke() throws Exception
 {
  this.start();
  // Carol is known to getOfflinePlayers but is not online.
  this.act("join Alice", "join Bob", "join Carol", "quit Carol");
  assertTrue(this.act("Alice /container allow Bob").contains("You have allowed player 'Bob' to open your containers."));
  // The lower-case name resolves to the stored spelling "Carol".
  assertTrue(this.act("Alice /container allow carol").contains("You have allowed player 'Carol'")); // Known, offline.
  assertEquals("to Alice: <CONTAINER> You have allowed the following players to open your containers: \n Bob,\n Carol.  \n Issue /CONTAINER REVOKE [PLAYER] to revoke a player from opening your containers. \n", this.act("Alice /container list"));
  assertEquals("to Alice: <CONTAINER> Player 'Bob' may no longer open your containers. \n", this.act("Alice /container revoke Bob"));
  this.act("place Alice CHEST 1 2 3");
  assertTrue(this.act("open Bob 1 2 3").endsWith("cancelled\n"));
 }

 @Test
 public void allowAndRevokeAnswerEveryOtherCase() throws Exception
 {
  this.start();
  this.act("join Alice", "join Bob");
  assertTrue(this.act("Alice /container list").contains("You have not allowed any other players"));
  assertTrue(this.act("Alice /container revoke Bob").contains("You have not allowed player 'Bob' to open your containers recently."));
  assertTrue(this.act("Alice /container allow").contains("Please name the player you wish to allow"));
  assertTrue(this.act("Alice /container allow Nobody").contains("Player 'Nobody' does not exist."));
  // A prefix does not match Bob.
  assertTrue(this.act("Alice /container allow Bo").contains("Player 'Bo' does not exist.")); // Not Bob.
  assertTrue(this.act("Alice /container allow alice").contains("You are already allowed to open your own containers."));
  this.act("Alice /container allow Bob");
  assertTrue(this.act("Alice /container allow Bob").contains("You have already allowed player 'Bob'"));
  assertTrue(this.act("Alice /container revoke Alice").contains("You may not revoke your access to your own containers."));
  // Alice's grant to Bob does not show in Bob's own list.
  assertTrue(this.act("Bob /container list").contains("You have not allowed any other players"));
 }

 @Test
 public void showDrawsEachOwnedContainerInItsWorld() throws Exception
 {
  this.start("world", "nether");
  this.act("join Alice", "join Bob", "place Alice CHEST 10 64 -3", "place Alice HOPPER 1 2 3 nether", "place Bob CHEST 5 5 5");
  // Nothing is drawn during the first nine ticks after show.
  assertEquals("", this.act("Alice /container show", "tick 9"));
  // Each spark sits at the block's x+0.5, y+1.5, z+0.5: 10 64 -3 gives 10.5 65.5 -2.5. Bob's chest
  // is skipped.
  assertEquals("to Alice: 1 FIREWORKS_SPARK at 10.5 65.5 -2.5 in world\nto Alice: 1 FIREWORKS_SPARK at 1.5 3.5 3.5 in nether\n", this.act("tick 1"));
  // Two lines every ten ticks: 590 ticks give 59 more draws, 60 in all.
  assertEquals(59 * 2, this.act("tick 590").split("\n").length);
  // No draw follows within the next 100 ticks.
  assertEquals("", this.act("tick 100"));
 }

 @Test
 public void opShowDrawsAnotherPlayersContainers() throws Exception
 {
  this.start();
  this.act("join Alice", "join Bob", "join Olga op", "place Alice CHEST 10 64 -3");
  // A non-op gets no drawing and no reply, even after 600 ticks.
  assertEquals("", this.act("Bob /container op show Alice", "Bob /container op", "tick 600"));
  assertEquals("to Olga: 1 FIREWORKS_SPARK at 10.5 65.5 -2.5 in world\n", this.act("Olga /container op show alice", "tick 10"));
  assertTrue(this.act("Olga /container op show Nobody").contains("Player 'Nobody' not found."));
  assertTrue(this.act("Olga /container op show").contains("Issue /CONTAINER OP SHOW [PLAYER]"));
  assertTrue(this.act("Olga /container op frob").contains("/CONTAINER OP commands let OPs administer"));
 }

 @Test
 public void quittingDropsOnlyTheQuittersGrants() throws Exception
 {
  this.start();
  this.act("join Alice", "join Bob", "join Carol", "place Alice CHEST 1 2 3", "place Bob CHEST 4 5 6");
  // Alice quits and rejoins; her grant to Carol ends, Bob's stays.
  this.act("Alice /container allow Carol", "Bob /container allow Carol", "quit Alice", "join Alice");
  assertTrue(this.act("open Carol 1 2 3").endsWith("cancelled\n"));
  assertEquals("opened\n", this.act("open Carol 4 5 6"));
  // Quitting removes no rows.
  assertEquals(Arrays.asList(this.row("Alice", "world", "1 2 3"), this.row("Bob", "world", "4 5 6")), this.rows());
 }

 @Test
 public void isNumericTellsWhetherTheTextIsANumber()
 {
  // Called on an instance that was never enabled, so no server is needed.
  assertTrue(new MyPlugin().isNumeric("-1.5e3"));
  assertFalse(new MyPlugin().isNumeric("12a"));
 }
}
