/*
 * Pauses the command thread, which is useful between scripted commands.
 */
package chatClient.clientCommand;

public class Wait extends CommandHandler
{
	/**
	 * No gates, so it runs in any connection or login state.
	 */
	public Wait()
	{
		afterLogout = false;
		afterLogin = false;
		afterConn = false;
	}
	
	@Override
	public void executeCommand(String[] args)
	{
		// In milliseconds: "wait" sleeps 1000, and "wait 250" sleeps 250.
		long time = 1000;
		if (args.length >= 2)
		{
			// Non-numeric input throws NumberFormatException, and a negative value makes
			// Thread.sleep throw IllegalArgumentException.
			time = Long.parseLong(args[1]);
		}
		
		try
		{
			Thread.sleep(time);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
	}
}
