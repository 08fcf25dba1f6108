/*
 * Turns console lines into client actions: every subclass is a command named by its own class, and
 * handleCommand is the entry point the caller tries on each handler in turn. The first word of the
 * line is matched against the handler's simple class name. If it matches, the connection, login
 * and logout gates are checked in that order before executeCommand runs with all the words.
 * setContext must be called first, because the gates and getLine use the client and console reader
 * it stores.
 */
package chatClient.clientCommand;

import chat.reflectUtils.ReflectUtils;
import chat.utils.Log;

import chatClient.client.Client;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

public class CommandHandler
{
	public static final String TAG = "CommandHandler";
	protected Client client;
	protected BufferedReader consoleReader;
	
	/**
	 * Gates checked before executing: afterConn needs an open connection, afterLogin needs a
	 * logged-in user, afterLogout needs no user logged in on an open connection. By default a
	 * command needs a connection and a login.
	 */
	protected boolean afterLogout = false;
	protected boolean afterLogin = true;
	protected boolean afterConn = true;
	
	/**
	 * Must run before handleCommand or getLine, since both dereference these fields.
	 */
	public void setContext(Client client, BufferedReader consoleReader)
	{
		this.client = client;
		this.consoleReader = consoleReader;
	}
	
	/**
	 * Prints the prompt, then blocks for one console line. A read error is printed and turned into
	 * "", while end of input gives null, as BufferedReader defines.
	 */
	protected String getLine(String tip)
	{
		System.out.println(tip);
		String s;
		try
		{
			s = consoleReader.readLine();
		} catch (IOException e)
		{
			e.printStackTrace();
			s = "";
		}
		return s;
	}
	
	/**
	 * Case-insensitive, so "login", "LOGIN" and "Login" all select the Login subclass.
	 */
	protected boolean isMatched(String command)
	{
		return this.getClass().getSimpleName().equalsIgnoreCase(command);
	}
	
	public boolean handleCommand(String command)
	{
		// Leading spaces yield an empty first token: "  login" splits to ["", "login"], and an
		// empty line gives [""]. Connect relies on that empty token to match.
		String[] words = command.split("\\s+");
		boolean isMatched = isMatched(words[0]);
		if(isMatched)
		{
			// Only the first failing gate is logged, and the command is then skipped.
			if(afterConn && !client.getConnection().connIsOpen())
			{
				Log.d(TAG,"please connect first........."+command);
				isMatched = true;
			}
			else if(afterLogin && !client.getUserStateManager().isLogin())
			{
				Log.d(TAG,"please login first.........."+command);
				isMatched = true;
			}
			else if(afterLogout && client.isLoginServer())
			{
				Log.d(TAG,"please logout first........"+command);
				isMatched = true;
			}else
				executeCommand(words);
		}
	
		// Returns true whenever the name matched, even when a gate stopped execution, so the
		// caller can tell "recognised" apart from "unknown".
		return isMatched;
	}
	
	/**
	 * Default body only echoes the command name; subclasses replace it.
	 */
	public void executeCommand(String[] args)
	{
		System.out.println(args[0] + " is handling.....");
	}
	
	public String toString()
	{
		return this.getClass().getSimpleName();
	}
	
	/**
	 * Prints a Java array literal of the names of this package's non-anonymous classes, ready to
	 * paste into source.
	 */
	public static void main(String[] args)
	{
		List<Class<?>> clazz = ReflectUtils.getClasses("chatClient.clientCommand");
		System.out.println("public static final String clazz[] = {");
		for(int i=0;i<clazz.size();i++)
		{
			Class<?> c = clazz.get(i);
			if(!c.isAnonymousClass())
				System.out.println("\t\""+c.getName()+"\",");
		}
		System.out.println("};");
		
	}

}
