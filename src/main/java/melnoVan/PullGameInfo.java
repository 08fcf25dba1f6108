/*
 * Request for game info given a cutoff time. Its response holds spread and not-spread game lists,
 * and three visitors walk them, with the cutoff deciding which spread games count as new or old.
 */
package melnoVan;

import chat.data.GameInfo;
import chat.util.function.Consumer;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

import java.util.ArrayList;

public class PullGameInfo extends Request {

	public long sinceWhenIfNotSpread;

	public static PullGameInfoRes getResponse(int reqCode) {
		return Response.getResponse(PullGameInfoRes.class, reqCode);
	}

	public static class PullGameInfoRes extends Response {
		public ArrayList<GameInfo> notSpreadGames = new ArrayList<>();
		public ArrayList<GameInfo> spreadGames = new ArrayList<>();

		/**
		 * Visits every not-spread game, then only the spread games created strictly after the
		 * cutoff. For example, with a cutoff of 100, a spread game stamped 101 is visited here but
		 * one stamped 100 is not.
		 */
		public void visitNewGames(PullGameInfo req, Consumer<GameInfo> call){
			for(GameInfo gameInfo : notSpreadGames){
				call.accept(gameInfo);
			}

			for(GameInfo gameInfo : spreadGames){
				if(gameInfo.getCreateTimeStamp() > req.sinceWhenIfNotSpread)
					call.accept(gameInfo);
			}
		}

		/**
		 * Visits spread games created at or before the cutoff, so together with visitNewGames each
		 * spread game is passed to a callback exactly once. For example, with a cutoff of 100, a
		 * game stamped 100 lands here.
		 */
		public void visitOldGame(PullGameInfo req, Consumer<GameInfo> call){
			for(GameInfo gameInfo : spreadGames){
				if(gameInfo.getCreateTimeStamp() <= req.sinceWhenIfNotSpread)
					call.accept(gameInfo);
			}
		}

		/**
		 * Visits every spread game regardless of the cutoff; not-spread games are skipped.
		 */
		public void visitSpreadGame(Consumer<GameInfo> call){
			for(GameInfo gameInfo : spreadGames){
				call.accept(gameInfo);
			}
		}
	}
}
