/*
 * Keeps the client's map of friends keyed by user id, matching the server's relations and adding
 * users the server recommends. Requests are sent over the client connection, and their onResponse
 * handlers update the map, save the recommended entries under a per-user key, then notify the
 * refresh listener and the change log. Server pushes come in through the two onNotifyReceived
 * overloads. onLogin restores saved recommendations and the change log before it pulls the list,
 * and onLogOut clears the map. findUser looks a user up in this order: self, friends, a 200-entry
 * LRU cache, then the server.
 */
package chatClient.client.friendManager;

import chat.data.User;
import chat.data.UserRelation;
import chat.data.UserRelation.Relation;
import chat.util.function.BiConsumer;
import chat.util.function.Checker;
import chat.util.function.Consumer;
import chat.utils.LRUCache;
import chat.utils.Log;
import chat.utils.Utils;
import chat.utils.serial.SerialUtils;
import chat.webSocketObject.Response;
import chat.webSocketObject.UnhandleResponse;

import chatClient.client.Client;
import chatClient.client.UserStateManager;

import melnoVan.DeleteFriend;
import melnoVan.MakeRelationAck;
import melnoVan.MakeRelationReq;
import melnoVan.PullFriends;
import melnoVan.PullUserInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import s_melnoVan.PushMakeRelationAck;
import s_melnoVan.PushMakeRelationReq;

/**
 * 	好友关系的管理，更复杂的好友关系将由服务端来判断.
 *<br>		//如朋友的删除 ，不会只是客户端的修改。有好友关系的删除一定有 [服务端和客户端，即双方]的变化
 *<br>		加好友 ，会把同意端(好友) 即 用户端(我) 
 *<br>		这个好友管理主要是管理和服务端好友关系的同步 .
 *<br>		两个概念， 好友　　　  好友添加记录
 *<br>		好友 只是 客户端的数据,保持和服务端的一致.<br>
 *<br>		好友添加记录, 客户端和服务端协作,
 *<br>		   1) 客户端提出加好友请求 但服务端还没发送.如果客户端反悔,这个就需要删除..<br>
 *<br>		   2) 客户端收到服务端好友加的请求.  这时需要客户端选择,同意或拒绝(通过服务端传过来的新关系的服务端状态)<br>
 *<br>		有些出于服务端推荐的临时显示的朋友,这些连好友加的请求都发送.<br>
 *<br>	两种身份： <br>
 *<br>	主:服务端关系,由系统推荐关系.只要判断、是否双方都已经对对方可见，就添加对方为好友。<br>
 *<br>	从用B: 用户推送关系.<br>			
 *<br> 更新列表机制: 代码里全局只需要一个，<br>
 *<br> 当有请求时，那么就发请求(也包括拉聊天)，<br>
 *<br> 当发新的消息时由服务器(或者包括主动查询)，<br>
 *<br> 拉聊天、更新朋友列表<br>
 *<br> 当请求加好友，由服务器(反向处理)->通知(包括消息)、更新朋友列表.<br>
 *<br> 当推送新的消息时由服务器告诉客户端.客户端更新朋友的聊天信息(或者包括 ).<br>
 *
 */
public class FriendManager {
	/**
	 * recommendReason is sent as addReason by makeFriend; a list refresh sets it to 1.
	 */
	public static class RecommendInfo {//可推荐给朋友的用户
		public RecommendInfo(){
		}			public long recommendtime;
		public int recommendReason=0;	
	}
	public static class Friend {
		public Friend(User user) {
			super();
			this.user = user;
		}
		public Friend() {
			super();
		}
		public User user;
		public Relation relation;
		/**
		 * getNotSendRecCount counts recommended entries where this is false.
		 */
		public boolean requestSended;
		public RecommendInfo recInfo;//有些系统回复的联系人信息可用这个看出来.需要用户自己去加了
	}
	public final static String TAG = "FriendManager";
	//从三个方面考虑，添加、删除、更新.切在这三种之间转变后如何同步本地状态
	private HashMap<String, Friend> friends = new HashMap<String, Friend>();
	/**
	 * Sorts newest first because rhs is compared to lhs: times 5 and 9 put the friend with 9
	 * ahead.
	 */
	public final static Comparator<Friend> friendComarator = new Comparator<Friend>() {
		public int compare(Friend lhs, Friend rhs) {
			long createTimeR = getTime(rhs);
			long createTimeL = getTime(lhs);
			return Long.compare(createTimeR, createTimeL);// 时间越大的 ，任务越高.
		}
		private long getTime(Friend friend) {
			RecommendInfo recInfo = friend.recInfo;
			Relation relation = friend.relation;
			long createTime = recInfo!=null && (relation==null || relation.makeByMe())
					?recInfo.recommendtime
							:relation!=null ?relation.userRelMsgCome.getCreateTime():0;
			return createTime;
		}
	};
	private Consumer<FriendManager> friendRefreshListener = null;
	 /**
	  * Holds users fetched from the server by findUser, up to 200 entries.
	  */
	 private LRUCache<String, User> tempUsers = new LRUCache<String, User>(200);
	 private FriendListChangeLog changeLog = new FriendListChangeLog(this);
	 final Client client;
	public FriendManager(Client client) {
		super();
		this.client = client;
	}
	/**
	 * 
	 * 刷新时 收到的朋友推荐 这个.
	 */
	public void setFriendRefreshLis(Consumer<FriendManager> fun) {
		this.friendRefreshListener = fun;
	}
	public Consumer<FriendManager> getFriendRefreshLis(){
		return this.friendRefreshListener ;
	}
	public FriendListChangeLog getChangeLog() {
		return changeLog;
	}
	/**
	 * 处理 A收到请求 后*/
	public void handleMakeFriendReq(final Relation rel,final int result) {
		// Only incoming relations that are not yet acked can be answered.
		if(rel==null || rel.isAcked() || rel.makeByMe()) {
			Log.e(TAG, "rel error.....");
			return ;//不做任何处理
		}
		MakeRelationAck ackReq = new MakeRelationAck() {
			public void onResponse(Response response) {
				super.onResponse(response);
				MakeRelationAckRes res = (MakeRelationAckRes) response;
				// A result of 0 means agree: on a successful response the create time becomes the
				// server timestamp, and the chat log manager is told.
				if(res.responseOk() && result==0) {
					rel.userRelMsgCome.setCreateTime(response.constructTimeStamp);
					Friend friend = findFriend(rel.userRelMsgCome.getSendId());
					client.getChatLogManager().agreedFriendRequest(friend);
				}
				Log.e("Request",res.serverMsg);
			};
		};
		// The ack carries the relation reversed, as seen from this user's side.
		ackReq.ackRel = rel.getReverse();
		ackReq.ackRes = result;
		if(result==0) {
			// When agreeing to a relation that does not yet allow messages, this sets state 2 and
			// the current time locally before the server answers.
			if(!rel.userRelMsgCome.allowSendMsg()) {
				rel.userRelMsgCome.setRelState(2);
				rel.userRelMsgCome.setCreateTime(System.currentTimeMillis());
			}
		}else {//被拒绝了
			// Any non-zero result drops the entry from the map right away.
			friends.remove(rel.userRelMsgCome.getSendId());
		}
		client.getConnection().send(ackReq);
	}
	public void deleteFriend(final String friendId,final int reqCode) {
		if(friendId==null)
			return;
		// A delete request is sent only for ids that are already in the map.
		User friend = findFriendUser(friendId);
		if(friend==null) {
			return ;
		}
		DeleteFriend req=  new DeleteFriend() {
			public void onResponse(Response response) {
				super.onResponse(response);
				// When the server answers, the entry is removed, the recommendations are saved
				// again and the list is pulled again with the same reqCode.
				friends.remove(friendId);
				saveRecommendFriends();
				refreshFriendList(reqCode);
			};
		};
		req.friendUserId = friendId;
		client.getConnection().send(req);
	}

	public void makeFriend(String friendId,String verifyMsg){
		// The add reason comes from the entry's recommendation, or is 0 when there is none.
		makeFriend(friendId, verifyMsg, getAddReason(friends.get(friendId)));
	}
	public void makeFriend(String friendId,String verifyMsg,int addReason){
		Friend friend=friends.get(friendId);
		UserStateManager userStateManager = client.getUserStateManager();
		String userIdMe = userStateManager.getUserId();//userId不会为null如果登陆状态
		// Nothing is sent while no user is logged in.
		if( userIdMe!=null ){
			MakeRelationReq makeRelReq=new MakeRelationReq(){
				public void onResponse(Response response) {
					super.onResponse(response);
					//没错误收到.
					if(response.responseOk() && response instanceof MakeRelationReqRes) {
						MakeRelationReqRes res = (MakeRelationReqRes) response;
						Relation relation = new Relation();
						relation.userRelMsgCome = res.relCome;
						relation.userRelMsgGo = res.relGo;//发出去的关系.
						// Builds a relation from the response's come and go sides and merges it
						// into the map.
						Friend friend = updateOrCreateFriend(res.userAnother, relation);
						if(friend.recInfo!=null) {
							saveRecommendFriends();
						}
						if(friendRefreshListener!=null) {
							friendRefreshListener.accept(FriendManager.this);
						}
						changeLog.notifyChangeListener();
					}
				}
			};
			makeRelReq.userMe=userIdMe;//请求的人
			makeRelReq.userAnother=friendId;//被请求的人
			makeRelReq.relType="friend";
			makeRelReq.verifyMsg = verifyMsg;
			makeRelReq.addReason = addReason;
			client.getConnection().send(makeRelReq);
			// The flag is set right after sending, before any response arrives.
			if (friend!=null) //友情提示，具体发没发出去看回应.
			{
				friend.requestSended=true;
			}
		}
	}
	private int getAddReason(Friend friend) {
		if(friend ==null || friend.recInfo ==null)
			return 0;
		return friend.recInfo.recommendReason;
	}
	private Friend creatRecFriend(User user, RecommendInfo info) {//创建
		Friend friend = null;
		// Adds only ids that are not yet in the map and are not the current user; otherwise it
		// returns null.
		if(user!=null && user.getId() !=null && info !=null) {
			if(friends.get(user.getId())==null) {
				String me = client.getUserStateManager().getUserId();
				if(!Utils.strEqual(me, user.getId())) {
					friend = new Friend(user);
					friend.recInfo = info ;
					friends.put(user.getId(), friend);
				}
			}
		}
		return friend;
	}
	
	public void onNotifyReceived(PushMakeRelationAck req) {
		Relation rel = req.userRelAcked;
		User user = req.ackSender;
		// An entry that is already known is removed from the hidden set before its relation is
		// replaced.
		Friend friend = friends.get(user.getId());
		if(friend !=null) {
			changeLog.updateElement(friend);
		}
		updateOrCreateFriend(user, rel);
		if(friendRefreshListener!=null)
			friendRefreshListener.accept(this);
	}

	public void onNotifyReceived(PushMakeRelationReq req) {
		Relation rel = req.userRelToAck;
		// The pushed relation is seen from the requester's side, so come and go are swapped to get
		// this user's view.
		Relation relForMe = new Relation();
		relForMe.userRelMsgCome= rel.userRelMsgGo;
		relForMe.userRelMsgGo  =rel.userRelMsgCome;
		User requester = req.reqSender;
		Friend friend = friends.get(requester.getId());
		// A push is ignored when the entry already has an acked relation.
		if(friend==null || friend.relation==null || !friend.relation.isAcked()) {
			friend = updateOrCreateFriend(requester, relForMe);
			if(friend !=null) {
				changeLog.updateElement(friend);
			}
			if(friendRefreshListener!=null)
				friendRefreshListener.accept(this);
		}
	}
	
	private Friend updateOrCreateFriend(User user,UserRelation.Relation relation) {
		Friend friend = null;
		if(user!=null && user.getId()!=null && relation !=null) {
			String id = user.getId();
			friend = friends.get(id);
			// New entries start with requestSended true, so they never count as unsent
			// recommendations.
			if(friend==null) {
				friend = new Friend(user);
				friend.requestSended = true;
				friends.put(id, friend);
			}
			friend.user = user;
			friend.relation = relation;
			if(relation!=null && relation.makeByMe())
				friend.requestSended = true;
		}
		return friend;
	}
	/**
	 * Order matters: both restores run before the pull so that its response merges into restored
	 * state. Both need the user state manager to already know the user id.
	 */
	public void onLogin(final String userId, final int reqCode) {
			restoreRecommendFriends();
			changeLog.restoreList();
			refreshFriendList(userId, reqCode);
	}
	public void refreshFriendList(final int reqCode) {
		String userId = client.getUserStateManager().getUserId();
		if(userId!=null) {
			refreshFriendList(userId, reqCode);
		}
	}
	/**
	 * 距离上一次刷新的时间间隔，如果非刷新过，则为 负数
	 */
	public long getDurationSinceLast() {
		// Returns -1 when no refresh has run.
		return lastRefreshFriend< 0?-1:System.currentTimeMillis()-lastRefreshFriend ;
	}
	/**上一次刷新的时间戳值*/
	private long lastRefreshFriend = -1;
	public void refreshFriendList(final String userId,final int reqCode) {
		// The timestamp is taken when the request is sent, not when it is answered.
		this.lastRefreshFriend = System.currentTimeMillis();
		PullFriends pullFriends = new PullFriends() {
			public void onResponse(Response response) {
				super.onResponse(response);
				if(response.responseOk()) {
					if(response instanceof PullFriendsRes) {
						PullFriendsRes res = (PullFriendsRes) response;
					
						// Indexes the returned users by id so relations can be matched to them.
						HashMap<String,User> userUsed = new HashMap<String, User>();
						 
						for(User user: res.userUsed) {
							userUsed.put(user.getId(), user);
						}
						HashMap<String,Relation> relations = new HashMap<String, Relation>();
						// Sent relations are keyed by sender id and become the incoming side;
						// sending relations keyed by recipient id fill the outgoing side. A
						// sending relation with no matching sent one is only logged.
						for(UserRelation rel: res.sendedRelations ) {
							String friendId = rel.getSendId();
							Relation relation = new Relation();
							relation.userRelMsgCome = rel;
							relations.put(friendId, relation );
						}
						for(UserRelation rel: res.sendingRelations ) {
							String friendId = rel.getRecUserId();
							Relation relation = relations.get(friendId);
							if(relation!=null) {
								relation.userRelMsgGo = rel;
							}else
								Log.e("Request", "friendId:"+friendId +" ");
						}
						// Only ids that have both a returned user and a relation are merged.
						for(String userId:  relations.keySet()) {
							User user = userUsed.get(userId);
							Relation relation = relations.get(userId);
							if(user!=null && relation!=null) {
								updateOrCreateFriend(user, relation );
							}
						}
						// Recommended users are added only when their id is not already in the
						// map.
						for(String userId:new ArrayList<String>(res.recUsers )) {
							User user = userUsed.get(userId);
							if(user!=null ) {
								RecommendInfo info = new RecommendInfo();
								info.recommendReason = 1;
								creatRecFriend(user, info );
							}
						}
						saveRecommendFriends();//保存系统推荐朋友
						if(friendRefreshListener!=null) {
							friendRefreshListener.accept(FriendManager.this);
						}
						changeLog.notifyChangeListener();
						client.onFriendListRefresh(reqCode);
					}
				}
			}
		};
		// Example: one unsent recommendation gives true, so more are requested; two give false.
		pullFriends.pullRecFriend = getNotSendRecCount()<=1 ;//当未发送请求的推荐朋友为 0或1 就需要从新去请求一次服务器数据.
		pullFriends.userId = userId;
		pullFriends.country = Locale.getDefault().getCountry();
		client.getConnection().send(pullFriends);
	}
	public void onLogOut() {
		friends.clear();
	}
	private String getRecommendSaveKey(String userId) {
		// For example, user id "u1" gives "RecommendFriends_u1".
		return "RecommendFriends_" + userId;
	}
	private void saveRecommendFriends() {
		String userId = client.getUserStateManager().getUserId();
		if(userId!=null) {
			// Saves every entry that has recInfo, including its current relation and flag.
			ArrayList<Friend> recFriends = getFriends(new Checker<Friend>() {
				public boolean check(Friend friend) {
					return friend.recInfo!=null;
				}
			});
			String saveKey = getRecommendSaveKey(userId);
			String serialStr = SerialUtils.serial.toString(recFriends);
			client.getPersistence().putString(saveKey, serialStr);
			client.getPersistence().flush();
		}
	}
	@SuppressWarnings("unchecked")
	private void restoreRecommendFriends() {
		String userId = client.getUserStateManager().getUserId();
		if(userId!=null) {
			String saveKey = getRecommendSaveKey(userId);
			String serialStr = client.getPersistence().getString(saveKey, null);
			Log.d(TAG, serialStr);
			if(serialStr!=null) {
				ArrayList<Friend> friends = (ArrayList<Friend>) SerialUtils.serial.toObject(serialStr);
				for(Friend friend : friends) {
					// Restored entries lose their relation and flag and replace any map entry with
					// the same id.
					friend.relation = null ;
					friend.requestSended = false;
					this.friends.put(friend.user.getId(), friend);
				}
			}
		}
	}
	public User findFriendUser(String userId) {
		Friend friend = findFriend(userId);
		return friend==null?null:friend.user;
	}
	public Friend findFriend(String userId) {
		return userId==null? null: friends.get(userId);
	}
	/**
	 *    查找用户：自己、好友、临时缓存，最后查询服务器	         */
	public void findUser(final String userId ,final BiConsumer<User, String> callBack) {
		findUser(userId, callBack,true);
	}
	/**
	 *    查找用户：自己、好友、临时缓存，允许时再查询服务器	         */
	public void findUser(final String userId ,final BiConsumer<User,String> callBack,boolean allowQueryServer) {
		if(callBack!=null) {
			if(userId==null)
				callBack.accept(null,"userId is null!");
			else {
				// Each step returns through the callback, and the server is queried only when
				// every local source misses.
				if(userId.equals(client.getUserStateManager().getUserId())) {
					User self = client.getUserStateManager().getUser();
					callBack.accept(self,"it is yourself.");
				}else {
					User user = findFriendUser(userId);
					if(user!=null) {
						callBack.accept(user,userId+" is your friend.");
					}else {
						User tempUser = tempUsers.get(userId);
						if(tempUser!=null) {
							callBack.accept(tempUser,userId+" is found in tempUsers.");
						}else{
							if(allowQueryServer ) {
								PullUserInfo req = new PullUserInfo() {
									public void onErrorResponse(UnhandleResponse res) {
										super.onErrorResponse(res);
										callBack.accept(null,res.serverMsg);
									}
									public void onResponse(Response response) {
										super.onResponse(response);
										if(response instanceof PullUserInfoRes) {
											PullUserInfoRes res = (PullUserInfoRes) response;
											callBack.accept(res.user,userId+" user found in server.");
											// The user is cached after the callback has run.
											tempUsers.put(userId,res.user);
										}else
											callBack.accept(null,response.serverMsg);
									}
								};
								req.userIdOffer = userId;
								client.getConnection().send(req);
							}else {
								callBack.accept(null,"native user info do not contain userId:"+userId);
							}
						}
					}
				}
			}
		}
	}
	public ArrayList<Friend> getFriends(Checker<Friend> checker) {
		final ArrayList<Friend> friendSet = new ArrayList<Friend>();
		iterateFriends(new Consumer<Friend>() {
			public void accept(Friend t) {
				if(checker==null || checker.check(t))
					friendSet.add(t);
			}
		});
		return friendSet;
	}
	private void iterateFriends(Consumer<Friend> callBack) {
		if(callBack!=null) {
			// Iteration holds the friends map's monitor.
			synchronized (friends) {
				for(Friend friend : friends.values()) {
					callBack.accept(friend);
				}
			}
		}
	}
	private int getNotSendRecCount() {
		ArrayList<Friend> friends = this.getFriends(new Checker<Friend>() {
			public boolean check(Friend t) {
				return t.recInfo!=null && !t.requestSended ;
			}
		});
		return friends.size();
	}
	/**
	 * 获得好友关系被确认的时间戳，没有则为 -1
	 */
	public long getAckedTime(String involedUserId) {
		Friend friend = findFriend(involedUserId);
		// Returns -1 for unknown ids or entries that have no relation.
		return friend!=null && friend.relation!=null? friend.relation.getAckedTime():-1;
	}
	
	public final Comparator<Friend> chatTimeStampComparator = new Comparator<Friend>() {
		public int compare(Friend f1, Friend f2) {
			User o1 = f1.user;
			User o2 = f2.user;
			// Newest chat first. getOrCreatePersonalChats is called for both users, so sorting can
			// create chat entries.
			long stamp1 = FriendManager.this.client.getChatLogManager().getOrCreatePersonalChats(o1.getId()).getMaxTimeStamp() ;
			long stamp2 = FriendManager.this.client.getChatLogManager().getOrCreatePersonalChats(o2.getId()).getMaxTimeStamp() ;
			return Long.compare(stamp2, stamp1);
		}
	};
 
}
