// Stand-in for the app's game server: game halls, invites, quick match and the question matches
// (heartbeat, answers, record). Commands reach the players through ChatRelay. Guarded by GameServer.LOCK.
package gameserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static gameserver.GameServer.authed;
import static gameserver.GameServer.fail;
import static gameserver.GameServer.ok;

final class Games {

    static final long HALL_PRESENCE_MS = 10_000, INVITE_TTL_MS = 120_000, FAST_BEGIN_TTL_MS = 120_000;
    static final long START_COUNTDOWN_MS = 5_000, OFFLINE_MS = 10_000;
    static final int QUESTIONS_PER_MATCH = 4, RIGHT_SCORE = 10, WIN_BONUS = 10;

    static final class Invite {
        String inviteId, gameType, isHallInvite, typeCode, typeName, inviterId, inviteeId, status;
        long time;
    }

    /** Player 0 is the inviter (odd question numbers), player 1 the invitee. */
    static final class Match {
        String pkId, inviteId, gameType, isHallInvite, typeCode, typeName, status = "wait";
        final String[] players = new String[2];
        List<String[]> questions;
        final List<String> answerIds = new ArrayList<>();
        int current;
        long startAt;
        final long[] lastBeat = new long[2];
        final int[] points = new int[2], rights = new int[2], bonus = new int[2];
    }

    /** gameType -> userId -> last enter/refresh time */
    private static final Map<String, Map<String, Long>> HALLS = new HashMap<>();
    /** gameType -> userId -> time the quick match was asked */
    private static final Map<String, Map<String, Long>> FAST_BEGIN = new HashMap<>();
    private static final Map<String, Invite> INVITES = new HashMap<>();
    private static final Map<String, Match> MATCHES = new HashMap<>();
    /** answerId -> match */
    private static final Map<String, Match> BY_ANSWER = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static int nextId = 1;

    private Games() {
    }

    private static boolean isGame(String gameType) {
        return "yzdd".equals(gameType) || "zhsc".equals(gameType) || "wajdc".equals(gameType);
    }

    private static Map<String, Long> hall(String gameType) {
        return HALLS.computeIfAbsent(gameType, k -> new LinkedHashMap<>());
    }

    private static boolean inHall(String gameType, String userId, long now) {
        Long seen = hall(gameType).get(userId);
        return seen != null && now - seen <= HALL_PRESENCE_MS;
    }

    static void install() {
        authed("Api/Hall/GameHall", (req, me) -> {
            String gameType = req.get("gameType");
            if (!isGame(gameType)) {
                return fail("该游戏暂未开放");
            }
            long now = System.currentTimeMillis();
            hall(gameType).put(me.userId, now);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Iterator<Map.Entry<String, Long>> it = hall(gameType).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Long> e = it.next();
                if (now - e.getValue() > HALL_PRESENCE_MS) {
                    it.remove();
                } else if (!e.getKey().equals(me.userId)) {
                    list.add(Users.brief(Users.byId(e.getKey())));
                }
            }
            Map<String, Object> reply = ok("成功");
            reply.put("list", list);
            reply.put("score", String.valueOf(me.score));
            return reply;
        });
        authed("Api/Invite/GameInvite", (req, me) -> {
            String gameType = req.get("gameType");
            Users.User other = Users.byId(req.get("otherUserId"));
            boolean fromHall = "1".equals(req.get("isHallInvite"));
            if (!isGame(gameType)) {
                return fail("该游戏暂未开放");
            }
            if (other == null) {
                return fail("用户不存在");
            }
            if (other == me) {
                return fail("不能邀请自己");
            }
            if (req.get("questionTypeCode").isEmpty()) {
                return fail("请选择题目类型");
            }
            long now = System.currentTimeMillis();
            if (fromHall && !inHall(gameType, other.userId, now)) {
                return fail("对方已离开大厅");
            }
            Invite invite = new Invite();
            invite.inviteId = "i" + nextId++;
            invite.gameType = gameType;
            invite.isHallInvite = fromHall ? "1" : "0";
            invite.typeCode = req.get("questionTypeCode");
            String typeName = Questions.typeName(gameType, invite.typeCode);
            invite.typeName = !req.get("questionTypeName").isEmpty() ? req.get("questionTypeName") : typeName != null ? typeName : "";
            invite.inviterId = me.userId;
            invite.inviteeId = other.userId;
            invite.status = "wait";
            invite.time = now;
            INVITES.put(invite.inviteId, invite);
            Map<String, Object> extra = inviteExtra(invite);
            ChatRelay.push(me.userId, other.userId, "CMD", "cmd_invite", command("cmd_invite", extra));
            Map<String, Object> reply = ok("邀请已发送");
            reply.put("inviteExtra", extra);
            return reply;
        });
        authed("Api/Invite/CancelInvite", (req, me) -> {
            Invite invite = INVITES.get(req.get("inviteId"));
            if (invite == null || !(me.userId.equals(invite.inviterId) || me.userId.equals(invite.inviteeId))) {
                return fail("邀请不存在");
            }
            if ("accept".equals(invite.status)) {
                return fail("对方已接受邀请");
            }
            if ("cancel".equals(invite.status)) {
                return fail("邀请已失效");
            }
            invite.status = "cancel";
            return ok(me.userId.equals(invite.inviterId) ? "已取消邀请" : "已拒绝邀请");
        });
        authed("Api/Invite/AcceptInvite", (req, me) -> {
            Invite invite = INVITES.get(req.get("inviteId"));
            if (invite == null || !me.userId.equals(invite.inviteeId)) {
                return fail("邀请不存在");
            }
            if ("cancel".equals(invite.status)) {
                return fail("对方已取消邀请");
            }
            if ("accept".equals(invite.status)) {
                return fail("已经接受过该邀请");
            }
            if (System.currentTimeMillis() - invite.time > INVITE_TTL_MS) {
                invite.status = "cancel";
                return fail("邀请已过期");
            }
            invite.status = "accept";
            Match match = newMatch(invite.gameType, invite.isHallInvite, invite.typeCode, invite.typeName, invite.inviterId, me.userId);
            match.inviteId = invite.inviteId;
            ChatRelay.push(me.userId, invite.inviterId, "CMD", "cmd_accept_invite",
                    command("cmd_accept_invite", acceptInviteExtra(match, 0)));
            Map<String, Object> reply = ok("已接受邀请");
            reply.put("acceptInviteExtra", acceptInviteExtra(match, 1));
            return reply;
        });
        authed("Api/Invite/GameFastBegin", (req, me) -> {
            String gameType = req.get("gameType");
            if (!isGame(gameType)) {
                return fail("该游戏暂未开放");
            }
            long now = System.currentTimeMillis();
            for (Map<String, Long> queue : FAST_BEGIN.values()) {
                queue.remove(me.userId);
            }
            hall(gameType).put(me.userId, now);
            Map<String, Long> queue = FAST_BEGIN.computeIfAbsent(gameType, k -> new LinkedHashMap<>());
            queue.entrySet().removeIf(e -> now - e.getValue() > FAST_BEGIN_TTL_MS || !inHall(gameType, e.getKey(), now));
            if (queue.isEmpty()) {
                queue.put(me.userId, now);
                return ok("正在为你匹配对手");
            }
            String waiting = queue.keySet().iterator().next();
            queue.remove(waiting);
            List<Map<String, String>> types = Questions.types(gameType);
            Map<String, String> type = types.get(RANDOM.nextInt(types.size()));
            Match match = newMatch(gameType, "1", type.get("questionTypeCode"), type.get("questionTypeName"), waiting, me.userId);
            ChatRelay.push(me.userId, waiting, "CMD", "cmd_accept_invite", command("cmd_accept_invite", acceptInviteExtra(match, 0)));
            ChatRelay.push(waiting, me.userId, "CMD", "cmd_accept_invite", command("cmd_accept_invite", acceptInviteExtra(match, 1)));
            return ok("匹配成功");
        });
        authed("Api/Invite/CancelGameFastBegin", (req, me) -> {
            for (Map<String, Long> queue : FAST_BEGIN.values()) {
                queue.remove(me.userId);
            }
            return ok("已取消匹配");
        });
        authed("Api/Choice/ChoiceHeartbeat", (req, me) -> {
            Match match = MATCHES.get(req.get("pkId"));
            int p = player(match, me);
            if (p < 0) {
                return fail("对战不存在");
            }
            long now = System.currentTimeMillis();
            match.lastBeat[p] = now;
            long otherBeat = match.lastBeat[1 - p];
            String status;
            if ("end".equals(match.status)) {
                status = "end";
            } else if (otherBeat == 0) {
                status = "other_not_in";
            } else {
                if (match.startAt == 0) {
                    match.startAt = now + START_COUNTDOWN_MS;
                    match.status = "start";
                }
                status = now - otherBeat > OFFLINE_MS ? "other_offline" : "start";
            }
            Map<String, Object> reply = ok("成功");
            reply.put("heartbeatStatus", status);
            // the time left until the scheduled start, 0 once it has passed
            reply.put("startLeftTime", String.valueOf("start".equals(status) ? Math.max(0, match.startAt - now) : 0));
            return reply;
        });
        authed("Api/Choice/ChoiceAnswer", (req, me) -> {
            String answerId = req.get("answerId");
            Match match = BY_ANSWER.get(answerId);
            int p = player(match, me);
            if (p < 0) {
                return fail("题目不存在");
            }
            if ("end".equals(match.status)) {
                return fail("对战已结束");
            }
            if (!"start".equals(match.status)) {
                return fail("对战还没有开始");
            }
            int index = match.answerIds.indexOf(answerId);
            if (index != match.current) {
                return fail(index < match.current ? "该题已经作答" : "还没有到这道题");
            }
            if (index % 2 != p) {
                return fail("对方正在答题，请稍后");
            }
            // "Z": the answering side's time ran out
            String choice = req.get("choice").equals("Z") ? "Z" : req.get("choice").toLowerCase();
            if (!choice.matches("[abcdZ]")) {
                return fail("请选择答案");
            }
            int add = choice.equals(match.questions.get(index)[Questions.RIGHT]) ? RIGHT_SCORE : 0;
            match.points[p] += add;
            match.rights[p] += add > 0 ? 1 : 0;
            me.score += add;
            match.current++;
            if (match.current >= match.questions.size()) {
                finish(match);
            }
            Users.User other = Users.byId(match.players[1 - p]);
            ChatRelay.push(me.userId, other.userId, "CMD", "cmd_choice_answer",
                    command("cmd_choice_answer", answerExtra(match, 1 - p, choice, add)));
            Map<String, Object> reply = ok("成功");
            reply.put("answerExtra", answerExtra(match, p, choice, add));
            return reply;
        });
        authed("Api/Choice/ChoicePkRecord", (req, me) -> {
            Match match = MATCHES.get(req.get("pkId"));
            int p = player(match, me);
            if (p < 0) {
                return fail("对战不存在");
            }
            if (!"end".equals(match.status)) {
                return fail("对战尚未结束");
            }
            int mine = match.points[p], others = match.points[1 - p];
            Map<String, Object> reply = ok("成功");
            reply.put("pkResult", mine > others ? "win" : mine < others ? "lose" : "draw");
            reply.put("myWinNum", String.valueOf(match.rights[p]));
            reply.put("otherWinNum", String.valueOf(match.rights[1 - p]));
            reply.put("scoreResult", "比分 " + mine + " : " + others + "，答题积分 +" + mine
                    + (match.bonus[p] > 0 ? "，胜利奖励 +" + match.bonus[p] : ""));
            return reply;
        });
    }

    /** Index of the user in the match, -1 when there is no match or the user is not in it. */
    private static int player(Match match, Users.User user) {
        return match == null ? -1 : user.userId.equals(match.players[0]) ? 0 : user.userId.equals(match.players[1]) ? 1 : -1;
    }

    private static Match newMatch(String gameType, String isHallInvite, String typeCode, String typeName, String inviterId, String inviteeId) {
        Match match = new Match();
        match.pkId = "pk" + nextId++;
        match.gameType = gameType;
        match.isHallInvite = isHallInvite;
        match.typeCode = typeCode;
        match.typeName = typeName;
        match.players[0] = inviterId;
        match.players[1] = inviteeId;
        match.questions = Questions.pick(gameType, typeCode, QUESTIONS_PER_MATCH, RANDOM);
        for (int i = 0; i < match.questions.size(); i++) {
            String answerId = match.pkId + "-" + (i + 1);
            match.answerIds.add(answerId);
            BY_ANSWER.put(answerId, match);
        }
        MATCHES.put(match.pkId, match);
        for (Map<String, Long> queue : FAST_BEGIN.values()) {
            queue.remove(inviterId);
            queue.remove(inviteeId);
        }
        return match;
    }

    /** Ends the match: the winner gets the bonus; a match from a chat invite posts its result into the chat. */
    private static void finish(Match match) {
        match.status = "end";
        int winner = match.points[0] > match.points[1] ? 0 : match.points[1] > match.points[0] ? 1 : -1;
        if (winner >= 0) {
            match.bonus[winner] = WIN_BONUS;
            Users.byId(match.players[winner]).score += WIN_BONUS;
        }
        if (!"0".equals(match.isHallInvite)) {
            return;
        }
        Users.User inviter = Users.byId(match.players[0]), other = Users.byId(match.players[1]);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gameType", match.gameType);
        data.put("gameTypeName", Questions.gameName(match.gameType));
        data.put("inviterUserId", inviter.userId);
        data.put("inviterNickname", inviter.nickname);
        data.put("inviterScore", String.valueOf(match.points[0]));
        data.put("otherUserId", other.userId);
        data.put("otherNickname", other.nickname);
        data.put("otherScore", String.valueOf(match.points[1]));
        data.put("winnerUserId", winner < 0 ? "" : match.players[winner]);
        String text = Questions.gameName(match.gameType) + "对战结束：" + inviter.nickname + " " + match.points[0] + " : "
                + match.points[1] + " " + other.nickname + "，"
                + (winner < 0 ? "平局" : Users.byId(match.players[winner]).nickname + "获胜");
        ChatRelay.push(inviter.userId, other.userId, "TXT", text, command("cmd_game_over", data));
    }

    /** Attributes of a game command: key_cmd and key_data (JSON). */
    private static Map<String, Object> command(String cmd, Map<String, Object> data) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("key_cmd", cmd);
        attributes.put("key_data", GameServer.GSON.toJson(data));
        return attributes;
    }

    /** PkUserBean. */
    private static Map<String, Object> pkUser(String userId) {
        Users.User user = Users.byId(userId);
        Map<String, Object> bean = Users.brief(user);
        bean.put("score", String.valueOf(user.score));
        bean.put("level", String.valueOf(Users.level(user)));
        return bean;
    }

    /** InviteExtra: my is always the inviter. */
    private static Map<String, Object> inviteExtra(Invite invite) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("inviteId", invite.inviteId);
        extra.put("gameType", invite.gameType);
        extra.put("gameTypeName", Questions.gameName(invite.gameType));
        extra.put("isHallInvite", invite.isHallInvite);
        extra.put("questionTypeCode", invite.typeCode);
        extra.put("questionTypeName", invite.typeName);
        extra.put("my", pkUser(invite.inviterId));
        extra.put("other", pkUser(invite.inviteeId));
        return extra;
    }

    /** AcceptInviteExtra from player p's side, with the first question. */
    private static Map<String, Object> acceptInviteExtra(Match match, int p) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("pkId", match.pkId);
        extra.put("inviteId", match.inviteId);
        extra.put("gameType", match.gameType);
        extra.put("gameTypeName", Questions.gameName(match.gameType));
        extra.put("isHallInvite", match.isHallInvite);
        extra.put("isInviteUser", p == 0 ? "1" : "0");
        extra.put("questionTypeCode", match.typeCode);
        extra.put("questionTypeName", match.typeName);
        extra.put("my", pkUser(match.players[p]));
        extra.put("other", pkUser(match.players[1 - p]));
        extra.put("questionBean", questionBean(match, 0));
        return extra;
    }

    /** ChoiceAnswerExtra from player p's side, with the next question while the match goes on. */
    private static Map<String, Object> answerExtra(Match match, int p, String choice, int add) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("pkId", match.pkId);
        extra.put("questionNo", String.valueOf(match.current));
        extra.put("answerUserId", match.players[(match.current - 1) % 2]);
        extra.put("userAnswer", choice);
        extra.put("scoreAddShow", String.valueOf(add));
        extra.put("pkStatus", match.status);
        extra.put("my", pkUser(match.players[p]));
        extra.put("other", pkUser(match.players[1 - p]));
        if ("start".equals(match.status)) {
            extra.put("questionBean", questionBean(match, match.current));
        }
        return extra;
    }

    /** QuestionBean; questionNo counts from 1, odd numbers are the inviter's. */
    private static Map<String, Object> questionBean(Match match, int index) {
        if (index >= match.questions.size()) {
            return null;
        }
        String[] q = match.questions.get(index);
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("answerId", match.answerIds.get(index));
        bean.put("questionNo", String.valueOf(index + 1));
        bean.put("title", q[Questions.TITLE]);
        bean.put("choiceA", q[Questions.A]);
        bean.put("choiceB", q[Questions.A + 1]);
        bean.put("choiceC", q[Questions.A + 2]);
        bean.put("choiceD", q[Questions.A + 3]);
        bean.put("rightChoice", q[Questions.RIGHT]);
        return bean;
    }
}
