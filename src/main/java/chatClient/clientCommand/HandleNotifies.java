/*
 * Walks the client's unhandled server notifies one at a time and resolves each in turn. A friend
 * request asks the console user for an answer; a relation acknowledgement is handled without
 * input.
 */
package chatClient.clientCommand;

import chatClient.client.NotifyManager;

import s_melnoVan.PushMakeRelationAck;
import s_melnoVan.PushMakeRelationReq;
import s_melnoVan.ServerNotify;

public class HandleNotifies extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		NotifyManager notifyHandleManager = client.getNotifyHandleManager();
		while (notifyHandleManager.hasUnhandleNotify())
		{
			NotifyManager.NotifyAtClient notifyAtClient = notifyHandleManager.getAUnhandleNotify();
			// A null notify or a null request ends the loop early, leaving anything still queued
			// for later.
			if (notifyAtClient == null) break;

			ServerNotify serverNotify = notifyAtClient.req;
			if (serverNotify == null) break;
			
			if(serverNotify instanceof PushMakeRelationReq)
			{
				PushMakeRelationReq pushMakeRelationReq = (PushMakeRelationReq) serverNotify;
				System.out.println(pushMakeRelationReq.userRelToAck.userRelMsgGo.getSendId()+
						" ask for be your friend "+pushMakeRelationReq.userRelToAck.userRelMsgGo.getRecUserId());
				int accept = 0;
				try
				{
					// Non-numeric input keeps the default of 0, so "abc" accepts the request.
					accept = Integer.parseInt(getLine("input 0 to accept, input 1 to refuse:"));
				} catch (NumberFormatException e)
				{
				}
				// only 0, 1 and 2 are valid answers, anything else accepts
				if (accept != 0 && accept != 1 && accept != 2)
					accept = 0;
				// Relies on every PushMakeRelationReq notify being wrapped as a
				// PushMakeRelationReqClient; otherwise this cast throws ClassCastException.
				notifyHandleManager.handleNotify((NotifyManager.PushMakeRelationReqClient) notifyAtClient, accept);
			}
			if(serverNotify instanceof PushMakeRelationAck)
			{
				notifyHandleManager.handleNotify(notifyAtClient);
			}
		}
	}
}
