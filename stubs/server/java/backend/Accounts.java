/* Part of the stand-in for the errands app's back end (see Server.java). */
package backend;

import backend.Req.Refused;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, their sessions, the SMS codes and the address book of the stand-in back end.
 * Callers hold the server's lock.
 */
final class Accounts {
    /** A code stays valid for ten minutes and is used up by the request that accepts it. */
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    /**
     * Keeps users, session tokens, one current SMS code per mobile and the address book in memory,
     * and answers the account and address requests. Each handler checks its input through Req and
     * the private helpers, refuses with a Refused carrying an HTTP status and a message, and
     * otherwise changes state and answers with Req.ok. Sessions map random 32-hex-digit tokens to
     * user ids; auth accepts a token only with a matching userId header, and owner also rejects
     * body fields that name another user. A code is checked against its mobile's latest entry, its
     * expiry and its text, and is marked used only after the request's other checks have passed,
     * so a refused request leaves it usable. Changing the password or the phone number ends every
     * session of that user, and passwords are stored as salted SHA-256 hashes.
     */
    static final class User {
        int id;
        String mobile;
        String salt;
        String passwordHash;
        String nickname;
        String avatarUrl;
    }

    static final class Code {
        String code;
        long expires;
        boolean used;
    }

    /** Field names are the JSON keys of the app's SerachAddresBean.Addres. */
    static final class Address {
        int id;
        String realname;
        String mobile;
        String province;
        String city;
        String area;
        String street;
        String address;
        double lat;
        double lng;
        int isdefault;
        transient int userId;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final List<Address> addresses = new ArrayList<>();
    private int nextUserId = 1;
    private int nextAddressId = 1;

    // ---------------------------------------------------------------- sessions

    /** The user a request speaks for: the token must be one we issued, to the user named in the userId header. */
    int auth(Req r) {
        Integer uid = r.token == null ? null : sessions.get(r.token);
        if (uid == null || r.userId == null || !r.userId.trim().equals(String.valueOf(uid))) {
            throw new Refused(401, "登录已失效，请重新登录");
        }
        return uid;
    }

    /** auth, and any of the given body fields naming a user must name the same one. */
    int owner(Req r, String... userKeys) {
        int uid = auth(r);
        for (String key : userKeys) {
            Integer named = r.intOrNull(key);
            if (named != null && named != uid) {
                throw new Refused(403, "不能操作其他用户的数据");
            }
        }
        return uid;
    }

    private Map<String, Object> session(User u, String message) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        sessions.put(token, u.id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", u.id);
        data.put("userToken", token);
        return Req.ok(message, data);
    }

    private void endSessions(int uid) {
        sessions.values().removeIf(v -> v == uid);
    }

    // ---------------------------------------------------------------- codes

    /** Common/sendAndSaveCheckCode: the SMS gateway's stand-in prints the code instead of texting it. */
    Map<String, Object> sendCode(Req r) {
        String mobile = mobile(r, "mobile");
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        codes.put(mobile, c);
        System.out.println("[短信] 发送到 " + mobile + " 的验证码：" + c.code);
        return Req.ok("验证码已发送", null);
    }

    String lastCode(String mobile) {
        Code c = codes.get(mobile);
        return c == null ? null : c.code;
    }

    private Code checkCode(String mobile, String code) {
        Code c = codes.get(mobile);
        if (c == null || c.used) {
            throw new Refused(400, "请先获取验证码");
        }
        if (System.currentTimeMillis() > c.expires) {
            throw new Refused(400, "验证码已过期，请重新获取");
        }
        if (!c.code.equals(code)) {
            throw new Refused(400, "验证码错误");
        }
        return c;
    }

    // ---------------------------------------------------------------- users

    /** user/userRegister: mobile, password, code. */
    Map<String, Object> register(Req r) {
        String mobile = mobile(r, "mobile");
        String password = password(r, "password");
        Code c = checkCode(mobile, r.str("code"));
        if (byMobile(mobile) != null) {
            throw new Refused(409, "该手机号已注册，请直接登录");
        }
        c.used = true;
        User u = newUser(mobile);
        setPassword(u, password);
        return session(u, "注册成功");
    }

    /** user/userLogin: mobile, password. */
    Map<String, Object> login(Req r) {
        User u = byMobile(mobile(r, "mobile"));
        String password = r.str("password");
        if (u == null) {
            throw new Refused(404, "该手机号未注册");
        }
        if (u.passwordHash == null) {
            throw new Refused(400, "该账号未设置密码，请用短信验证码登录");
        }
        if (!hash(u.salt, password).equals(u.passwordHash)) {
            throw new Refused(400, "密码错误");
        }
        return session(u, "登录成功");
    }

    /** user/userQuickLogin: mobile, code; a new number is registered. */
    Map<String, Object> quickLogin(Req r) {
        String mobile = mobile(r, "mobile");
        checkCode(mobile, r.str("code")).used = true;
        User u = byMobile(mobile);
        return session(u != null ? u : newUser(mobile), "登录成功");
    }

    /** user/updatePwd: mobile, newPwd, code (the user has forgotten the password, so no token). */
    Map<String, Object> updatePassword(Req r) {
        String mobile = mobile(r, "mobile");
        User u = byMobile(mobile);
        if (u == null) {
            throw new Refused(404, "该手机号未注册");
        }
        String password = password(r, "newPwd");
        checkCode(mobile, r.str("code")).used = true;
        setPassword(u, password);
        endSessions(u.id);
        return Req.ok("密码修改成功", null);
    }

    /** user/updateUserPhone: oldPhoneNumber, oldCheckCode, newPhoneNumber, newCheckCode. */
    Map<String, Object> updatePhone(Req r) {
        User u = users.get(owner(r, "userId"));
        String oldMobile = mobile(r, "oldPhoneNumber");
        String newMobile = mobile(r, "newPhoneNumber");
        if (!oldMobile.equals(u.mobile)) {
            throw new Refused(403, "原手机号不是当前账号的手机号");
        }
        User other = byMobile(newMobile);
        if (other != null) {
            throw new Refused(409, other == u ? "新手机号与原手机号相同" : "该手机号已被其他账号使用");
        }
        Code oldCode = checkCode(oldMobile, r.str("oldCheckCode"));
        Code newCode = checkCode(newMobile, r.str("newCheckCode"));
        oldCode.used = true;
        newCode.used = true;
        u.mobile = newMobile;
        endSessions(u.id);
        return Req.ok("手机号修改成功", null);
    }

    /** user/updateUserNickname: userId, userNickName. */
    Map<String, Object> updateNickname(Req r) {
        User u = users.get(owner(r, "userId"));
        String nickname = r.text("userNickName", "昵称");
        if (nickname.length() > 20) {
            throw new Refused(400, "昵称不能超过 20 个字");
        }
        u.nickname = nickname;
        return Req.ok("修改成功", null);
    }

    /** user/uploadUserHeadImg: userId, userAvartarUrl (a URL answered by Common/UploadPicture). */
    Map<String, Object> updateAvatar(Req r) {
        User u = users.get(owner(r, "userId"));
        String url = r.text("userAvartarUrl", "头像地址");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new Refused(400, "头像地址无效");
        }
        u.avatarUrl = url;
        return Req.ok("修改成功", null);
    }

    // ---------------------------------------------------------------- addresses

    /** user/searchUserAddressList: id (the user). */
    Map<String, Object> listAddresses(Req r) {
        int uid = owner(r, "id", "userId");
        List<Address> list = new ArrayList<>();
        for (Address a : addresses) {
            if (a.userId == uid) {
                list.add(a);
            }
        }
        return Req.ok("查询成功", list);
    }

    /** user/addUserAddress and user/updateUserAddress (with addressId). */
    Map<String, Object> saveAddress(Req r, boolean update) {
        int uid = owner(r, "userId", "id");
        Address a;
        if (update) {
            a = address(uid, r.integer("addressId"));
        } else {
            a = new Address();
            a.userId = uid;
        }
        String realname = r.text("realName", "收货人");
        String mobile = r.text("mobile", "联系电话");
        String street = r.text("street", "地址");
        String detail = r.text("address", "详细地址");
        double lat = r.dbl("lat");
        double lng = r.dbl("lng");
        if (lat == 0 || lng == 0 || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            throw new Refused(400, "请选择地址");
        }
        String province = String.valueOf(r.integer("province"));
        String city = String.valueOf(r.integer("city"));
        String area = String.valueOf(r.integer("area"));
        Integer isDefault = r.intOrNull("isDefault");
        a.realname = realname;
        a.mobile = mobile;
        a.street = street;
        a.address = detail;
        a.lat = lat;
        a.lng = lng;
        a.province = province;
        a.city = city;
        a.area = area;
        if (!update) {
            a.id = nextAddressId++;
            addresses.add(a);
        }
        if (isDefault != null && isDefault == 1) {
            makeDefault(a);
        } else if (isDefault != null) {
            a.isdefault = 0;
        }
        return Req.ok(update ? "修改成功" : "添加成功", null);
    }

    /** user/deleteUserAddress: id (the user), addressId. */
    Map<String, Object> deleteAddress(Req r) {
        int uid = owner(r, "id", "userId");
        addresses.remove(address(uid, r.integer("addressId")));
        return Req.ok("删除成功", null);
    }

    /** user/setUpDefaultAddress: id (the user), addressId; a user has one default address. */
    Map<String, Object> setDefault(Req r) {
        int uid = owner(r, "id", "userId");
        makeDefault(address(uid, r.integer("addressId")));
        return Req.ok("设置成功", null);
    }

    private void makeDefault(Address chosen) {
        for (Address a : addresses) {
            if (a.userId == chosen.userId) {
                a.isdefault = a == chosen ? 1 : 0;
            }
        }
    }

    private Address address(int uid, int id) {
        for (Address a : addresses) {
            if (a.id == id) {
                if (a.userId != uid) {
                    throw new Refused(403, "不能操作其他用户的地址");
                }
                return a;
            }
        }
        throw new Refused(404, "地址不存在");
    }

    // ---------------------------------------------------------------- helpers

    private User newUser(String mobile) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.nickname = "用户" + mobile.substring(mobile.length() - 4);
        users.put(u.id, u);
        return u;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private void setPassword(User u, String password) {
        byte[] b = new byte[8];
        random.nextBytes(b);
        u.salt = hex(b);
        u.passwordHash = hash(u.salt, password);
    }

    private static String mobile(Req r, String key) {
        String s = r.text(key, "手机号");
        if (!s.matches("1\\d{10}")) {
            throw new Refused(400, "手机号格式不正确：" + s);
        }
        return s;
    }

    private static String password(Req r, String key) {
        String p = r.str(key);
        if (p == null || p.length() < 6) {
            throw new Refused(400, "密码至少 6 位");
        }
        return p;
    }

    static String hash(String salt, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((salt + ":" + text).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
