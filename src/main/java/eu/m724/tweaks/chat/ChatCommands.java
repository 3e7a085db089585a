/*
 * Handles two player commands: "chat" shows the sender's current room or switches to another one,
 * and "chatmanage" creates, deletes or edits rooms through ChatManager. A switch looks the room up
 * by id and checks the remaining arguments, joined into one password, before calling
 * setPlayerChatRoom. Every management action except create works on the room the sender is in
 * right now, requires the sender to own it, and writes the change to disk with saveChatRoom. Join
 * and error replies come from Language components, while management replies are plain text.
 */
package eu.m724.tweaks.chat;

import eu.m724.tweaks.Language;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ChatCommands implements CommandExecutor {
    private final ChatManager manager;

    public ChatCommands(ChatManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, Command command, @NotNull String label, String[] args) {
        if (command.getName().equals("chat")) {
            // The cast assumes a player sent the command; any other kind of sender fails here
            // before any room is touched.
            var player = (Player) sender;
            // Besides reading the room, this puts a player who has not been seen since joining
            // into their stored room or the default one.
            var chatRoom = manager.getPlayerChatRoom(player);

            if (args.length == 0) {
                player.spigot().sendMessage(chatRoom.getInfoComponent());
            } else {
                String id = args[0];
                // The typed id is compared as is, while getById lowercases it, so only an exact
                // match takes this early reply.
                if (id.equals(chatRoom.id)) {
                    sender.spigot().sendMessage(Language.getComponent("chatAlreadyHere", ChatColor.GRAY));
                    return true;
                }

                String password = null;
                if (args.length > 1) {
                    // Every argument after the room id is joined with single spaces, so "/chat
                    // secret my pass" tries the password "my pass"; with one argument the password
                    // stays null.
                    password = Arrays.stream(args).skip(1).collect(Collectors.joining(" "));
                }

                // Each branch below either sets authenticated or puts an error in component, and
                // the single send at the end delivers whichever one was set.
                boolean authenticated = false;
                BaseComponent component = null;

                var newRoom = manager.getById(id);
                if (newRoom != null) {
                    // Three outcomes for a protected room: the right password joins, no password
                    // asks for one, and any other password is reported as wrong.
                    if (newRoom.password != null) {
                        if (newRoom.password.equals(password)) {
                            authenticated = true;
                        } else if (password == null) {
                            component = Language.getComponent("chatPasswordProtected", ChatColor.RED);
                        } else {
                            component = Language.getComponent("chatWrongPassword", ChatColor.RED);
                        }
                    } else {
                        authenticated = true;
                    }
                } else {
                    // getById returns null when the id is not the default room and has no saved
                    // file.
                    component = Language.getComponent("chatNoSuchRoom", ChatColor.RED, id);
                }

                if (authenticated) {
                    // Membership changes before the message is built, so the player count shown
                    // already includes the joining player.
                    manager.setPlayerChatRoom(newRoom, player);
                    component = new ComponentBuilder(Language.getComponent("chatJoined", ChatColor.GOLD))
                            .append(newRoom.id).color(newRoom.color)
                            .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(newRoom.getInfoComponent())))
                            .append(Language.getComponent("chatPlayers", ChatColor.GOLD, newRoom.players.size()))
                            .build();
                }

                player.spigot().sendMessage(component);
            }
        } else if (command.getName().equals("chatmanage")) {
            var player = (Player) sender;
            var chatRoom = manager.getPlayerChatRoom(player);
            // Ownership is judged for the room the sender is currently in, not for any room named
            // in the arguments.
            boolean isOwner = player.equals(chatRoom.owner);

            // Two or more arguments run the action, a single argument prints help for that action,
            // and no arguments list the actions.
            if (args.length > 1) {
                var action = args[0];

                var argument = args[1];

                switch (action) {
                    case "create" -> {
                        try {
                            // The new room starts without a password and with the sender as owner,
                            // and the sender stays in their current room until they join it.
                            var newRoom = manager.createChatRoom(argument, null, player);
                            sender.sendMessage("Created a chat room. Join it: /c " + newRoom.id);
                            sender.sendMessage("You might also want to protect it with a password: /cm setpassword");
                        } catch (ChatManager.InvalidIdException e) {
                            // The exception message is one of ChatManager's id rules, such as the
                            // length limits.
                            sender.sendMessage("ID is invalid: " + e.getMessage());
                        } catch (ChatManager.ChatRoomExistsException e) {
                            sender.sendMessage("Room %s already exists".formatted(argument));
                        } catch (IOException e) {
                            sender.sendMessage("Failed to create room");
                            e.printStackTrace();
                        }
                    }
                    case "delete" -> {
                        // The confirmation check comes before the ownership check, so anyone can
                        // see the confirm hint, but only the owner can delete.
                        if (!argument.equals(chatRoom.id)) {
                            sender.sendMessage("Pass %s as an argument to confirm".formatted(chatRoom.id));
                        } else if (isOwner) {
                            // deleteChatRoom moves every member to the default room; the id in the
                            // reply is still readable because the room object keeps its id.
                            manager.deleteChatRoom(chatRoom);
                            sender.sendMessage("Room %s deleted".formatted(chatRoom.id));
                        } else {
                            sender.sendMessage("You're not the owner of %s, please enter the room you want to make changes in".formatted(chatRoom.id));
                        }
                    }
                    case "setowner" -> {
                        if (isOwner) {
                            // Looks up the new owner by name among players on the server; an
                            // unknown name gives null and the "must be online" reply.
                            var newOwner = Bukkit.getPlayer(argument);
                            if (newOwner != null && newOwner.isOnline()) {
                                // The owner is changed in memory before saving, so it stays
                                // changed even when the save throws.
                                chatRoom.owner = newOwner;
                                try {
                                    manager.saveChatRoom(chatRoom);
                                    sender.sendMessage("Owner changed to " + newOwner.getName());
                                } catch (IOException e) {
                                    sender.sendMessage("Failed to change owner");
                                    e.printStackTrace();
                                }
                            } else {
                                sender.sendMessage("Player must be online");
                            }
                        } else {
                            sender.sendMessage("You're not the owner of %s, please enter the room you want to make changes in".formatted(chatRoom.id));
                        }
                    }
                    case "setpassword" -> {
                        if (isOwner) {
                            // Everything after the action word becomes the password, spaces
                            // included, so a password can never be null on this path.
                            chatRoom.password = Arrays.stream(args).skip(1).collect(Collectors.joining(" "));
                            try {
                                manager.saveChatRoom(chatRoom);
                                sender.sendMessage("Password changed");
                            } catch (IOException e) {
                                sender.sendMessage("Failed to change password");
                                e.printStackTrace();
                            }
                        } else {
                            sender.sendMessage("You're not the owner of %s, please enter the room you want to make changes in".formatted(chatRoom.id));
                        }
                    }
                    case "setcolor" -> {
                        if (isOwner) {
                            ChatColor newColor = null;
                            try {
                                // ChatColor.of accepts a "#rrggbb" hex value or a named color and
                                // throws IllegalArgumentException for anything else, which leaves
                                // newColor null.
                                newColor = ChatColor.of(argument);
                            } catch (IllegalArgumentException ignored) {
                            }
                            if (newColor != null) {
                                chatRoom.color = newColor;
                                try {
                                    manager.saveChatRoom(chatRoom);
                                    sender.sendMessage("Message color changed to " + newColor.getName());
                                } catch (IOException e) {
                                    sender.sendMessage("Failed to change color");
                                    e.printStackTrace();
                                }
                            } else {
                                sender.sendMessage("Invalid color");
                            }
                        } else {
                            sender.sendMessage("You're not the owner of %s, please enter the room you want to make changes in".formatted(chatRoom.id));
                        }
                    }
                    default -> sender.sendMessage("Actions: create, delete, setowner, setpassword, setcolor");
                }
            } else if (args.length > 0) {
                var action = args[0];

                switch (action) {
                    case "create" ->
                            sender.sendMessage("Please pass a room name as an argument. The room name must be of characters and digits.");
                    case "delete" ->
                            sender.sendMessage("You want to delete room %s. Confirm by passing its name as an argument for this action.".formatted(chatRoom.id));
                    case "setowner" ->
                            sender.sendMessage("To transfer ownership of room %s, pass the new owner name as an argument for this action.".formatted(chatRoom.id));
                    case "setpassword" ->
                            sender.sendMessage("To change the password of room %s, pass the new password as an argument for this action.".formatted(chatRoom.id));
                    case "setcolor" ->
                            sender.sendMessage("To change the message color of room %s, pass the new color as an argument for this action. #hex or color name.".formatted(chatRoom.id));
                    default -> sender.sendMessage("Actions: create, delete, setowner, setpassword, setcolor");
                }
            } else {
                sender.sendMessage("Actions: create, delete, setowner, setpassword, setcolor");
            }
        }

        return true;
    }
}
