/*
 * Keeps a JVM-wide set of accounts, homes, members, labels, dictionaries and the phone's session
 * in memory, reached through get(), which also empties every home's devices and label serials once
 * SimModel.get() returns a new model. Account and home calls return a result code and report
 * outcomes as events posted through SimModel.post; syncDevices then marks the master devices of
 * the signed-in account's approved homes as added and logs new ones in. start() must run before
 * baseUrl(), since the HTTP server exists only after listen(); it serves loopback requests on two
 * daemon threads through handle(), keeping mails and uploads until reset().
 */
package com.galmevo.sim;

import com.galmevo.community.data.ClibCmnty;
import com.galmevo.community.data.ClibCmntyDict;
import com.galmevo.community.data.ClibCmntyDictItem;
import com.galmevo.community.data.ClibCmntyHomeHis;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.data.ClibCmntyUserInfo;
import com.galmevo.community.data.ClibServerNotify;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevDigest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the vendor's cloud (tests and tries only). Behind the native device library: a plain
 * in-memory sign-in service with accounts registered through the app (a wrong password is refused),
 * the homes of the accounts with members, roles, join requests, share codes, labels and the
 * key/value dictionary, and the session of this phone. Besides the phone's weak (unregistered)
 * user it knows the accounts of accounts.txt (user, password, bound e-mail), and the phone starts
 * signed in with the first of them (else as the weak user). The devices of the homes the session
 * belongs to are the ones the library shows (SimDevice.mAdded). Results go back as the library sends
 * them, through SimModel.post (community events 2100-2299). It lives for the JVM, as a server would;
 * a new SimModel (a reset device network) takes the devices out of every home.
 * <p>
 * Its HTTP servers, on this machine once {@link #start()} ran (127.0.0.1; the setting
 * "galmevo.cloud.server" points the app's cloud URLs at them): password retrieval
 * (/cgi-bin/linkuser, the new password mailed), file uploads (/InternalApi/WujiaApp/DataStore:
 * feedback, detect logs), crash upload (/post.php), the lamp shop (/managecgi/app/auth,
 * product_list, binary_stream_read_image, from lamps.json), the air conditioner share data
 * (/cgi-bin/wu_report_srv/get_share_element, /share/*.html). It keeps what it is sent.
 */
public class SimCloud {
    /** Library event numbers (CmntyEventMapper maps them to the kit events). */
    public static final int EV_INFO_ALL = 2101;
    public static final int EV_CMNTY_INFO = 2102;
    public static final int EV_DEL_FAIL = 2103;
    public static final int EV_ADD_DEV_FAIL = 2104;
    public static final int EV_DEV_LIST = 2105;
    public static final int EV_JOIN_OK = 2107;
    public static final int EV_MEMBER_EDIT_FAIL = 2108;
    public static final int EV_MEMBER_DEL_FAIL = 2109;
    public static final int EV_CREATE_FAIL = 2110;
    public static final int EV_JOIN_EXIST = 2111;
    public static final int EV_SHARE_CODE = 2113;
    public static final int EV_EDIT_NAME_FAIL = 2116;
    public static final int EV_CREATE_OK = 2117;
    public static final int EV_RECYCLED = 2118;
    public static final int EV_JOIN_FAIL = 2119;
    public static final int EV_USER_CREATE_FAIL = 2120;
    public static final int EV_USER_CREATE_OK = 2121;
    public static final int EV_LOGIN_FAIL = 2122;
    public static final int EV_LOGIN_OK = 2123;
    public static final int EV_LOGOUT_OK = 2125;
    public static final int EV_PWD_OK = 2130;
    public static final int EV_PWD_FAIL = 2131;
    public static final int EV_SHARE_CODE_FAIL = 2134;
    public static final int EV_LABEL_ADD_OK = 2140;
    public static final int EV_LABEL_ADD_FAIL = 2141;
    public static final int EV_LABEL_DEL_OK = 2142;
    public static final int EV_LABEL_DEL_FAIL = 2143;
    public static final int EV_LABEL_BIND_OK = 2144;
    public static final int EV_LABEL_BIND_FAIL = 2145;
    public static final int EV_SERVER_MSG = 2150;
    public static final int EV_KICKED_PWD = 2154;
    public static final int EV_DICT_CHANGE = 2163;
    public static final int EV_DICT_SET_OK = 2164;
    public static final int EV_DICT_DEL_OK = 2166;
    public static final int EV_DICT_QUERY_FAIL = 2172;
    public static final int EV_WAIT_AUTH = 2192;
    public static final int EV_NICK_OK = 2198;
    public static final int EV_NICK_FAIL = 2199;
    public static final int EV_ROLE_OK = 2200;
    public static final int EV_ROLE_FAIL = 2201;
    public static final int EV_MEMBER_LOG = 2202;
    public static final int EV_SAFE_ADD_DEV = 2203;

    /** Account errors of the service (CmntyEventMapper.mapLnkgLoginErrNo). */
    public static final int LA_ACCOUNT_EXIST = 5;
    public static final int LA_NOT_EXIST = 4;
    public static final int LA_PASSWD_ERR = 8;

    /** Results of adding a device by its serial number through the server (event 2203). */
    public static final int SAFE_ADD_OK = 0;
    public static final int SAFE_ADD_BAD_HOME = 1;
    public static final int SAFE_ADD_BAD_SN = 2;
    public static final int SAFE_ADD_DEV_BELONG = 4;

    /** History record types: joined, refused. */
    public static final int HIS_JOINED = 1;
    public static final int HIS_REFUSED = 4;

    public static final String SETTING = "galmevo.cloud.server";
    /** The shared secret the upload URLs are signed with (nonce + timestamp + secret, MD5). */
    public static final String UPLOAD_SECRET = "YOUR_UPLOAD_SHARED_SECRET";
    /** Seconds a user must wait between two password retrievals. */
    public static final int RETRIEVE_INTERVAL_S = 60;

    /** A share code is valid for 10 minutes. */
    private static final long SHARE_CODE_LIFE_MS = 10 * 60 * 1000;
    /** The accounts the cloud knows: user password e-mail (- = none). */
    private static final String ACCOUNTS = "com/galmevo/sim/accounts.txt";
    private static final String LAMPS = "com/galmevo/sim/lamps.json";
    private static final String WEAK_USER_NAME = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";

    /** An account of the service. */
    public static class Account {
        public final int mId;
        public final String mName;
        public String mPassword;
        public String mNickName;
        public byte mRoleId;
        public final boolean mWeak;
        /** Bound e-mail, null if none. */
        public String mEmail;

        Account(int id, String name, String password, String nickName, boolean weak) {
            mId = id;
            mName = name;
            mPassword = password;
            mNickName = nickName;
            mWeak = weak;
        }
    }

    /** A member of a home: the account, its level (0 waiting for approval) and remark. */
    public static class Member {
        public final Account mAccount;
        public int mLevel;
        public String mRemark;
        public int mInviterId;
        public final int mJoinTime;

        Member(Account account, int level, int inviterId) {
            mAccount = account;
            mLevel = level;
            mInviterId = inviterId;
            mJoinTime = now();
        }
    }

    /** A home: members (the creator first), labels, devices (serial numbers), dictionary. */
    public static class Home {
        public final int mHandle;
        public final int mId;
        public String mName;
        public int mType;
        public boolean mNeedApproval;
        /** Created with its account, it cannot be deleted. */
        public final boolean mDefault;
        public final List<Member> mMembers = new ArrayList<>();
        public final List<ClibCmntyLabel> mLabels = new ArrayList<>();
        public final List<ClibCmntyHomeHis> mHistory = new ArrayList<>();
        public final Set<Long> mSns = new LinkedHashSet<>();
        public final Map<String, byte[]> mDict = new LinkedHashMap<>();
        public String mShareCode;
        public long mShareCodeTime;
        public int mShareInviter;
        private int mNextLabelId = 1;

        Home(int handle, int id, String name, boolean isDefault) {
            mHandle = handle;
            mId = id;
            mName = name;
            mDefault = isDefault;
        }

        public Member member(int userId) {
            for (Member member : mMembers) {
                if (member.mAccount.mId == userId) {
                    return member;
                }
            }
            return null;
        }

        public ClibCmntyLabel label(int id) {
            for (ClibCmntyLabel label : mLabels) {
                if (label.mId == id) {
                    return label;
                }
            }
            return null;
        }
    }

    /** A mail the cloud sent. */
    public static class Mail {
        public final String mTo;
        public final String mSubject;
        public final String mBody;

        Mail(String to, String subject, String body) {
            mTo = to;
            mSubject = subject;
            mBody = body;
        }
    }

    /** A file the cloud received. */
    public static class Upload {
        /** The directories and name from the URL, e.g. app_feedback/android/x.zip. */
        public final String mPath;
        public final byte[] mData;

        Upload(String path, byte[] data) {
            mPath = path;
            mData = data;
        }
    }

    private static SimCloud sInstance;

    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final List<Home> mHomes = new ArrayList<>();
    private final Account mWeakUser;
    /** The account this phone is signed in with. */
    private Account mUser;
    private int mActiveHomeId;
    private byte mLanguage;
    private ClibServerNotify mNotice;
    private SimModel mModel;
    private int mNextUserId = 1000;
    private int mNextHomeId = 1;
    private int mNextShare = 1;
    private final List<Mail> mOutbox = new ArrayList<>();
    private final List<Upload> mUploads = new ArrayList<>();
    private final Map<String, Long> mLastRetrieve = new HashMap<>();
    private final Map<String, String> mLampTokens = new HashMap<>();
    private final Random mRandom = new Random();
    private String mLampsJson;
    private HttpServer mServer;

    public static synchronized SimCloud get() {
        if (sInstance == null) {
            sInstance = new SimCloud();
        }
        sInstance.checkModel();
        return sInstance;
    }

    /** Starts the HTTP servers once, points the app at them and returns the cloud. */
    public static synchronized SimCloud start() {
        SimCloud cloud = get();
        if (cloud.mServer == null) {
            cloud.listen();
        }
        System.setProperty(SETTING, cloud.baseUrl());
        return cloud;
    }

    /**
     * Forgets the mails, uploads and shop sessions and gives the accounts of accounts.txt their
     * password and e-mail back (between tests); the homes and the session stay, it keeps listening.
     */
    public static synchronized void reset() {
        if (sInstance != null) {
            synchronized (sInstance) {
                sInstance.mOutbox.clear();
                sInstance.mUploads.clear();
                sInstance.mLastRetrieve.clear();
                sInstance.mLampTokens.clear();
                sInstance.loadAccounts();
            }
        }
    }

    private SimCloud() {
        mWeakUser = new Account(mNextUserId++, WEAK_USER_NAME, "", "", true);
        mAccounts.put(mWeakUser.mName, mWeakUser);
        newHome(mWeakUser, "My home", true);
        mUser = mWeakUser;
        mModel = SimModel.get();
        loadAccounts();
        mLampsJson = JSONArray.parseArray(readText(LAMPS)).toJSONString();
    }

    /**
     * The accounts of accounts.txt (user password e-mail), each with its first home; the phone
     * starts signed in with the first one, as that file says. Known ones get their password and
     * e-mail back.
     */
    private void loadAccounts() {
        for (String line : readText(ACCOUNTS).split("\n")) {
            String[] c = line.trim().split("\\s+");
            if (line.trim().startsWith("#") || c.length < 3) {
                continue;
            }
            Account account = mAccounts.get(c[0]);
            if (account == null) {
                account = new Account(mNextUserId++, c[0], c[1], "", false);
                mAccounts.put(account.mName, account);
                newHome(account, "", true);
                if (mUser == mWeakUser) {
                    mUser = account;
                }
            }
            account.mPassword = c[1];
            account.mEmail = "-".equals(c[2]) ? null : c[2];
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** A new device network has none of the old devices in a home. */
    private synchronized void checkModel() {
        SimModel model = SimModel.get();
        if (model != mModel) {
            mModel = model;
            for (Home home : mHomes) {
                home.mSns.clear();
                for (ClibCmntyLabel label : home.mLabels) {
                    label.mSns = new long[0];
                }
            }
        }
    }

    private SimModel model() {
        return mModel;
    }

    private Home newHome(Account creator, String name, boolean isDefault) {
        int id = mNextHomeId++;
        Home home = new Home(0x08000000 + id, id, name, isDefault);
        home.mMembers.add(new Member(creator, ClibCmntyMember.LEVEL_SU, creator.mId));
        mHomes.add(home);
        return home;
    }

    /** A home by handle or by id (the app passes either). */
    public synchronized Home home(int handleOrId) {
        for (Home home : mHomes) {
            if (home.mHandle == handleOrId || home.mId == handleOrId) {
                return home;
            }
        }
        return null;
    }

    public synchronized Account account(String name) {
        return mAccounts.get(name);
    }

    public synchronized Account user() {
        return mUser;
    }

    /** The account this phone is signed in with (the weak user when signed out). */
    public synchronized Account currentUser() {
        return mUser;
    }

    /** Homes the signed-in account is a member of (approved). */
    public synchronized List<Home> myHomes() {
        List<Home> homes = new ArrayList<>();
        for (Home home : mHomes) {
            Member member = home.member(mUser.mId);
            if (member != null && member.mLevel > ClibCmntyMember.LEVEL_NONE) {
                homes.add(home);
            }
        }
        return homes;
    }

    private Home myHome(int handleOrId) {
        Home home = home(handleOrId);
        return home != null && myHomes().contains(home) ? home : null;
    }

    /** The home set active, else the first one. */
    private Home activeHome() {
        Home home = myHome(mActiveHomeId);
        List<Home> homes = myHomes();
        return home != null || homes.isEmpty() ? home : homes.get(0);
    }

    private int myLevel(Home home) {
        Member member = home.member(mUser.mId);
        return member == null ? 0 : member.mLevel;
    }

    private void post(int event, int handle, int err) {
        model().post(event, handle, err);
    }

    /** Shows the devices of the session's homes, as the library lists them, and logs new ones in. */
    private void syncDevices() {
        Set<Long> sns = new LinkedHashSet<>();
        for (Home home : myHomes()) {
            sns.addAll(home.mSns);
        }
        for (SimDevice dev : model().devices()) {
            if (dev.isSlave()) {
                continue;
            }
            boolean show = sns.contains(dev.mSn);
            if (show && !dev.mAdded) {
                dev.mAdded = true;
                model().relogin(dev.mHandle, dev.mUserPwd != null ? dev.mUserPwd : dev.mPassword);
            } else if (!show && dev.mAdded) {
                dev.mAdded = false;
                dev.mLogin = false;
                dev.mOnline = false;
            }
        }
    }

    // ---------------------------------------------------------------- accounts

    public synchronized void setLanguage(byte lang) {
        mLanguage = lang;
    }

    /** The library reports the saved session once the module is set up. */
    public synchronized void reportSession() {
        syncDevices();
        post(EV_INFO_ALL, 0, 0);
    }

    public synchronized int createUser(String name, String pwd, String nickName) {
        if (name == null || name.trim().isEmpty() || pwd == null || pwd.isEmpty()) {
            return Clib.RS_INVALID_PARAM;
        }
        if (mAccounts.containsKey(name)) {
            post(EV_USER_CREATE_FAIL, 0, LA_ACCOUNT_EXIST);
            return Clib.RS_OK;
        }
        Account account = new Account(mNextUserId++, name, pwd, nickName == null ? "" : nickName, false);
        mAccounts.put(name, account);
        // the service gives every new account its first home
        newHome(account, "", true);
        post(EV_USER_CREATE_OK, 0, 0);
        return Clib.RS_OK;
    }

    public synchronized int login(String name, String pwd) {
        if (name == null || pwd == null) {
            return Clib.RS_INVALID_PARAM;
        }
        Account account = mAccounts.get(name);
        if (account == null || account.mWeak) {
            post(EV_LOGIN_FAIL, 0, LA_NOT_EXIST);
        } else if (!account.mPassword.equals(pwd)) {
            post(EV_LOGIN_FAIL, 0, LA_PASSWD_ERR);
        } else {
            signIn(account);
            post(EV_LOGIN_OK, 0, 0);
            // then the new session's homes, as after a sign-out
            post(EV_INFO_ALL, 0, 0);
        }
        return Clib.RS_OK;
    }

    /** Back to the phone's weak user. */
    public synchronized int logout() {
        signIn(mWeakUser);
        post(EV_LOGOUT_OK, 0, 0);
        post(EV_INFO_ALL, 0, 0);
        return Clib.RS_OK;
    }

    public synchronized int relogin() {
        post(EV_LOGIN_OK, 0, 0);
        return Clib.RS_OK;
    }

    private void signIn(Account account) {
        mUser = account;
        mActiveHomeId = 0;
        syncDevices();
    }

    public synchronized boolean checkPassword(String name, String pwd) {
        Account account = mAccounts.get(name);
        return account != null && !account.mWeak && account.mPassword.equals(pwd);
    }

    public synchronized int modifyPassword(String oldPwd, String newPwd) {
        if (mUser.mWeak || newPwd == null || newPwd.isEmpty() || !mUser.mPassword.equals(oldPwd)) {
            post(EV_PWD_FAIL, 0, 0);
        } else {
            mUser.mPassword = newPwd;
            post(EV_PWD_OK, 0, 0);
        }
        return Clib.RS_OK;
    }

    public synchronized int modifyNickName(String nickName) {
        if (nickName == null || nickName.isEmpty()) {
            post(EV_NICK_FAIL, 0, 0);
        } else {
            mUser.mNickName = nickName;
            post(EV_NICK_OK, 0, 0);
            post(EV_INFO_ALL, 0, 0);
        }
        return Clib.RS_OK;
    }

    public synchronized int modifyRole(byte role) {
        if (role < 0 || role > 7) {
            post(EV_ROLE_FAIL, 0, 0);
        } else {
            mUser.mRoleId = role;
            post(EV_ROLE_OK, 0, 0);
            post(EV_INFO_ALL, 0, 0);
        }
        return Clib.RS_OK;
    }

    public synchronized void fillUser(ClibCmntyUserInfo info) {
        info.mUserId = mUser.mId;
        info.mAccountName = mUser.mName;
        info.mUserNickName = mUser.mNickName;
        info.mRoldId = mUser.mRoleId;
        info.mWeakUser = mUser.mWeak;
        info.mIdentity = 0;
    }

    public synchronized byte language() {
        return mLanguage;
    }

    /** The server sends a notice to the phone (event 2150 → 543). */
    public synchronized void sendNotice(int type, String cnMsg, String enMsg) {
        mNotice = new ClibServerNotify();
        mNotice.mTYpe = type;
        mNotice.mCnMsg = cnMsg;
        mNotice.mEnMsg = enMsg;
        post(EV_SERVER_MSG, 0, 0);
    }

    /** The password is changed on another phone: the server ends this phone's session (2154 → 544, -18). */
    public synchronized void changePasswordElsewhere(String newPwd) {
        mUser.mPassword = newPwd;
        post(EV_KICKED_PWD, 0, 0);
    }

    public synchronized void fillNotice(ClibServerNotify notify) {
        if (mNotice != null) {
            notify.mTYpe = mNotice.mTYpe;
            notify.mCnMsg = mNotice.mCnMsg;
            notify.mEnMsg = mNotice.mEnMsg;
        }
    }

    // ---------------------------------------------------------------- homes

    public synchronized List<ClibCmnty> cmnties() {
        List<ClibCmnty> list = new ArrayList<>();
        for (Home home : myHomes()) {
            ClibCmnty cmnty = new ClibCmnty();
            fillCmnty(home, cmnty);
            list.add(cmnty);
        }
        return list;
    }

    public synchronized int fillCmnty(int handle, ClibCmnty cmnty) {
        Home home = myHome(handle);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        fillCmnty(home, cmnty);
        return Clib.RS_OK;
    }

    private void fillCmnty(Home home, ClibCmnty cmnty) {
        cmnty.mHandle = home.mHandle;
        cmnty.mId = home.mId;
        cmnty.mName = home.mName;
        cmnty.mIsOnline = model().isNetUp();
        cmnty.mNeedApproval = home.mNeedApproval;
        cmnty.mShareCode = home.mShareCode;
        List<ClibCmntyMember> members = new ArrayList<>();
        for (Member member : home.mMembers) {
            ClibCmntyMember m = new ClibCmntyMember();
            m.mId = member.mAccount.mId;
            m.mLevel = member.mLevel;
            m.mRoleId = member.mAccount.mRoleId;
            m.mInviterId = member.mInviterId;
            m.mJoinTime = member.mJoinTime;
            m.mLoginTime = member.mAccount == mUser ? now() : member.mJoinTime;
            m.mName = member.mRemark != null ? member.mRemark
                    : !member.mAccount.mNickName.isEmpty() ? member.mAccount.mNickName : member.mAccount.mName;
            members.add(m);
        }
        cmnty.mMembers = members.toArray(new ClibCmntyMember[0]);
        cmnty.mHomeHis = home.mHistory.toArray(new ClibCmntyHomeHis[0]);
        List<ClibCmntyLabel> labels = new ArrayList<>();
        for (ClibCmntyLabel label : home.mLabels) {
            ClibCmntyLabel copy = new ClibCmntyLabel();
            copy.mId = label.mId;
            copy.mName = label.mName;
            copy.mSns = label.mSns == null ? new long[0] : label.mSns.clone();
            labels.add(copy);
        }
        cmnty.mLabels = labels.toArray(new ClibCmntyLabel[0]);
        List<ClibDevDigest> digests = new ArrayList<>();
        for (long sn : home.mSns) {
            SimDevice dev = model().bySn(sn);
            if (dev != null && !dev.isSlave()) {
                digests.add(model().digest(dev));
            }
        }
        cmnty.mWifiDevDigests = digests.toArray(new ClibDevDigest[0]);
    }

    public synchronized int setActive(int homeId) {
        if (myHome(homeId) == null) {
            return Clib.RS_NOT_FOUND;
        }
        mActiveHomeId = myHome(homeId).mId;
        return Clib.RS_OK;
    }

    public synchronized int createHome(String name, int type) {
        if (name == null || name.trim().isEmpty()) {
            post(EV_CREATE_FAIL, 0, 0);
            return Clib.RS_OK;
        }
        Home home = newHome(mUser, name, false);
        home.mType = type;
        post(EV_INFO_ALL, 0, 0);
        post(EV_CREATE_OK, home.mHandle, 0);
        return Clib.RS_OK;
    }

    public synchronized int renameHome(int handle, String name) {
        Home home = myHome(handle);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        if (myLevel(home) < ClibCmntyMember.LEVEL_SU || name == null || name.trim().isEmpty()) {
            post(EV_EDIT_NAME_FAIL, home.mHandle, 0);
        } else {
            home.mName = name;
            post(EV_CMNTY_INFO, home.mHandle, 0);
        }
        return Clib.RS_OK;
    }

    /** The creator deletes a home; its account's first home stays. */
    public synchronized int deleteHome(int handle) {
        Home home = myHome(handle);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        if (home.mDefault) {
            return Clib.RS_HOME_DEL_FAILED;
        }
        if (myLevel(home) < ClibCmntyMember.LEVEL_SU) {
            post(EV_DEL_FAIL, home.mHandle, 0);
            return Clib.RS_OK;
        }
        mHomes.remove(home);
        syncDevices();
        post(EV_INFO_ALL, 0, 0);
        return Clib.RS_OK;
    }

    /** jniCmtyApproval: switches approval of new members (the app passes the home id). */
    public synchronized int setApproval(int handleOrId, boolean on) {
        Home home = myHome(handleOrId);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        if (myLevel(home) < ClibCmntyMember.LEVEL_SU) {
            return Clib.RS_NOT_SUPPORT;
        }
        home.mNeedApproval = on;
        post(EV_CMNTY_INFO, home.mHandle, 0);
        return Clib.RS_OK;
    }

    // ---------------------------------------------------------------- members

    /** jniCmntyMemberEdit: role (portrait) and remark of a member; members edit themselves. */
    public synchronized int editMember(int handle, int memberId, int roleId, String remark) {
        Home home = myHome(handle);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        Member member = home.member(memberId);
        if (member == null || remark == null || remark.isEmpty()
                || (memberId != mUser.mId && myLevel(home) < ClibCmntyMember.LEVEL_SU)) {
            post(EV_MEMBER_EDIT_FAIL, home.mHandle, 0);
        } else {
            member.mRemark = remark;
            post(EV_CMNTY_INFO, home.mHandle, 0);
        }
        return Clib.RS_OK;
    }

    /** jniCmtyEditLevel: the creator makes a member admin (2) or normal (1), or approves one (0 → 1). */
    public synchronized int editLevel(int handle, int memberId, int level) {
        Home home = myHome(handle);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        Member member = home.member(memberId);
        if (member == null || myLevel(home) < ClibCmntyMember.LEVEL_SU || level < ClibCmntyMember.LEVEL_USER
                || level > ClibCmntyMember.LEVEL_ADMIN || member.mLevel == ClibCmntyMember.LEVEL_SU) {
            post(EV_MEMBER_EDIT_FAIL, home.mHandle, 0);
            return Clib.RS_OK;
        }
        boolean approve = member.mLevel == ClibCmntyMember.LEVEL_NONE;
        member.mLevel = level;
        if (approve) {
            addHistory(home, HIS_JOINED, member);
            post(EV_MEMBER_LOG, home.mHandle, 0);
        }
        post(EV_CMNTY_INFO, home.mHandle, 0);
        return Clib.RS_OK;
    }

    /** jniCmntyMemberDel: the creator removes (or refuses) a member; a member removes itself (leaves). */
    public synchronized int deleteMember(int handle, int memberId) {
        Home home = myHome(handle);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        Member member = home.member(memberId);
        boolean self = memberId == mUser.mId;
        if (member == null || member.mLevel == ClibCmntyMember.LEVEL_SU
                || (!self && myLevel(home) < ClibCmntyMember.LEVEL_SU)) {
            post(EV_MEMBER_DEL_FAIL, home.mHandle, 0);
            return Clib.RS_OK;
        }
        home.mMembers.remove(member);
        if (member.mLevel == ClibCmntyMember.LEVEL_NONE) {
            addHistory(home, HIS_REFUSED, member);
            post(EV_MEMBER_LOG, home.mHandle, 0);
        }
        if (self) {
            // the library reports the home as recycled (err = its id), then the new list
            syncDevices();
            post(EV_RECYCLED, home.mHandle, home.mId);
            post(EV_INFO_ALL, 0, 0);
        } else {
            post(EV_CMNTY_INFO, home.mHandle, 0);
        }
        return Clib.RS_OK;
    }

    private void addHistory(Home home, int type, Member member) {
        ClibCmntyHomeHis his = new ClibCmntyHomeHis();
        his.mType = type;
        his.mTime = now();
        his.mUserRoleId = member.mAccount.mRoleId;
        his.mUserName = member.mAccount.mName;
        Account inviter = null;
        for (Account account : mAccounts.values()) {
            if (account.mId == member.mInviterId) {
                inviter = account;
            }
        }
        his.mInviteUserName = inviter == null ? "" : inviter.mName;
        home.mHistory.add(his);
    }

    public synchronized int queryHistory(int homeId) {
        Home home = myHome(homeId);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        post(EV_CMNTY_INFO, home.mHandle, 0);
        post(EV_MEMBER_LOG, home.mHandle, 0);
        return Clib.RS_OK;
    }

    // ---------------------------------------------------------------- sharing

    /** A share code of the form the app's scanner knows (v, 1R, na6, 6yEsLH). */
    public synchronized int requestShareCode(int handle) {
        Home home = myHome(handle);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        if (!model().isNetUp() || myLevel(home) < ClibCmntyMember.LEVEL_ADMIN) {
            post(EV_SHARE_CODE_FAIL, home.mHandle, 0);
            return Clib.RS_OK;
        }
        home.mShareCode = String.format("\"v\":\"1\",\"1R\":\"%d\",\"na6\":\"%08x\",\"6yEsLH\":\"%d\"",
                home.mId, 0x5a17c0de ^ (mNextShare++ * 7919), mUser.mId);
        home.mShareCodeTime = System.currentTimeMillis();
        home.mShareInviter = mUser.mId;
        post(EV_SHARE_CODE, home.mHandle, 0);
        return Clib.RS_OK;
    }

    public synchronized int fillShareCode(ClibCmnty cmnty, int handle) {
        Home home = myHome(handle);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        cmnty.mShareCode = home.mShareCode;
        return Clib.RS_OK;
    }

    /** jniCmntyJoin: joins the home a valid share code belongs to (waits if it needs approval). */
    public synchronized int join(String code, String desc) {
        if (code == null || code.isEmpty()) {
            return Clib.RS_INVALID_PARAM;
        }
        Home target = null;
        for (Home home : mHomes) {
            if (code.equals(home.mShareCode)
                    && System.currentTimeMillis() - home.mShareCodeTime < SHARE_CODE_LIFE_MS) {
                target = home;
            }
        }
        if (target == null) {
            post(EV_JOIN_FAIL, 0, 1);
            return Clib.RS_OK;
        }
        Member member = target.member(mUser.mId);
        if (member != null && member.mLevel > ClibCmntyMember.LEVEL_NONE) {
            post(EV_JOIN_EXIST, 0, 0);
            return Clib.RS_OK;
        }
        if (member == null) {
            member = new Member(mUser, ClibCmntyMember.LEVEL_NONE, target.mShareInviter);
            target.mMembers.add(member);
        }
        if (target.mNeedApproval) {
            post(EV_WAIT_AUTH, 0, 0);
            return Clib.RS_OK;
        }
        member.mLevel = ClibCmntyMember.LEVEL_USER;
        addHistory(target, HIS_JOINED, member);
        syncDevices();
        post(EV_INFO_ALL, 0, 0);
        post(EV_JOIN_OK, target.mHandle, 0);
        return Clib.RS_OK;
    }

    // ---------------------------------------------------------------- devices

    /** jniConfAddWifiDev: adds a Wi-Fi device to the active home and logs it in with the password. */
    public synchronized int addWifiDev(String snText, String pwd) {
        long sn;
        try {
            sn = Long.parseLong(snText);
        } catch (NumberFormatException e) {
            return Clib.RS_INVALID_PARAM;
        }
        Home home = activeHome();
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        SimDevice dev = model().bySn(sn);
        if (dev == null || dev.isSlave()) {
            post(EV_ADD_DEV_FAIL, home.mHandle, 1);
            return Clib.RS_OK;
        }
        Home owner = owner(sn);
        if (owner == home) {
            // listed already: logged in it exists, else the password given logs it in
            return dev.mLogin ? Clib.RS_EXIST : model().relogin(dev.mHandle, pwd);
        }
        if (owner != null) {
            post(EV_ADD_DEV_FAIL, home.mHandle, 0);
            return Clib.RS_OK;
        }
        home.mSns.add(sn);
        dev.mUserPwd = pwd;
        post(EV_DEV_LIST, home.mHandle, 0);
        // listed first, then logged in with the password given
        dev.mAdded = true;
        model().relogin(dev.mHandle, pwd);
        return Clib.RS_OK;
    }

    /** jniScanSafeAddDev: the server adds a gateway by its serial number, no password needed. */
    public synchronized int safeAddDev(int handleOrId, long sn) {
        Home home = myHome(handleOrId);
        if (home == null) {
            post(EV_SAFE_ADD_DEV, 0, SAFE_ADD_BAD_HOME);
            return Clib.RS_OK;
        }
        SimDevice dev = model().bySn(sn);
        if (dev == null || dev.isSlave()) {
            post(EV_SAFE_ADD_DEV, home.mHandle, SAFE_ADD_BAD_SN);
            return Clib.RS_OK;
        }
        if (owner(sn) != null) {
            post(EV_SAFE_ADD_DEV, home.mHandle, SAFE_ADD_DEV_BELONG);
            return Clib.RS_OK;
        }
        home.mSns.add(sn);
        dev.mUserPwd = dev.mPassword;
        post(EV_DEV_LIST, home.mHandle, 0);
        post(EV_SAFE_ADD_DEV, home.mHandle, SAFE_ADD_OK);
        dev.mAdded = true;
        model().relogin(dev.mHandle, dev.mPassword);
        return Clib.RS_OK;
    }

    /** jniCmntyDelWifiDev: takes the device out of the home and its labels. */
    public synchronized int delWifiDev(int handle, long sn) {
        Home home = myHome(handle);
        if (home == null || !home.mSns.remove(sn)) {
            return Clib.RS_NOT_FOUND;
        }
        for (ClibCmntyLabel label : home.mLabels) {
            List<Long> sns = label.getDevsSn();
            sns.remove(sn);
            label.setSns(sns);
        }
        syncDevices();
        post(EV_DEV_LIST, home.mHandle, 0);
        return Clib.RS_OK;
    }

    /** The home (of any account) a device belongs to. */
    public synchronized Home owner(long sn) {
        for (Home home : mHomes) {
            if (home.mSns.contains(sn)) {
                return home;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- labels

    /** jniCmntySetLabel: id 0 adds a label, another id changes its name and devices. */
    public synchronized int setLabel(int homeId, int labelId, String name, long[] sns) {
        Home home = myHome(homeId);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        ClibCmntyLabel label = labelId == 0 ? null : home.label(labelId);
        boolean nameTaken = false;
        for (ClibCmntyLabel other : home.mLabels) {
            if (other != label && other.mName.equals(name)) {
                nameTaken = true;
            }
        }
        if (myLevel(home) < ClibCmntyMember.LEVEL_ADMIN || name == null || name.isEmpty() || nameTaken
                || (labelId != 0 && label == null)) {
            post(EV_LABEL_ADD_FAIL, home.mHandle, 0);
            return Clib.RS_OK;
        }
        if (label == null) {
            label = new ClibCmntyLabel();
            label.mId = home.mNextLabelId++;
            home.mLabels.add(label);
        }
        label.mName = name;
        label.mSns = sns == null ? new long[0] : sns.clone();
        post(EV_CMNTY_INFO, home.mHandle, 0);
        post(EV_LABEL_ADD_OK, home.mHandle, label.mId);
        return Clib.RS_OK;
    }

    public synchronized int delLabel(int homeId, int labelId) {
        Home home = myHome(homeId);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        ClibCmntyLabel label = home.label(labelId);
        if (label == null || myLevel(home) < ClibCmntyMember.LEVEL_ADMIN) {
            post(EV_LABEL_DEL_FAIL, home.mHandle, 0);
            return Clib.RS_OK;
        }
        home.mLabels.remove(label);
        post(EV_CMNTY_INFO, home.mHandle, 0);
        post(EV_LABEL_DEL_OK, home.mHandle, labelId);
        return Clib.RS_OK;
    }

    /** jniCmntyBindDevLabel: the device belongs to exactly the labels given. */
    public synchronized int bindDevLabels(int homeId, long sn, short[] labelIds) {
        Home home = myHome(homeId);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        boolean known = labelIds != null;
        for (int i = 0; known && i < labelIds.length; i++) {
            known = home.label(labelIds[i]) != null;
        }
        // a Wi-Fi device or gateway of the home, or a sub-device of one of its gateways
        SimDevice dev = model().bySn(sn);
        if (!known || !(home.mSns.contains(sn) || (dev != null && home.mSns.contains(dev.mMasterSn)))) {
            post(EV_LABEL_BIND_FAIL, home.mHandle, 0);
            return Clib.RS_OK;
        }
        for (ClibCmntyLabel label : home.mLabels) {
            boolean bind = false;
            for (short id : labelIds) {
                bind |= id == label.mId;
            }
            List<Long> sns = label.getDevsSn();
            sns.remove(sn);
            if (bind) {
                sns.add(sn);
            }
            label.setSns(sns);
        }
        post(EV_CMNTY_INFO, home.mHandle, 0);
        post(EV_LABEL_BIND_OK, home.mHandle, 0);
        return Clib.RS_OK;
    }

    // ---------------------------------------------------------------- dictionary

    public synchronized int dictQuery(int homeId, byte[] key) {
        Home home = myHome(homeId);
        if (home == null || key == null) {
            return Clib.RS_NOT_FOUND;
        }
        if (home.mDict.containsKey(new String(key, StandardCharsets.UTF_8))) {
            post(EV_DICT_CHANGE, home.mHandle, 0);
        } else {
            post(EV_DICT_QUERY_FAIL, home.mHandle, 0);
        }
        return Clib.RS_OK;
    }

    public synchronized int dictSet(int homeId, byte[] key, byte[] value) {
        Home home = myHome(homeId);
        if (home == null || key == null || value == null) {
            return Clib.RS_NOT_FOUND;
        }
        home.mDict.put(new String(key, StandardCharsets.UTF_8), value.clone());
        post(EV_DICT_SET_OK, home.mHandle, 0);
        post(EV_DICT_CHANGE, home.mHandle, 0);
        return Clib.RS_OK;
    }

    public synchronized int dictDel(int homeId, byte[] key) {
        Home home = myHome(homeId);
        if (home == null || key == null || home.mDict.remove(new String(key, StandardCharsets.UTF_8)) == null) {
            return Clib.RS_NOT_FOUND;
        }
        post(EV_DICT_DEL_OK, home.mHandle, 0);
        post(EV_DICT_CHANGE, home.mHandle, 0);
        return Clib.RS_OK;
    }

    public synchronized int fillDict(int handle, ClibCmntyDict dict) {
        Home home = myHome(handle);
        if (home == null) {
            dict.mDictItems = null;
            return Clib.RS_NOT_FOUND;
        }
        List<ClibCmntyDictItem> items = new ArrayList<>();
        for (Map.Entry<String, byte[]> entry : home.mDict.entrySet()) {
            ClibCmntyDictItem item = new ClibCmntyDictItem();
            item.mKey = entry.getKey().getBytes(StandardCharsets.UTF_8);
            item.mValue = entry.getValue().clone();
            items.add(item);
        }
        dict.mDictItems = items.toArray(new ClibCmntyDictItem[0]);
        return Clib.RS_OK;
    }

    // ---------------------------------------------------------------- mails and uploads

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The e-mail bound to an account, which no other account may hold. */
    public synchronized boolean bindEmail(String user, String email) {
        for (Account account : mAccounts.values()) {
            if (email.equalsIgnoreCase(account.mEmail) && !account.mName.equals(user)) {
                return false;
            }
        }
        mAccounts.get(user).mEmail = email;
        return true;
    }

    /** The account holding this e-mail, null if none. */
    public synchronized Account byEmail(String email) {
        for (Account account : mAccounts.values()) {
            if (email.equalsIgnoreCase(account.mEmail)) {
                return account;
            }
        }
        return null;
    }

    public synchronized void sendMail(String to, String subject, String body) {
        mOutbox.add(new Mail(to, subject, body));
    }

    public synchronized List<Mail> outbox() {
        return new ArrayList<>(mOutbox);
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(mUploads);
    }

    // ------------------------------------------------------------------ servers

    private void listen() {
        try {
            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen", e);
        }
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "sim-cloud");
            t.setDaemon(true);
            return t;
        }));
        // the server's dispatcher thread takes the daemon state of the thread that starts it
        Thread starter = new Thread(mServer::start, "sim-cloud-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            if ("/cgi-bin/linkuser".equals(path)) {
                reply(exchange, 200, "application/json", linkUser(params));
            } else if ("/InternalApi/WujiaApp/DataStore".equals(path)) {
                reply(exchange, 200, "application/json", dataStore(params, fileOf(type, body)));
            } else if ("/post.php".equals(path)) {
                reply(exchange, 200, "text/plain", crash(params, fileOf(type, body)));
            } else if ("/managecgi/app/auth".equals(path)) {
                reply(exchange, 200, "application/json", lampAuth(params));
            } else if ("/managecgi/app/product_list".equals(path)) {
                reply(exchange, 200, "application/json", lampList(params));
            } else if ("/managecgi/app/binary_stream_read_image".equals(path)) {
                byte[] img = lampImage(params);
                replyBytes(exchange, img == null ? 403 : 200, "image/png", img == null ? new byte[0] : img);
            } else if ("/cgi-bin/wu_report_srv/get_share_element".equals(path)) {
                reply(exchange, 200, "application/json", shareElement(params));
            } else if (path.startsWith("/share/") && path.endsWith(".html")) {
                reply(exchange, 200, "text/html", "<html><body><h1>" + path.substring(7) + "</h1></body></html>");
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Password retrieval: a new password mailed to the account's bound e-mail. */
    private synchronized String linkUser(Map<String, String> p) {
        String user = p.get("user_name");
        String email = p.get("contacts");
        if (isEmpty(user) || isEmpty(email) || !"0".equals(p.get("type")) || !"resetpasswd".equals(p.get("mode"))) {
            return result(1, "parameter error");
        }
        Account account = mAccounts.get(user);
        if (account == null || account.mWeak || !email.equalsIgnoreCase(account.mEmail)) {
            return result(2, "user not bound to this e-mail");
        }
        long now = System.currentTimeMillis();
        Long last = mLastRetrieve.get(user);
        if (last != null && now - last < RETRIEVE_INTERVAL_S * 1000L) {
            return result(3, "too often");
        }
        mLastRetrieve.put(user, now);
        account.mPassword = String.valueOf(100000 + mRandom.nextInt(900000));
        boolean zh = "0".equals(p.get("language"));
        sendMail(account.mEmail, (zh ? "密码重置 - " : "Password reset - ") + p.get("app_name"),
                (zh ? "账号 " : "Account ") + user + (zh ? " 的新密码: " : " new password: ") + account.mPassword);
        JSONObject reply = new JSONObject();
        reply.put("result", 0);
        reply.put("user_name", user);
        return reply.toJSONString();
    }

    /** Upload (action=post) or fetch (action=get) of a file, the URL signed with the shared secret. */
    private synchronized String dataStore(Map<String, String> p, byte[] file) {
        String sign = md5(p.get("nonce") + p.get("timestamp") + UPLOAD_SECRET);
        if (!sign.equalsIgnoreCase(p.get("sign"))) {
            return error("bad sign");
        }
        StringBuilder path = new StringBuilder();
        int dirs = parseInt(p.get("dircount"));
        for (int i = 1; i <= dirs; i++) {
            path.append(p.get("dir" + i)).append('/');
        }
        String name = p.get("name");
        if (isEmpty(name)) {
            return error("no name");
        }
        path.append(name);
        if ("post".equals(p.get("action"))) {
            if (file == null || file.length == 0) {
                return error("empty file");
            }
            mUploads.add(new Upload(path.toString(), file));
        } else if (findUpload(path.toString()) == null) {
            return error("no such file");
        }
        JSONObject reply = new JSONObject();
        reply.put("result", "true");
        reply.put("url", "/files/" + path);
        reply.put("file_stamptime", System.currentTimeMillis() / 1000);
        return reply.toJSONString();
    }

    private synchronized String crash(Map<String, String> p, byte[] file) {
        if (file == null || file.length == 0) {
            return "fail";
        }
        mUploads.add(new Upload("crash/" + System.currentTimeMillis() + ".log", file));
        return "ok";
    }

    private synchronized String lampAuth(Map<String, String> p) {
        JSONObject reply = new JSONObject();
        String uuid = p.get("uuid");
        if (!"token_request".equals(p.get("com_galmevo_lampshow")) || isEmpty(uuid)) {
            reply.put("result", "fail");
            return reply.toJSONString();
        }
        String token = md5(uuid + mRandom.nextLong());
        mLampTokens.put(uuid, token);
        reply.put("result", "success");
        reply.put("token", token);
        return reply.toJSONString();
    }

    private synchronized boolean lampAuthorised(Map<String, String> p) {
        String token = mLampTokens.get(p.get("uuid"));
        return token != null && token.equals(p.get("auth_token"));
    }

    private synchronized String lampList(Map<String, String> p) {
        JSONObject reply = new JSONObject();
        if (!lampAuthorised(p) || !"lamp".equals(p.get("product"))) {
            reply.put("result", "fail");
            return reply.toJSONString();
        }
        reply.put("result", "success");
        reply.put("product_list", JSONArray.parseArray(mLampsJson));
        return reply.toJSONString();
    }

    /** An image of the shop, a plain coloured square per path; null if not allowed or unknown. */
    private synchronized byte[] lampImage(Map<String, String> p) {
        String url = p.get("url");
        if (!lampAuthorised(p) || url == null || !mLampsJson.contains("\"" + url + "\"")) {
            return null;
        }
        return png(32, 32, 0xff000000 | (url.hashCode() & 0xffffff));
    }

    private synchronized String shareElement(Map<String, String> p) {
        JSONObject reply = new JSONObject();
        if (isEmpty(p.get("sn")) || isEmpty(p.get("key"))) {
            reply.put("result", "fail");
            return reply.toJSONString();
        }
        reply.put("title", "My air conditioner this week");
        reply.put("content", "Device " + p.get("sn") + " saved energy this week.");
        reply.put("picture", baseUrl() + "/share/picture.png");
        return reply.toJSONString();
    }

    // ------------------------------------------------------------------ helpers

    private Upload findUpload(String path) {
        for (Upload upload : mUploads) {
            if (upload.mPath.equals(path)) {
                return upload;
            }
        }
        return null;
    }

    /** The file of a multipart form (its first part), or the raw body. */
    private static byte[] fileOf(String type, byte[] body) {
        if (type == null || !type.startsWith("multipart/")) {
            return body;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary));
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 0 || end < 0) {
            return new byte[0];
        }
        return text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String readText(String resource) {
        try (InputStream in = open(resource)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    private static InputStream open(String resource) throws IOException {
        InputStream in = SimCloud.class.getClassLoader().getResourceAsStream(resource);
        return in != null ? in : new FileInputStream(new File("stubs/robolectric/" + resource));
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // a pair that is not encoded well is left out
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        replyBytes(exchange, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void replyBytes(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String result(int code, String desc) {
        JSONObject reply = new JSONObject();
        reply.put("result", code);
        reply.put("errordesc", desc);
        return reply.toJSONString();
    }

    private static String error(String desc) {
        JSONObject reply = new JSONObject();
        reply.put("result", "false");
        reply.put("error", desc);
        return reply.toJSONString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of one colour. */
    static byte[] png(int width, int height, int argb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        z.write(argb >> 16);
                        z.write(argb >> 8);
                        z.write(argb);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
