package com.galmevo.aprivate;

import com.galmevo.aprivate.data.ClibAlsDevItem;
import com.galmevo.aprivate.data.ClibAlsLaInfo;
import com.galmevo.aprivate.data.ClibAlsSmartConfigInfo;
import com.galmevo.aprivate.data.ClibAppAlsInfo;
import com.galmevo.aprivate.data.ClibLaServerInfo;
import com.galmevo.aprivate.data.ClibMiscInfo;
import com.galmevo.sim.SimCloud;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Stand-in for the native device library clib_jni (Robolectric only): the private-cloud natives of
 * PrivateModule over the cloud stand-in com.galmevo.sim.SimCloud (accounts, sent mails): binding
 * an e-mail to the logged-in user with a code mailed to it, unbinding, the misc info (e-mail, user,
 * private-cloud domain) and the SDK diagnostics. Results come back as the library's events 2175-2186
 * through SimModel.post. Loading this class starts the cloud stand-in and points the app at it.
 */
@Implements(PrivateModule.class)
public class ShadowPrivateModule {
    /** Library events of the e-mail binding. */
    static final int EV_VCODE_SENT = 2175;
    static final int EV_VCODE_SEND_FAIL = 2176;
    static final int EV_VCODE_SAME_EMAIL = 2177;
    static final int EV_VCODE_EMAIL_BOUND = 2178;
    static final int EV_VERIFY_OK = 2179;
    static final int EV_VERIFY_BAD_CODE = 2180;
    static final int EV_VERIFY_EXPIRED = 2181;
    static final int EV_BOUND_INFO = 2182;
    static final int EV_UNBOUND = 2186;
    /** A mailed code is valid this long. */
    static final long CODE_VALID_MS = 5 * 60 * 1000;

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Random RANDOM = new Random();

    private static String sCodeEmail;
    private static int sCode;
    private static long sCodeTime;
    private static String sDoname = "";

    static {
        SimCloud.start();
    }

    @Resetter
    public static void reset() {
        sCodeEmail = null;
        sCode = 0;
        sCodeTime = 0;
        sDoname = "";
        SimCloud.reset();
    }

    @Implementation
    protected static int jniInitModule() {
        return Clib.RS_OK;
    }

    /** Mails a 6-digit code to the address, unless it is the user's own or another user's. */
    @Implementation
    protected static int jniUserBoundVcodeRequest(byte region, byte language, String appName, String account) {
        // called as (region, language, app name for the mail, address)
        SimModel model = SimModel.get();
        SimCloud cloud = SimCloud.start();
        if (account == null || !EMAIL.matcher(account).matches()) {
            return Clib.RS_INVALID_PARAM;
        }
        SimCloud.Account user = cloud.currentUser();
        SimCloud.Account holder = cloud.byEmail(account);
        if (holder == user) {
            model.post(EV_VCODE_SAME_EMAIL, 0, EV_VCODE_SAME_EMAIL);
        } else if (holder != null) {
            model.post(EV_VCODE_EMAIL_BOUND, 0, EV_VCODE_EMAIL_BOUND);
        } else if (!model.isNetUp()) {
            model.post(EV_VCODE_SEND_FAIL, 0, EV_VCODE_SEND_FAIL);
        } else {
            sCodeEmail = account;
            sCode = 100000 + RANDOM.nextInt(900000);
            sCodeTime = System.currentTimeMillis();
            cloud.sendMail(account, "Verification code", "Your verification code is " + sCode
                    + ". It is valid for 5 minutes.");
            model.post(EV_VCODE_SENT, 0, 0);
        }
        return Clib.RS_OK;
    }

    /** Binds the mailed address when the code matches and is fresh. */
    @Implementation
    protected static int jniUserBoundVcodeValidate(int vcode) {
        SimModel model = SimModel.get();
        SimCloud cloud = SimCloud.start();
        if (sCodeEmail == null || System.currentTimeMillis() - sCodeTime > CODE_VALID_MS) {
            model.post(EV_VERIFY_EXPIRED, 0, EV_VERIFY_EXPIRED);
        } else if (vcode != sCode) {
            model.post(EV_VERIFY_BAD_CODE, 0, EV_VERIFY_BAD_CODE);
        } else if (!cloud.bindEmail(cloud.currentUser().mName, sCodeEmail)) {
            model.post(EV_VCODE_EMAIL_BOUND, 0, EV_VCODE_EMAIL_BOUND);
        } else {
            sCodeEmail = null;
            model.post(EV_VERIFY_OK, 0, 0);
        }
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniUserBoundInfoQuery(byte boundType) {
        SimModel.get().post(EV_BOUND_INFO, 0, 0);
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniUnboundUserInfo(byte boundType) {
        SimCloud.start().currentUser().mEmail = null;
        SimModel.get().post(EV_UNBOUND, 0, 0);
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniGetMiscInfo(String key, ClibMiscInfo val) {
        SimCloud.Account user = SimCloud.start().currentUser();
        val.mEmail = user.mEmail;
        val.mUsername = user.mName;
        val.mPasswd = user.mPassword;
        val.mDoname = sDoname;
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniUpdateLaServerInfo(String sn, ClibLaServerInfo serveVal) {
        serveVal.mServerName = sDoname;
        serveVal.mServerIp = 0;
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniResetLaServerDoname(String domain) {
        if (domain == null || domain.isEmpty()) {
            return Clib.RS_INVALID_PARAM;
        }
        sDoname = domain;
        return Clib.RS_OK;
    }

    /** SDK diagnostics: no smart config, the server link state, the added devices. */
    @Implementation
    protected static int jniUpdateAlsInfo(String key, ClibAppAlsInfo alsVal) {
        SimModel model = SimModel.get();
        alsVal.mSmartConfigInfo = new ClibAlsSmartConfigInfo();
        alsVal.mDnsItems = null;
        alsVal.mLaInfo = new ClibAlsLaInfo();
        alsVal.mLaInfo.mCurrentStatus = model.isNetUp() ? ClibAlsLaInfo.UCLAS_ESTABLISH : ClibAlsLaInfo.UCLAS_ERROR;
        alsVal.mLaInfo.mProbeDoName = sDoname;
        alsVal.mLaInfo.mStatusTimes = new int[0];
        List<ClibAlsDevItem> items = new ArrayList<>();
        for (SimDevice dev : model.devices()) {
            if (!dev.mAdded || dev.isSlave()) {
                continue;
            }
            ClibAlsDevItem item = new ClibAlsDevItem();
            item.mSn = dev.mSn;
            item.mStatus = (byte) (dev.isReady() ? ClibAlsDevItem.CS_ESTABLISH : ClibAlsDevItem.CS_LOGIN_ERR);
            item.mSubType = (byte) dev.mType;
            item.mExtType = (byte) dev.mExt;
            item.mReplyIp = new int[0];
            items.add(item);
        }
        alsVal.mDevItems = items.toArray(new ClibAlsDevItem[0]);
        return Clib.RS_OK;
    }
}
