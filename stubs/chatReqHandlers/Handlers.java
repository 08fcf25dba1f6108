package chatReqHandlers;

import chat.data.GameInfo;
import chat.data.Group;
import chat.data.GroupChatData;
import chat.data.GroupUserRelation;
import chat.data.Notification;
import chat.data.PersonalChatData;
import chat.data.User;
import chat.data.UserBehavior;
import chat.data.UserRelation;
import chat.fileUploadTest.FileRecevier;
import chat.utils.Utils;
import chat.utils.serial.SerialUtils;
import chat.webSocketObject.AbstractWSConn;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;
import chat.webSocketObject.chatReqHandlers.ReqHandlerImp;

import melnoVan.AvatarUpLoadReq;
import melnoVan.BindFacebookId;
import melnoVan.DeleteFriend;
import melnoVan.ExitGameDiscuss;
import melnoVan.FileUploadReq;
import melnoVan.HeartBeat;
import melnoVan.JoinInGame;
import melnoVan.LogOut;
import melnoVan.Login;
import melnoVan.MakeRelationAck;
import melnoVan.MakeRelationReq;
import melnoVan.PerformBehavior;
import melnoVan.PostGroupChat;
import melnoVan.PostPersonalChat;
import melnoVan.PullFriends;
import melnoVan.PullGameInfo;
import melnoVan.PullGroupChat;
import melnoVan.PullGroups;
import melnoVan.PullNotifies;
import melnoVan.PullPersonalChat;
import melnoVan.PullUserHistory;
import melnoVan.PullUserInfo;
import melnoVan.Registe;
import melnoVan.ServerExceptionReq;
import melnoVan.UpdateNickName;
import melnoVan.UpdateUserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import s_melnoVan.PushGroupChat;
import s_melnoVan.PushMakeRelationAck;
import s_melnoVan.PushMakeRelationReq;
import s_melnoVan.PushPersonalChat;

/*
 * Part of the stand-in chat server (see ChatServer): one handler per request the clients send,
 * named as ReqHandlerImp.getHandler looks them up. Each answers from the server's tables.
 */

/** Base of the handlers: the request type and the server whose tables they use. */
abstract class H<REQ extends Request, RES extends Response> extends ReqHandlerImp<REQ, RES> {
    final ChatServer s;

    H(ChatServer s, Class<REQ> reqClass) {
        super(reqClass);
        this.s = s;
    }

    /** The response of the request, with serverMsg set to msg. */
    @SuppressWarnings("unchecked")
    RES res(REQ req, String msg) {
        RES res = (RES) Response.getResponse(req);
        res.serverMsg = msg;
        return res;
    }

    RES ok(REQ req) {
        return res(req, Response.RESPONSE_OK);
    }
}

class RegisteH extends H<Registe, Registe.RegisteRes> {
    RegisteH(ChatServer s) { super(s, Registe.class); }

    @Override
    protected Registe.RegisteRes getResponse(AbstractWSConn conn, Registe req) {
        User asked = req.user;
        if (asked == null) return res(req, Registe.RegisteRes.USER_CANNOT_NULL);
        User user = new User();
        if (req.autoRegiste) {
            // a guest account: its user name and password are its id
            if (asked.getNickname() == null) return res(req, Registe.RegisteRes.NICKNAME_CANNOT_NULL);
            String id = asked.getId();
            user.setId(id != null && id.matches("\\w+") && s.user(id) == null && s.byName(id) == null ? id : s.newId());
            user.setUserName(user.getId());
            user.setPassword(user.getId());
        } else {
            if (Utils.strIsNullOrEmpty(asked.getUserName())) return res(req, Registe.RegisteRes.USER_CANNOT_NULL);
            if (Utils.strIsNullOrEmpty(asked.getPassword())) return res(req, Registe.RegisteRes.INVALID_PASSWORD);
            if (s.byName(asked.getUserName()) != null) return res(req, Registe.RegisteRes.USERNAME_EXIST);
            user.setId(s.newId());
            user.setUserName(asked.getUserName());
            user.setPassword(asked.getPassword());
        }
        if (asked.getCountry() == null) return res(req, Registe.RegisteRes.COUNTRY_CANNOT_NULL);
        user.setCountry(asked.getCountry());
        user.setNickname(asked.getNickname());
        s.users.put(user.getId(), user);
        Registe.RegisteRes res = ok(req);
        res.user = User.clone(user);
        return res;
    }
}

class LoginH extends H<Login, Login.LoginRes> {
    LoginH(ChatServer s) { super(s, Login.class); }

    @Override
    protected Login.LoginRes getResponse(AbstractWSConn conn, Login req) {
        User asked = req.user;
        User user;
        if (asked.getFacebookId() < 0) {
            return res(req, Login.LoginRes.FACEBOOK_ID_ERROR);
        } else if (asked.getFacebookId() != 0) {
            // a Facebook id seen for the first time signs up a new account, named as given
            user = s.byFacebook(asked.getFacebookId());
            if (user == null) {
                user = new User();
                user.setId(s.newId());
                user.setUserName(user.getId());
                user.setNickname(asked.getUserName());
                user.setFacebookId(asked.getFacebookId());
                user.setCountry(req.from);
                s.users.put(user.getId(), user);
            }
        } else if (asked.getUserName() != null) {
            user = s.byName(asked.getUserName());
            if (user == null) return res(req, Login.LoginRes.USERNAME_NOT_EXIST);
            if (user.getPassword() == null || !User.passwordIsMatched(asked.getPassword(), user.getPassword())) {
                return res(req, Login.LoginRes.PASSWORD_OR_USERNAME_ERROR);
            }
        } else {
            return res(req, Login.LoginRes.UNKOWN_LOGIN_WAY);
        }
        s.login((ChatServer.Session) conn, user);
        Login.LoginRes res = ok(req);
        res.user = User.clone(user);
        for (Notification notification : new ArrayList<>(s.undelivered)) {
            if (notification.getRecId().equals(user.getId())) {
                res.notifications.add(notification);
                s.undelivered.remove(notification);
            }
        }
        return res;
    }
}

class LogOutH extends H<LogOut, LogOut.LogOutRes> {
    LogOutH(ChatServer s) { super(s, LogOut.class); }

    @Override
    protected LogOut.LogOutRes getResponse(AbstractWSConn conn, LogOut req) {
        String id = req.user == null ? null : req.user.getId();
        if (id == null) return res(req, LogOut.LogOutRes.INVALID_USERID);
        if (s.user(id) == null) return res(req, LogOut.LogOutRes.USER_NOT_EXIST);
        ChatServer.Session session = (ChatServer.Session) conn;
        if (id.equals(session.userId)) {
            session.userId = null;
        }
        return ok(req);
    }
}

class UpdateNickNameH extends H<UpdateNickName, UpdateNickName.UpdateNickNameRes> {
    UpdateNickNameH(ChatServer s) { super(s, UpdateNickName.class); }

    @Override
    protected UpdateNickName.UpdateNickNameRes getResponse(AbstractWSConn conn, UpdateNickName req) {
        User me = s.me(conn);
        if (me == null) return res(req, Response.USERID_NOT_EXIST);
        if (req.nickName == null) return res(req, UpdateNickName.UpdateNickNameRes.NICK_NAME_IS_NULL);
        me.setNickname(req.nickName);
        UpdateNickName.UpdateNickNameRes res = ok(req);
        res.user = User.clone(me);
        return res;
    }
}

class UpdateUserInfoH extends H<UpdateUserInfo, UpdateUserInfo.UpdateUserInfoRes> {
    UpdateUserInfoH(ChatServer s) { super(s, UpdateUserInfo.class); }

    @Override
    protected UpdateUserInfo.UpdateUserInfoRes getResponse(AbstractWSConn conn, UpdateUserInfo req) {
        User me = s.me(conn);
        if (me == null) return res(req, Response.USERID_NOT_EXIST);
        User update = req.userToBeUpdate;
        if (update == null) return res(req, UpdateUserInfo.UpdateUserInfoRes.USERTOBEUPDATE_IS_NULL);
        User.removeInvalidUpdate(update, me);
        // the Facebook id is changed by BindFacebookId alone
        update.setFacebookId(me.getFacebookId());
        s.users.put(me.getId(), update);
        return ok(req);
    }
}

class BindFacebookIdH extends H<BindFacebookId, BindFacebookId.BindFacebookIdRes> {
    BindFacebookIdH(ChatServer s) { super(s, BindFacebookId.class); }

    @Override
    protected BindFacebookId.BindFacebookIdRes getResponse(AbstractWSConn conn, BindFacebookId req) {
        User me = s.me(conn);
        if (me == null) return res(req, Response.USERID_NOT_EXIST);
        if (req.facebookId <= 0) return res(req, BindFacebookId.BindFacebookIdRes.INVALID_FACEBOOK_ID);
        User owner = s.byFacebook(req.facebookId);
        BindFacebookId.BindFacebookIdRes res = owner == me ? res(req, BindFacebookId.BindFacebookIdRes.FBID_ALREADY_EXIST)
                : owner != null ? res(req, BindFacebookId.BindFacebookIdRes.FBID_USED_BY_OTHER) : ok(req);
        if (owner == null) {
            me.setFacebookId(req.facebookId);
        }
        res.fbId = req.facebookId;
        res.userId = owner == null ? me.getId() : owner.getId();
        return res;
    }
}

class PullUserInfoH extends H<PullUserInfo, PullUserInfo.PullUserInfoRes> {
    PullUserInfoH(ChatServer s) { super(s, PullUserInfo.class); }

    @Override
    protected PullUserInfo.PullUserInfoRes getResponse(AbstractWSConn conn, PullUserInfo req) {
        if (req.userIdOffer == null) return res(req, PullUserInfo.PullUserInfoRes.USERID_OFFER_IS_NULL);
        User user = s.user(req.userIdOffer);
        if (user == null) return res(req, Response.USERID_NOT_EXIST);
        PullUserInfo.PullUserInfoRes res = ok(req);
        res.user = ChatServer.pub(user);
        return res;
    }
}

class PullFriendsH extends H<PullFriends, PullFriends.PullFriendsRes> {
    PullFriendsH(ChatServer s) { super(s, PullFriends.class); }

    @Override
    protected PullFriends.PullFriendsRes getResponse(AbstractWSConn conn, PullFriends req) {
        User me = s.user(req.userId);
        if (me == null) return res(req, Response.INVALID_USERID);
        PullFriends.PullFriendsRes res = ok(req);
        ArrayList<String> related = new ArrayList<>();
        for (UserRelation rel : s.relations) {
            if (rel.getRecUserId().equals(me.getId())) {
                String otherId = rel.getSendId();
                related.add(otherId);
                UserRelation.Relation pair = s.relationOf(me.getId(), otherId);
                if (pair != null && !ChatServer.deleted(pair)) {
                    res.sendedRelations.add(pair.userRelMsgCome);
                    res.sendingRelations.add(pair.userRelMsgGo);
                    res.userUsed.add(ChatServer.pub(s.user(otherId)));
                }
            }
        }
        if (req.pullRecFriend) {
            // users with no relation to me, the most recently logged in first
            ArrayList<User> others = new ArrayList<>(s.users.values());
            others.sort((a, b) -> Long.compare(b.getLastLoginTime(), a.getLastLoginTime()));
            for (User other : others) {
                if (res.recUsers.size() < PullFriends.recThreshold && other != me && !related.contains(other.getId())) {
                    res.recUsers.add(other.getId());
                    res.userUsed.add(ChatServer.pub(other));
                }
            }
        }
        return res;
    }
}

class MakeRelationReqH extends H<MakeRelationReq, MakeRelationReq.MakeRelationReqRes> {
    MakeRelationReqH(ChatServer s) { super(s, MakeRelationReq.class); }

    @Override
    protected MakeRelationReq.MakeRelationReqRes getResponse(AbstractWSConn conn, MakeRelationReq req) {
        User me = s.user(req.userMe);
        if (me == null) return res(req, MakeRelationReq.MakeRelationReqRes.USERIDME_NOT_FOUND);
        if (req.userAnother == null) return res(req, MakeRelationReq.MakeRelationReqRes.USERIDANOTHER_IS_NULL);
        User other = s.user(req.userAnother);
        if (other == null) return res(req, MakeRelationReq.MakeRelationReqRes.USERIDANOTHER_NOT_FOUND);
        if (other == me) return res(req, MakeRelationReq.MakeRelationReqRes.CANNT_MAKE_REL_WITH_YOURSELF);
        if (!UserRelation.checkRelationValid(req.relType)) return res(req, MakeRelationReq.MakeRelationReqRes.UNKOWN_RELATION_TYPE);
        UserRelation.Relation old = s.relationOf(me.getId(), other.getId());
        if (old != null && !ChatServer.deleted(old)) return res(req, MakeRelationReq.MakeRelationReqRes.RELATION_ALREADY_EXIST);
        if (old != null) {
            s.relations.remove(old.userRelMsgCome);
            s.relations.remove(old.userRelMsgGo);
        }
        // my row is made by me; the other's waits for the other's answer
        UserRelation.Relation rel = new UserRelation.Relation();
        rel.userRelMsgCome = row(req, me, other, UserRelation.POSITIVE_MAKE);
        rel.userRelMsgGo = row(req, other, me, UserRelation.WAIT_FOR_ACK);
        MakeRelationReq.MakeRelationReqRes res = ok(req);
        res.userAnother = ChatServer.pub(other);
        res.relCome = rel.userRelMsgCome;
        res.relGo = rel.userRelMsgGo;
        PushMakeRelationReq push = new PushMakeRelationReq();
        push.reqSender = ChatServer.pub(me);
        push.userRelToAck = rel;
        s.notify(other.getId(), push);
        return res;
    }

    private UserRelation row(MakeRelationReq req, User rec, User send, int state) {
        UserRelation row = new UserRelation();
        row.setId(s.newId());
        row.setRecUserId(rec.getId());
        row.setSendUserId(send.getId());
        row.setRelation(req.relType);
        row.setRelState(state);
        row.setVerifyMessage(req.verifyMsg);
        row.setAddReason(req.addReason);
        row.setCreateTime(System.currentTimeMillis());
        s.relations.add(row);
        return row;
    }
}

class MakeRelationAckH extends H<MakeRelationAck, MakeRelationAck.MakeRelationAckRes> {
    MakeRelationAckH(ChatServer s) { super(s, MakeRelationAck.class); }

    @Override
    protected MakeRelationAck.MakeRelationAckRes getResponse(AbstractWSConn conn, MakeRelationAck req) {
        User me = s.me(conn);
        UserRelation asked = req.ackRel.userRelMsgGo;
        // the relation is the requester's view: its go row is the one that waits for me
        if (me == null || asked == null || !me.getId().equals(asked.getRecUserId())) {
            return res(req, MakeRelationAck.MakeRelationAckRes.REL_NOT_FOUND);
        }
        String requesterId = asked.getSendId();
        UserRelation.Relation rel = s.relationOf(requesterId, me.getId());
        if (rel == null || ChatServer.deleted(rel)) return res(req, MakeRelationAck.MakeRelationAckRes.REL_NOT_FOUND);
        if (rel.userRelMsgGo.getRelState() != UserRelation.WAIT_FOR_ACK) return res(req, MakeRelationAck.MakeRelationAckRes.REL_ACK_ALREADY);
        if (req.ackRes != MakeRelationAck.AGREE && req.ackRes != MakeRelationAck.REFUSE) return ok(req);
        rel.userRelMsgGo.setRelState(req.ackRes == MakeRelationAck.AGREE ? UserRelation.ACK_ALREADY : UserRelation.DELETED);
        rel.userRelMsgGo.setCreateTime(System.currentTimeMillis());
        // the request is answered: it is no longer a notification of mine
        for (Notification notification : new ArrayList<>(s.notifications)) {
            Object notify = SerialUtils.json.toObject(notification.getContent());
            if (notification.getRecId().equals(me.getId()) && notify instanceof PushMakeRelationReq
                    && ((PushMakeRelationReq) notify).reqSender.getId().equals(requesterId)) {
                s.notifications.remove(notification);
                s.undelivered.remove(notification);
            }
        }
        PushMakeRelationAck push = new PushMakeRelationAck();
        push.ackSender = ChatServer.pub(me);
        push.userRelAcked = rel;
        s.notify(requesterId, push);
        return ok(req);
    }
}

class DeleteFriendH extends H<DeleteFriend, DeleteFriend.DeleteFriendRes> {
    DeleteFriendH(ChatServer s) { super(s, DeleteFriend.class); }

    @Override
    protected DeleteFriend.DeleteFriendRes getResponse(AbstractWSConn conn, DeleteFriend req) {
        User me = s.me(conn);
        if (me == null) return res(req, Response.USERID_NOT_EXIST);
        if (req.friendUserId == null) return res(req, DeleteFriend.DeleteFriendRes.FRIEND_USERID_IS_NULL);
        if (s.user(req.friendUserId) == null) return res(req, DeleteFriend.DeleteFriendRes.FRIEND_USERID_NOT_EXIST);
        UserRelation come = s.relation(me.getId(), req.friendUserId);
        UserRelation go = s.relation(req.friendUserId, me.getId());
        if (come == null) return res(req, DeleteFriend.DeleteFriendRes.COM_RELATION_NOT_EXSIT);
        if (go == null) return res(req, DeleteFriend.DeleteFriendRes.GO_RELATION_NOT_EXSIT);
        UserRelation.Relation rel = s.relationOf(me.getId(), req.friendUserId);
        if (ChatServer.deleted(rel)) return res(req, DeleteFriend.DeleteFriendRes.RELATION_DELETED_ALREADY);
        if (!rel.isAcked()) return res(req, DeleteFriend.DeleteFriendRes.RELATION_IS_MAKING);
        come.setRelState(UserRelation.DELETED);
        go.setRelState(UserRelation.DELETED);
        return ok(req);
    }
}

class PullGameInfoH extends H<PullGameInfo, PullGameInfo.PullGameInfoRes> {
    PullGameInfoH(ChatServer s) { super(s, PullGameInfo.class); }

    @Override
    protected PullGameInfo.PullGameInfoRes getResponse(AbstractWSConn conn, PullGameInfo req) {
        PullGameInfo.PullGameInfoRes res = ok(req);
        for (GameInfo game : s.games.values()) {
            (game.isAllowSpreadB() ? res.spreadGames : res.notSpreadGames).add(game);
        }
        return res;
    }
}

class PullGroupsH extends H<PullGroups, PullGroups.PullGroupsRes> {
    PullGroupsH(ChatServer s) { super(s, PullGroups.class); }

    @Override
    protected PullGroups.PullGroupsRes getResponse(AbstractWSConn conn, PullGroups req) {
        if (s.user(req.userId) == null) return res(req, Response.INVALID_USERID);
        PullGroups.PullGroupsRes res = ok(req);
        for (GroupUserRelation member : s.members) {
            if (member.getUserId().equals(req.userId)) {
                Group group = s.group(member.getGroupId());
                res.groups.add(group);
                res.gameInfos.add(s.games.get(group.getPackageName()));
            }
        }
        for (GameInfo game : s.games.values()) {
            if (game.isAllowSpreadB()) {
                res.recGames.add(game);
            }
        }
        return res;
    }
}

class JoinInGameH extends H<JoinInGame, JoinInGame.JoinInGameRes> {
    JoinInGameH(ChatServer s) { super(s, JoinInGame.class); }

    @Override
    protected JoinInGame.JoinInGameRes getResponse(AbstractWSConn conn, JoinInGame req) {
        if (s.user(req.userId) == null) return res(req, Response.INVALID_USERID);
        if (req.whichCountryToJoin == null) return res(req, JoinInGame.JoinInGameRes.COUNTRY_IS_NULL);
        if (!req.whichCountryToJoin.matches("\\w+")) return res(req, JoinInGame.JoinInGameRes.COUNTRY_IS_INVALID);
        JoinInGame.JoinInGameRes res = ok(req);
        for (String packageName : req.gamePackageNames) {
            JoinInGame.JoinInGameRes.JoinRes join = new JoinInGame.JoinInGameRes.JoinRes();
            join.gamePackageName = packageName;
            join.gameInfo = s.games.get(packageName);
            if (join.gameInfo != null) {
                // one group per game and country, made by its first member
                String groupId = Group.getGroupId(packageName, req.whichCountryToJoin);
                Group group = s.groups.get(groupId);
                if (group == null) {
                    group = new Group();
                    group.setId(groupId);
                    group.setCountry(req.whichCountryToJoin);
                    group.setCreateTimeStamp(System.currentTimeMillis());
                    s.groups.put(groupId, group);
                }
                join.alreadyInGroup = s.member(group.getForeignId(), req.userId) != null;
                if (!join.alreadyInGroup) {
                    GroupUserRelation member = new GroupUserRelation();
                    member.setGroupId(group.getForeignId());
                    member.setUserId(req.userId);
                    s.members.add(member);
                    group.setUserCount(group.getUserCount() + 1);
                }
                join.group = group;
            }
            res.joinResults.add(join);
        }
        return res;
    }
}

class ExitGameDiscussH extends H<ExitGameDiscuss, ExitGameDiscuss.ExitGameDiscussRes> {
    ExitGameDiscussH(ChatServer s) { super(s, ExitGameDiscuss.class); }

    @Override
    protected ExitGameDiscuss.ExitGameDiscussRes getResponse(AbstractWSConn conn, ExitGameDiscuss req) {
        Group group = s.group(req.groupForeinId);
        if (group == null) return res(req, ExitGameDiscuss.ExitGameDiscussRes.GROUP_NOT_EXSIT);
        ExitGameDiscuss.ExitGameDiscussRes res = ok(req);
        GroupUserRelation member = s.member(req.groupForeinId, req.userId);
        res.groupUserRelationFound = member != null;
        if (member != null) {
            s.members.remove(member);
            group.setUserCount(group.getUserCount() - 1);
        }
        return res;
    }
}

class PostGroupChatH extends H<PostGroupChat, PostGroupChat.PostGroupChatRes> {
    PostGroupChatH(ChatServer s) { super(s, PostGroupChat.class); }

    @Override
    protected PostGroupChat.PostGroupChatRes getResponse(AbstractWSConn conn, PostGroupChat req) {
        User me = s.me(conn);
        GroupChatData chat = req.chatData;
        if (me == null || !chat.isSendedBy(me)) return res(req, PostGroupChat.PostGroupChatRes.USERID_NOT_EXIST);
        if (s.group(chat.getRevGroupId()) == null) return res(req, PostGroupChat.PostGroupChatRes.GROUPID_NOT_EXIST);
        if (s.member(chat.getRevGroupId(), me.getId()) == null) return res(req, PostGroupChat.PostGroupChatRes.USER_NOT_IN_GROUP);
        chat.setId(s.newId());
        chat.setReceiveTimeStamp(Utils.getDiffTime());
        s.groupChats.add(chat);
        PostGroupChat.PostGroupChatRes res = ok(req);
        res.chatData = chat;
        for (GroupUserRelation member : s.members) {
            if (member.getGroupId().equals(chat.getRevGroupId())) {
                PushGroupChat push = new PushGroupChat();
                push.chatData = chat;
                s.push(member.getUserId(), push);
            }
        }
        return res;
    }
}

class PullGroupChatH extends H<PullGroupChat, PullGroupChat.PullGroupChatRes> {
    PullGroupChatH(ChatServer s) { super(s, PullGroupChat.class); }

    @Override
    protected PullGroupChat.PullGroupChatRes getResponse(AbstractWSConn conn, PullGroupChat req) {
        if (s.group(req.groupId) == null) return res(req, Response.INVALID_GROUPID);
        ArrayList<GroupChatData> chats = new ArrayList<>();
        for (GroupChatData chat : s.groupChats) {
            if (chat.getRevGroupId().equals(req.groupId) && chat.getReceiveTimeStamp() > req.timeStamp) {
                chats.add(chat);
            }
        }
        PullGroupChat.PullGroupChatRes res = ok(req);
        res.chatDatas = ChatServer.last(chats);
        return res;
    }
}

class PostPersonalChatH extends H<PostPersonalChat, PostPersonalChat.PostPersonalChatRes> {
    PostPersonalChatH(ChatServer s) { super(s, PostPersonalChat.class); }

    @Override
    protected PostPersonalChat.PostPersonalChatRes getResponse(AbstractWSConn conn, PostPersonalChat req) {
        User me = s.me(conn);
        PersonalChatData chat = req.chatData;
        if (me == null || !me.getId().equals(chat.getSendId())) return res(req, PostPersonalChat.PostPersonalChatRes.SENDID_NOT_EXIST);
        if (s.user(chat.getRevId()) == null) return res(req, PostPersonalChat.PostPersonalChatRes.REVID_NOT_EXIST);
        UserRelation.Relation rel = s.relationOf(me.getId(), chat.getRevId());
        if (rel == null || !rel.isAcked()) return res(req, PostPersonalChat.PostPersonalChatRes.FRIEND_REL_NOT_EXIST);
        chat.setId(s.newId());
        chat.setReceiveTimeStamp(Utils.getDiffTime());
        chat.getQuickFindKey();
        s.personalChats.add(chat);
        PushPersonalChat push = new PushPersonalChat();
        push.chatData = chat;
        s.push(chat.getRevId(), push);
        PostPersonalChat.PostPersonalChatRes res = ok(req);
        res.chatData = chat;
        return res;
    }
}

class PullPersonalChatH extends H<PullPersonalChat, PullPersonalChat.PullPersonalChatRes> {
    PullPersonalChatH(ChatServer s) { super(s, PullPersonalChat.class); }

    @Override
    protected PullPersonalChat.PullPersonalChatRes getResponse(AbstractWSConn conn, PullPersonalChat req) {
        if (s.user(req.userIdMe) == null) return res(req, PullPersonalChat.PullPersonalChatRes.USERIDME_NOT_EXIST);
        if (s.user(req.userIdAnother) == null) return res(req, PullPersonalChat.PullPersonalChatRes.USERIDANOTHER_NOT_EXIST);
        String key = PersonalChatData.genQuickFindKey(req.userIdMe, req.userIdAnother);
        ArrayList<PersonalChatData> chats = new ArrayList<>();
        for (PersonalChatData chat : s.personalChats) {
            if (chat.getQuickFindKey().equals(key) && chat.getReceiveTimeStamp() > req.timeStamp) {
                chats.add(chat);
            }
        }
        PullPersonalChat.PullPersonalChatRes res = ok(req);
        res.chatDatas = ChatServer.last(chats);
        return res;
    }
}

class PullNotifiesH extends H<PullNotifies, PullNotifies.PullNotifiesRes> {
    PullNotifiesH(ChatServer s) { super(s, PullNotifies.class); }

    @Override
    protected PullNotifies.PullNotifiesRes getResponse(AbstractWSConn conn, PullNotifies req) {
        if (s.user(req.userId) == null) return res(req, Response.INVALID_USERID);
        PullNotifies.PullNotifiesRes res = ok(req);
        for (Notification notification : s.notifications) {
            if (notification.getRecId().equals(req.userId) && notification.getGenTimeStamp() > req.sinceWhen) {
                res.notifications.add(notification);
                s.undelivered.remove(notification);
            }
        }
        return res;
    }
}

class PerformBehaviorH extends H<PerformBehavior, PerformBehavior.PerformBehaviorRes> {
    PerformBehaviorH(ChatServer s) { super(s, PerformBehavior.class); }

    @Override
    protected PerformBehavior.PerformBehaviorRes getResponse(AbstractWSConn conn, PerformBehavior req) {
        User me = s.me(conn);
        if (me == null) return res(req, Response.USERID_NOT_EXIST);
        UserBehavior behavior = req.userBehavior;
        if (behavior == null) return res(req, PerformBehavior.PerformBehaviorRes.USERBEHAVIOR_IS_NULL);
        if (behavior.getBehaviorType() == null) return res(req, PerformBehavior.PerformBehaviorRes.BEHAVIOR_TYPE_IS_NULL);
        behavior.setUserId(me.getId());
        behavior.setTimeStamp(System.currentTimeMillis() - req.elapseTimeFromHappen);
        s.behaviors.add(behavior);
        return ok(req);
    }
}

class PullUserHistoryH extends H<PullUserHistory, PullUserHistory.PullUserHistoryRes> {
    PullUserHistoryH(ChatServer s) { super(s, PullUserHistory.class); }

    @Override
    protected PullUserHistory.PullUserHistoryRes getResponse(AbstractWSConn conn, PullUserHistory req) {
        if (req.maxItemCount == 0) return res(req, PullUserHistory.PullUserHistoryRes.MAX_ITEM_COUNT_IS_ZERO);
        if (req.maxItemCount < 0) return res(req, PullUserHistory.PullUserHistoryRes.MAX_ITEM_COUNT_IS_NEGATIVE);
        if (req.maxItemCount > 100) return res(req, PullUserHistory.PullUserHistoryRes.MAX_ITEM_COUNT_IS_TOO_BIG);
        if (s.user(req.userId) == null) return res(req, Response.INVALID_USERID);
        PullUserHistory.PullUserHistoryRes res = ok(req);
        for (int i = s.behaviors.size() - 1; i >= 0 && res.history.size() < req.maxItemCount; i--) {
            if (s.behaviors.get(i).getUserId().equals(req.userId)) {
                res.history.add(s.behaviors.get(i));
            }
        }
        return res;
    }
}

class ServerExceptionReqH extends H<ServerExceptionReq, ServerExceptionReq.ServerExceptionReqRes> {
    ServerExceptionReqH(ChatServer s) { super(s, ServerExceptionReq.class); }

    @Override
    protected ServerExceptionReq.ServerExceptionReqRes getResponse(AbstractWSConn conn, ServerExceptionReq req) {
        if (req.happenException) {
            throw new IllegalStateException("exception asked by the client: " + req.clientMsg);
        }
        return ok(req);
    }
}

class FileUploadReqH extends H<FileUploadReq, FileUploadReq.FileUploadReqRes> {
    private static final Executor receivers = Executors.newCachedThreadPool();

    FileUploadReqH(ChatServer s) { super(s, FileUploadReq.class); }

    @Override
    protected FileUploadReq.FileUploadReqRes getResponse(AbstractWSConn conn, FileUploadReq req) {
        User me = s.me(conn);
        if (me == null) return res(req, Response.USERID_NOT_EXIST);
        if (req.uploadType != FileUploadReq.AVATAR) return res(req, FileUploadReq.FileUploadReqRes.UNKOWN_UPLOAD_TYPE);
        FileUploadReq.FileUploadReqRes res = ok(req);
        try {
            res.serverPort = FileRecevier.receive(new File(s.uploadDir, me.getId() + ".upload"), 20000, receivers);
            res.fileServerAddress = "127.0.0.1";
        } catch (IOException e) {
            res.serverMsg = FileUploadReq.FileUploadReqRes.LISTEN_TO_CLIENT_FAILED;
        }
        return res;
    }
}

class AvatarUpLoadReqH extends H<AvatarUpLoadReq, AvatarUpLoadReq.AvatarUpLoadReqRes> {
    AvatarUpLoadReqH(ChatServer s) { super(s, AvatarUpLoadReq.class); }

    @Override
    protected AvatarUpLoadReq.AvatarUpLoadReqRes getResponse(AbstractWSConn conn, AvatarUpLoadReq req) {
        User me = s.me(conn);
        if (me == null) return res(req, Response.USERID_NOT_EXIST);
        File upload = new File(s.uploadDir, me.getId() + ".upload");
        String name = me.getId() + "_" + System.currentTimeMillis() + ".jpg";
        if (upload.length() == 0 || !upload.renameTo(new File(s.uploadDir, name))) {
            return res(req, AvatarUpLoadReq.AvatarUpLoadReqRes.FILE_NOT_FOUND);
        }
        me.setAvatarFileName(name);
        AvatarUpLoadReq.AvatarUpLoadReqRes res = ok(req);
        res.avatarFileName = name;
        return res;
    }
}

class HeartBeatH extends H<HeartBeat, HeartBeat.HeartBeatRes> {
    HeartBeatH(ChatServer s) { super(s, HeartBeat.class); }

    @Override
    protected HeartBeat.HeartBeatRes getResponse(AbstractWSConn conn, HeartBeat req) {
        return null; // a heart beat expects no answer
    }
}
