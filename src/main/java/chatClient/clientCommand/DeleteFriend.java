package chatClient.clientCommand;

/**
 * Does not extend CommandHandler and declares no members.
 */
public class DeleteFriend
{
}
