package chatClient.client;

import chat.utils.Log;

import chatClient.clientCommand.CommandHandler;

import java.io.BufferedReader;
import java.util.ArrayList;

public class CommandManager {
    public static final String TAG = "CommandManager";
    final Client client;
    private ArrayList<CommandHandler> commandsHandlers;

    public CommandManager(Client client) {
        this.client = client;
        commandsHandlers = createCommandHandler();
    }


    public void handlerCommand(String commandLine, BufferedReader reader) {
        boolean handled = false;
        for (CommandHandler command : commandsHandlers) {
            command.setContext(client, reader);
            if (command.handleCommand(commandLine)) {
                Log.d(TAG, commandLine + " is handled by " + command.toString());
                handled = true;
                break;
            }
            command.setContext(null, null);
        }
        if (!handled) {
            Log.e(TAG, "command unhandled:" + commandLine);
        }
    }

    private ArrayList<CommandHandler> createCommandHandler() {
        ArrayList<CommandHandler> commands = new ArrayList<CommandHandler>();
        Class<CommandHandler> abstractClass = CommandHandler.class;
        for (String classStr : clazz) {
            try {
                Class<CommandHandler> aClass = (Class<CommandHandler>) Class.forName(classStr);
                if (abstractClass.isAssignableFrom(aClass) && abstractClass != aClass) {
                    commands.add(aClass.newInstance());
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "total add " + commands.size() + " commands");
        return commands;
    }

    public static final String[] clazz = new String[]{"chatClient.clientCommand.CommandHandler", "chatClient.clientCommand.Connect", "chatClient.clientCommand.DeleteFriend", "chatClient.clientCommand.DisConnect", "chatClient.clientCommand.ExitGameDiscuss", "chatClient.clientCommand.HandleNotifies", "chatClient.clientCommand.JoinGameDiscuss", "chatClient.clientCommand.Login", "chatClient.clientCommand.LoginByFacebook", "chatClient.clientCommand.LogOut", "chatClient.clientCommand.MakeFriend", "chatClient.clientCommand.PostGroupChat", "chatClient.clientCommand.PostPersonalChat", "chatClient.clientCommand.PullAds", "chatClient.clientCommand.PullGroupChat", "chatClient.clientCommand.PullNotifies", "chatClient.clientCommand.PullPersonalChat", "chatClient.clientCommand.PullPlayHistory", "chatClient.clientCommand.RefreshFriends", "chatClient.clientCommand.RefreshGroups", "chatClient.clientCommand.Registe", "chatClient.clientCommand.RegisteAuto", "chatClient.clientCommand.ServerExceptionTest", "chatClient.clientCommand.ShowFriends", "chatClient.clientCommand.ShowGroups", "chatClient.clientCommand.ShowNotifies", "chatClient.clientCommand.ShowRecGames", "chatClient.clientCommand.ShowRecUser", "chatClient.clientCommand.ShowState", "chatClient.clientCommand.Wait", "chatClient.clientCommand.UpdateNickName"};

}
