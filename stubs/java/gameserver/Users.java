// Stand-in for the app's game server: accounts (SMS code, register, login, profile, photos) and
// friends (invites, list, search, delete, remark names). State is in memory, guarded by GameServer.LOCK.
package gameserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static gameserver.GameServer.authed;
import static gameserver.GameServer.fail;
import static gameserver.GameServer.ok;
import static gameserver.GameServer.route;

final class Users {

    static final class User {
        String userId, token, phone, password, nickname, head, sex, birthday, age, constellation, sign = "";
        String latitude = "", longitude = "", address = "";
        int score;
        long registeredAt, lastLoginAt;
        final Set<String> friends = new LinkedHashSet<>();
        /** userId -> my remark name for that user */
        final Map<String, String> remarks = new LinkedHashMap<>();
        final List<String> photos = new ArrayList<>();
    }

    static final class FriendInvite {
        String id, fromId, toId, status;
    }

    private static final Map<String, User> BY_PHONE = new HashMap<>();
    private static final Map<String, User> BY_ID = new LinkedHashMap<>();
    private static final Map<String, User> BY_TOKEN = new HashMap<>();
    /** phone -> {code, time sent} */
    private static final Map<String, String[]> SMS = new HashMap<>();
    private static final Set<String> VERIFIED_PHONES = new HashSet<>();
    private static final List<FriendInvite> FRIEND_INVITES = new ArrayList<>();
    private static final Random RANDOM = new Random();
    private static int nextId = 100001;

    private Users() {
    }

    static User byToken(String token) {
        return token == null || token.isEmpty() ? null : BY_TOKEN.get(token);
    }

    static User byId(String userId) {
        return BY_ID.get(userId);
    }

    /** For the chat relay, which does not hold GameServer.LOCK. */
    static boolean exists(String userId) {
        synchronized (GameServer.LOCK) {
            return BY_ID.containsKey(userId);
        }
    }

    static int level(User user) {
        return 1 + user.score / 100;
    }

    /** The UserInfoBean fields the app reads. */
    static Map<String, Object> userInfo(User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.userId);
        info.put("userToken", user.token);
        info.put("nickname", user.nickname);
        info.put("head", user.head);
        info.put("sex", user.sex);
        info.put("birthday", user.birthday);
        info.put("sign", user.sign);
        return info;
    }

    /** A list row: userId, head, nickname, sex. */
    static Map<String, Object> brief(User user) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", user.userId);
        row.put("head", user.head);
        row.put("nickname", user.nickname);
        row.put("sex", user.sex);
        return row;
    }

    private static String passwordProblem(String password) {
        if (password.length() < 6 || password.length() > 20) {
            return "密码长度需为6-20位";
        }
        if (!password.matches("[\\x21-\\x7E]+")) {
            return "密码只能由字母、数字和符号组成";
        }
        return null;
    }

    private static String phoneProblem(String phone) {
        if (phone.isEmpty()) {
            return "请输入手机号";
        }
        return phone.matches("1\\d{10}") ? null : "手机号格式不正确";
    }

    static void install() {
        route("Api/Register/GetRegisterSms", req -> {
            String phone = req.get("phoneNum");
            String problem = phoneProblem(phone);
            if (problem != null) {
                return fail(problem);
            }
            if (BY_PHONE.containsKey(phone)) {
                return fail("手机号已注册");
            }
            int length = 4 + RANDOM.nextInt(3);
            String code = String.format("%0" + length + "d", RANDOM.nextInt((int) Math.pow(10, length)));
            SMS.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
            // standing in for the SMS
            System.out.println("[gameserver] SMS to " + phone + ": code " + code);
            return ok("验证码已发送");
        });
        route("Api/Register/CheckRegisterSms", req -> {
            String phone = req.get("phoneNum");
            String[] sent = SMS.get(phone);
            if (BY_PHONE.containsKey(phone)) {
                return fail("手机号已注册");
            }
            if (sent == null) {
                return fail("请先获取验证码");
            }
            if (System.currentTimeMillis() - Long.parseLong(sent[1]) > 10 * 60 * 1000) {
                return fail("验证码已过期，请重新获取");
            }
            if (!sent[0].equals(req.get("checkCode"))) {
                return fail("验证码错误");
            }
            SMS.remove(phone);
            VERIFIED_PHONES.add(phone);
            return ok("验证成功");
        });
        route("Api/Register/ValidatePassword", req -> {
            if (!VERIFIED_PHONES.contains(req.get("phoneNum"))) {
                return fail("请先验证手机号");
            }
            String problem = passwordProblem(req.get("password"));
            return problem == null ? ok("密码可用") : fail(problem);
        });
        route("Api/Register/Register", req -> {
            String phone = req.get("phoneNum");
            if (BY_PHONE.containsKey(phone)) {
                return fail("手机号已注册");
            }
            if (!VERIFIED_PHONES.contains(phone)) {
                return fail("请先验证手机号");
            }
            String problem = passwordProblem(req.get("password"));
            if (problem != null) {
                return fail(problem);
            }
            if (!req.files.containsKey("headFile")) {
                return fail("请添加头像");
            }
            if (req.get("nickname").isEmpty()) {
                return fail("请输入昵称");
            }
            if (!req.get("sex").matches("[01]")) {
                return fail("请选择性别");
            }
            if (req.get("birthday").isEmpty()) {
                return fail("请选择生日");
            }
            User user = new User();
            user.userId = String.valueOf(nextId++);
            user.phone = phone;
            user.password = req.get("password");
            user.nickname = req.get("nickname");
            user.sex = req.get("sex");
            user.birthday = req.get("birthday");
            user.age = req.get("age");
            user.constellation = req.get("constellation");
            user.head = GameServer.fileUrl(req.files.get("headFile"));
            user.registeredAt = System.currentTimeMillis();
            VERIFIED_PHONES.remove(phone);
            BY_PHONE.put(phone, user);
            BY_ID.put(user.userId, user);
            signIn(user);
            Map<String, Object> reply = ok("注册成功");
            reply.put("userInfo", userInfo(user));
            return reply;
        });
        route("Api/Login/PhoneLogin", req -> {
            String phone = req.get("phoneNum");
            User user = BY_PHONE.get(phone);
            if (user == null) {
                return fail(phoneProblem(phone) != null ? phoneProblem(phone) : "该手机号未注册");
            }
            if (!user.password.equals(req.get("password"))) {
                return fail("密码错误");
            }
            signIn(user);
            Map<String, Object> reply = ok("登录成功");
            reply.put("userInfo", userInfo(user));
            return reply;
        });
        route("Api/AppInfo/AppInfo", req -> {
            User user = byToken(req.token);
            Map<String, Object> reply = ok("成功");
            if (user != null) {
                user.lastLoginAt = System.currentTimeMillis();
                reply.put("userInfo", userInfo(user));
            }
            reply.put("yzddQuestionTypeList", Questions.types("yzdd"));
            reply.put("zhscQuestionTypeList", Questions.types("zhsc"));
            reply.put("wajdcQuestionTypeList", Questions.types("wajdc"));
            reply.put("cjlxQuestionTypeList", Questions.types("cjlx"));
            return reply;
        });
        authed("Api/AppInfo/Start", (req, me) -> {
            String number = "-?\\d+(\\.\\d+)?";
            if (req.get("latitude").matches(number) && req.get("longitude").matches(number)) {
                me.latitude = req.get("latitude");
                me.longitude = req.get("longitude");
                me.address = req.get("address");
            }
            List<Map<String, Object>> remarks = new ArrayList<>();
            for (Map.Entry<String, String> e : me.remarks.entrySet()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", e.getKey());
                row.put("nickname", e.getValue());
                remarks.add(row);
            }
            Map<String, Object> reply = ok("成功");
            reply.put("commentNicknameList", remarks);
            return reply;
        });
        authed("Api/UserInfo/MyUserInfo", (req, me) -> {
            Map<String, Object> reply = ok("成功");
            reply.put("userInfo", userInfo(me));
            return reply;
        });
        authed("Api/UserInfo/UpdateNickname", (req, me) -> {
            if (req.get("nickname").isEmpty()) {
                return fail("请输入昵称");
            }
            me.nickname = req.get("nickname");
            return ok("修改成功");
        });
        authed("Api/UserInfo/UpdateSex", (req, me) -> {
            if (!req.get("sex").matches("[01]")) {
                return fail("请选择性别");
            }
            me.sex = req.get("sex");
            return ok("修改成功");
        });
        authed("Api/UserInfo/UpdateBirthday", (req, me) -> {
            if (!req.get("birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                return fail("请选择生日");
            }
            me.birthday = req.get("birthday");
            me.age = req.get("age");
            me.constellation = req.get("constellation");
            return ok("修改成功");
        });
        authed("Api/UserInfo/UpdateHead", (req, me) -> {
            if (!req.files.containsKey("headFile")) {
                return fail("请选择头像");
            }
            me.head = GameServer.fileUrl(req.files.get("headFile"));
            return ok("修改成功");
        });
        authed("Api/UserInfo/UploadPic", (req, me) -> {
            if (!req.files.containsKey("picFile")) {
                return fail("请选择图片");
            }
            String url = GameServer.fileUrl(req.files.get("picFile"));
            if ("user_photo".equals(req.get("type"))) {
                me.photos.add(0, url);
            }
            Map<String, Object> reply = ok("上传成功");
            reply.put("url", url);
            return reply;
        });
        authed("Api/UserInfo/UserPhotoList", (req, me) -> {
            Map<String, Object> reply = ok("成功");
            reply.put("list", new ArrayList<>(me.photos));
            return reply;
        });
        authed("Api/UserInfo/UserDetail", (req, me) -> {
            User user = BY_ID.get(req.get("userId"));
            if (user == null) {
                return fail("用户不存在");
            }
            String remark = me.remarks.get(user.userId);
            Map<String, Object> reply = ok("成功");
            reply.put("userId", user.userId);
            reply.put("head", user.head);
            reply.put("nickname", remark != null ? remark : user.nickname);
            reply.put("realNickname", user.nickname);
            reply.put("sex", user.sex);
            reply.put("age", user.age);
            reply.put("constellation", user.constellation);
            reply.put("distance", distance(me, user));
            reply.put("lastLoginTime", sinceText(user.lastLoginAt));
            reply.put("cityName", cityName(user.address));
            reply.put("job", "");
            reply.put("sign", user.sign);
            reply.put("registerDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.registeredAt)));
            reply.put("isFriend", me.friends.contains(user.userId) ? "1" : "0");
            reply.put("photoList", new ArrayList<>(user.photos));
            return reply;
        });
        authed("Api/UserInfo/SetCommentNickname", (req, me) -> {
            if (BY_ID.get(req.get("userId")) == null) {
                return fail("用户不存在");
            }
            if (req.get("commentNickname").isEmpty()) {
                return fail("请输入名称");
            }
            me.remarks.put(req.get("userId"), req.get("commentNickname"));
            return ok("备注已保存");
        });
        installFriends();
    }

    private static void installFriends() {
        authed("Api/Friend/FriendInvite", (req, me) -> {
            User other = BY_ID.get(req.get("otherUserId"));
            if (other == null) {
                return fail("用户不存在");
            }
            if (other == me) {
                return fail("不能添加自己为好友");
            }
            if (me.friends.contains(other.userId)) {
                return fail("你们已经是好友了");
            }
            for (FriendInvite invite : FRIEND_INVITES) {
                if ("wait".equals(invite.status) && invite.fromId.equals(other.userId) && invite.toId.equals(me.userId)) {
                    accept(invite);
                    return ok("对方也邀请了你，已成为好友");
                }
                if ("wait".equals(invite.status) && invite.fromId.equals(me.userId) && invite.toId.equals(other.userId)) {
                    return ok("已发送过邀请，请等待对方同意");
                }
            }
            FriendInvite invite = new FriendInvite();
            invite.id = UUID.randomUUID().toString().replace("-", "");
            invite.fromId = me.userId;
            invite.toId = other.userId;
            invite.status = "wait";
            FRIEND_INVITES.add(invite);
            return ok("好友邀请已发送");
        });
        authed("Api/Friend/FriendInviteList", (req, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = FRIEND_INVITES.size() - 1; i >= 0; i--) {
                FriendInvite invite = FRIEND_INVITES.get(i);
                if (invite.toId.equals(me.userId)) {
                    Map<String, Object> row = brief(BY_ID.get(invite.fromId));
                    row.put("friendInviteId", invite.id);
                    row.put("inviteStatus", invite.status);
                    list.add(row);
                }
            }
            Map<String, Object> reply = ok("成功");
            reply.put("list", list);
            return reply;
        });
        authed("Api/Friend/FriendAcceptInvite", (req, me) -> {
            for (FriendInvite invite : FRIEND_INVITES) {
                if (invite.id.equals(req.get("friendInviteId")) && invite.toId.equals(me.userId)) {
                    if (!"wait".equals(invite.status)) {
                        return fail("已经同意过该邀请");
                    }
                    accept(invite);
                    return ok("已添加为好友");
                }
            }
            return fail("邀请不存在");
        });
        authed("Api/Friend/FriendList", (req, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : me.friends) {
                list.add(brief(BY_ID.get(id)));
            }
            Map<String, Object> reply = ok("成功");
            reply.put("list", list);
            return reply;
        });
        authed("Api/Friend/SearchUserByPhone", (req, me) -> {
            String phone = req.get("phone");
            if (phone.isEmpty()) {
                return fail("请输入手机号");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            User user = BY_PHONE.get(phone);
            if (user != null && user != me) {
                list.add(brief(user));
            }
            Map<String, Object> reply = ok(list.isEmpty() ? "没有找到该用户" : "成功");
            reply.put("list", list);
            return reply;
        });
        authed("Api/Friend/DeleteFriend", (req, me) -> {
            User other = BY_ID.get(req.get("otherUserId"));
            if (other == null || !me.friends.contains(other.userId)) {
                return fail("对方不是你的好友");
            }
            me.friends.remove(other.userId);
            other.friends.remove(me.userId);
            return ok("已删除好友");
        });
    }

    private static void accept(FriendInvite invite) {
        invite.status = "accept";
        BY_ID.get(invite.fromId).friends.add(invite.toId);
        BY_ID.get(invite.toId).friends.add(invite.fromId);
    }

    private static void signIn(User user) {
        if (user.token != null) {
            BY_TOKEN.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.lastLoginAt = System.currentTimeMillis();
        BY_TOKEN.put(user.token, user);
    }

    /** Great-circle distance between the two users' last reported positions. */
    private static String distance(User a, User b) {
        if (a.latitude.isEmpty() || b.latitude.isEmpty()) {
            return "未知距离";
        }
        double lat1 = Math.toRadians(Double.parseDouble(a.latitude)), lat2 = Math.toRadians(Double.parseDouble(b.latitude));
        double dLon = Math.toRadians(Double.parseDouble(b.longitude) - Double.parseDouble(a.longitude));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        double meters = 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
        return meters < 1000 ? Math.round(meters) + "m" : String.format("%.1fkm", meters / 1000);
    }

    private static String sinceText(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        return minutes < 24 * 60 ? minutes / 60 + "小时前" : minutes / (24 * 60) + "天前";
    }

    /** The city part of a reported address, e.g. "广东省深圳市南山区..." gives "深圳市". */
    private static String cityName(String address) {
        Matcher m = Pattern.compile("(?:省|自治区)?([^省区]*?(?:市|自治州|地区|盟))").matcher(address);
        return m.find() ? m.group(1) : "";
    }
}
