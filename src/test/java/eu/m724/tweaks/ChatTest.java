/*
 * Drives a server through TestServer with console lines such as "join alice" or "alice /c den",
 * then compares the plain text each player received since the last read, which received also
 * clears. Each test gets its own data folder, so rooms and config start fresh unless a test writes
 * them before starting. The tests cover where join, quit, death and chat lines go, the /c and /cm
 * replies, room name checks, owner-only changes that survive a restart, and deleting a room.
 */
package eu.m724.tweaks;

import java.nio.file.Files;
import java.nio.file.Path;

import net.md_5.bungee.chat.ComponentSerializer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static eu.m724.tweaks.TestServer.received;
import static eu.m724.tweaks.TestServer.start;
import static org.junit.jupiter.api.Assertions.*;

class ChatTest {
    /**
     * A fresh folder per test; it is the server's working folder, with the plugin's files under
     * plugins/Tweaks.
     */
    @TempDir
    Path folder;

    @Test
    void joinQuitAndDeathLinesGoToTheRoom() throws Exception {
        var server = start(folder);
        server.input("join alice");
        // A new player lands in the global room and sees its name, then the join line marked g.
        assertEquals("Chat room: global\ng alice joined the game", received(server, "alice"));
        server.input("alice /cm create den");
        server.input("alice /c den");
        server.input("join bob");
        // These reads only drain the earlier room-change notices, so later assertions see new
        // lines alone.
        received(server, "alice");
        received(server, "bob");

        server.input("join carol");
        // Alice is in den, so a join in global does not reach her at all.
        assertEquals("", received(server, "alice"));
        assertEquals("g carol joined the game", received(server, "bob"));

        // the victim's room and the killer's room
        server.input("die bob alice");
        // Bob dies in global and alice is in den, so each gets the line once: alice marked d, bob
        // marked g.
        assertEquals("d bob was slain by alice", received(server, "alice"));
        assertEquals("g bob was slain by alice", received(server, "bob"));

        server.input("quit carol");
        // Quitting, like joining, reaches only the quitter's room.
        assertEquals("", received(server, "alice"));
        assertEquals("g carol left the game", received(server, "bob"));
    }

    @Test
    void withoutLocalEventsTheServerLinesStay() throws Exception {
        // Writing the config before start replaces the default, where localEvents is true as
        // StartTest checks.
        Files.createDirectories(folder.resolve("plugins/Tweaks"));
        Files.writeString(folder.resolve("plugins/Tweaks/config.yml"), "chat:\n  defaultName: global\n  localEvents: false\n");
        var server = start(folder, "join alice", "alice /cm create den", "alice /c den");
        server.input("join bob");
        // With local events off, the server's own line reaches alice in den with no room mark.
        assertEquals("bob joined the game", received(server, "alice"));

        // A death with no killer gives the generic death line.
        server.input("die bob");
        assertEquals("bob died", received(server, "alice"));
        server.input("quit bob");
        assertEquals("bob left the game", received(server, "alice"));
    }

    @Test
    void chatReachesOnlyTheRoom() throws Exception {
        var server = start(folder, "join alice", "join bob", "alice /cm create den", "alice /c den", "alice /cm setcolor #ff8800");

        server.input("alice hello");
        // The serialized chat line must carry the room color on the message text itself.
        assertTrue(ComponentSerializer.toString(server.getPlayer("alice").received.getLast()).contains("\"color\":\"#ff8800\",\"text\":\"hello\""));
        assertEquals("d alice: hello", received(server, "alice"));
        assertEquals("", received(server, "bob"));
    }

    @Test
    void chatCommandShowsAndMovesRooms() throws Exception {
        var server = start(folder, "join alice", "join bob", "alice /cm create den");

        server.input("alice /c");
        // The replaceAll drops the names and the ", " separators, so only the fixed text and the
        // count of 2 are compared, whatever order the online list has.
        assertEquals("Room: global\nColor: white\nOnline (2): ", received(server, "alice").replaceAll("alice|bob|, ", ""));
        server.input("alice /c den");
        // Moving announces the join to the new room and the leave to the old one; the count
        // includes the mover.
        assertEquals("d alice has joined the chat room\nJoined den (1 players)", received(server, "alice"));
        assertEquals("d alice has left the chat room", received(server, "bob"));

        server.input("alice /cm setpassword secret");
        // Each of these is a failure case, matched in order by the text below: already in den,
        // already in global, unknown room, missing password, wrong password.
        server.input("alice /c den");
        server.input("bob /c global");
        server.input("bob /c nowhere");
        server.input("bob /c den");
        server.input("bob /c den wrong");
        assertEquals("Password changed\nYou're already in this chat room", received(server, "alice"));
        assertEquals("""
                You're already in this chat room
                No chat room called nowhere
                This chat room is password protected, pass the password after its name
                Wrong password""", received(server, "bob"));

        // Only the last line is checked, after any room notices.
        server.input("bob /c den secret");
        assertTrue(received(server, "bob").endsWith("Joined den (2 players)"));
    }

    @Test
    void createChecksTheName() throws Exception {
        var server = start(folder, "join alice");

        server.input("alice /cm create Den");
        // Names are lowercased, so Den becomes den and is saved to rooms/den.yml with the default
        // color white.
        assertEquals("Created a chat room. Join it: /c den\nYou might also want to protect it with a password: /cm setpassword", received(server, "alice"));
        assertTrue(Files.readString(folder.resolve("plugins/Tweaks/rooms/den.yml")).contains("color: white"));

        // The rejects, in order: one char (minimum 2), 21 chars (maximum 20), a hyphen, a name
        // already taken since Den became den, no action, and create without a name.
        server.input("alice /cm create d");
        server.input("alice /cm create abcdefghijklmnopqrstu");
        server.input("alice /cm create de-n");
        server.input("alice /cm create den");
        server.input("alice /cm");
        server.input("alice /cm create");
        assertEquals("""
                ID is invalid: ID is too short, make it at least 2 chars
                ID is invalid: ID is too long, make it 20 chars or shorter
                ID is invalid: ID must be composed from characters a-z and numbers 0-9
                Room den already exists
                Actions: create, delete, setowner, setpassword, setcolor
                Please pass a room name as an argument. The room name must be of characters and digits.""", received(server, "alice"));
    }

    @Test
    void ownerChangesStayAfterRestart() throws Exception {
        // Bob sits in den, but alice created it, so only she owns it.
        var server = start(folder, "join alice", "join bob", "alice /cm create den", "alice /c den", "bob /c den");

        server.input("bob /cm setpassword mine");
        assertEquals("You're not the owner of den, please enter the room you want to make changes in", received(server, "bob"));

        server.input("alice /cm setpassword secret");
        // notacolor is refused while a named color and a hex code both pass; setowner needs the
        // new owner online, so carol fails.
        server.input("alice /cm setcolor notacolor");
        server.input("alice /cm setcolor aqua");
        server.input("alice /cm setowner carol");
        server.input("alice /cm setowner bob");
        assertEquals("Password changed\nInvalid color\nMessage color changed to aqua\nPlayer must be online\nOwner changed to bob", received(server, "alice"));
        // Stopping and starting on the same folder shows that password, color and owner were
        // saved.
        server.stop();

        // The first /c den lacks the password and fails; start clears both replies, since bob
        // joins in these lines.
        server = start(folder, "join bob", "bob /c den", "bob /c den secret");
        server.input("bob /c");
        assertEquals("Room: den\nColor: aqua\nOwner: bob\nOnline (1): bob", received(server, "bob"));
        server.input("bob /cm setcolor #123456");
        // Ownership moved to bob, so he may now change den.
        assertEquals("Message color changed to #123456", received(server, "bob"));
    }

    @Test
    void deleteMovesPlayersToTheDefaultRoom() throws Exception {
        var server = start(folder, "join alice", "join bob", "alice /cm create den", "alice /c den", "bob /c den");

        server.input("bob /cm delete den");
        // Deleting takes the name of the room the owner is in as confirmation; naming global gets
        // the prompt to pass den.
        server.input("alice /cm delete global");
        server.input("alice /cm delete den");
        // Bob's refusal is his first line; whatever follows from the deletion is not compared.
        assertEquals("You're not the owner of den, please enter the room you want to make changes in", received(server, "bob").lines().findFirst().orElseThrow());
        var aliceReceived = received(server, "alice");
        assertTrue(aliceReceived.startsWith("Pass den as an argument to confirm") && aliceReceived.endsWith("Room den deleted"));
        // Deleting also removes the room's saved file.
        assertFalse(Files.exists(folder.resolve("plugins/Tweaks/rooms/den.yml")));

        server.input("bob /c");
        // Bob, who was in den, is now in the default room.
        assertTrue(received(server, "bob").startsWith("Room: global"));
    }
}
