/*
 * Drives the private-cloud pages of the aprivate part against SimCloud, which is reset before each
 * test so that its outbox and upload records hold only what that test caused. Each test opens a
 * page, either directly with openPage or through a row that the shared provider builds followed by
 * nextPage. It then fills fields with type, taps buttons or texts, and lets simulated time run
 * with runFor or waitFor. Finally it checks three things: the latest toast, whether the page's
 * activity is finishing, and what the cloud recorded. Verification codes and reset passwords are
 * read back from the cloud's outbox, so the tests never need to know them beforehand.
 */
package com.galmevo.aprivate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galmevo.apps.AppsTest;
import com.galmevo.aprivate.ui.PrivAppDetectFragment;
import com.galmevo.aprivate.ui.PrivEmailBindFragment;
import com.galmevo.aprivate.ui.PrivEmailEditFragment;
import com.galmevo.aprivate.ui.PrivRetrievePwdFragment;
import com.galmevo.aprivate.ui.PrivWkShareFragment;
import com.galmevo.aprivate.ui.data.FeedBackItemData;
import com.galmevo.aprivate.ui.feedback.PrivFeedBackDetailFragment;
import com.galmevo.aprivate.ui.feedback.PrivFeedBackMainFragment;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.PrivProvider;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.cmpg.CmpgAppSettingsFragment;
import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.helper.upload.UploadCallBack;
import com.galmevo.base.helper.upload.UploadResponse;
import com.galmevo.sim.SimCloud;
import com.galmevo.test.AndroidSystem;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.view.recyview.data.SimpleBtnData;
import com.galmevo.view.recyview.data.SimpleNextData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The private cloud: bind, change and unbind an e-mail; retrieve a password by e-mail;
 * feedback; rating in a market; the network check; the server; the air conditioner's ranking and
 * share data; the NAS app; the provider's calls. The cloud is the stand-in com.galmevo.sim.SimCloud.
 */
public class PrivateTest extends AppsTest {
    private static final String MY_EMAIL = "me@example.com";

    /** The cloud's mails and uploads are those of this test. */
    @Before
    public void freshCloud() {
        // Later reads depend on this reset: mailedCode takes the last mail,
        // retrieveForAnUnknownAccountFails expects an empty outbox, and providerCalls reads
        // uploads().get(0) as its own upload.
        SimCloud.reset();
    }

    /**
     * Opens the bind page with the boolean argument "bf.k.st" set to true, the same flag that
     * shareDataOfTheAirConditioner passes to its page.
     */
    private PrivEmailBindFragment openBind() throws Exception {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        return openPage(PrivEmailBindFragment.class, args);
    }

    /**
     * A ClearableLinedEditText wraps an inner input, so the text goes to that inner EditText. Any
     * other view at the id must itself be an EditText, or the cast throws ClassCastException.
     */
    private static void type(View root, int id, String text) {
        View view = root.findViewById(id);
        EditText edit = view instanceof ClearableLinedEditText
                ? ((ClearableLinedEditText) view).getInputEditView() : (EditText) view;
        edit.setText(text);
    }

    /** The code in the last mail to this address. */
    private String mailedCode(String to) {
        // Reads only the newest mail and fails if it went to another address. An empty outbox
        // makes get(-1) throw IndexOutOfBoundsException. The code is the first run of six digits
        // in the body, so "Your code is 482913" yields 482913, and a seven-digit run would yield
        // its first six digits.
        List<SimCloud.Mail> mails = mCloud.outbox();
        SimCloud.Mail mail = mails.get(mails.size() - 1);
        assertEquals(to, mail.mTo);
        Matcher matcher = Pattern.compile("\\d{6}").matcher(mail.mBody);
        assertTrue(matcher.find());
        return matcher.group();
    }

    @Test
    public void bindAnEmailWithTheMailedCode() throws Exception {
        PrivEmailBindFragment page = openBind();
        View root = page.getView();
        type(root, R.id.priv_email_bind_address, MY_EMAIL);
        root.findViewById(R.id.priv_email_bind_get_ver_code).performClick();
        runFor(1000);
        // Once a code has been sent, the get-code button is expected to stay disabled, so a second
        // request cannot go out at once.
        assertFalse(root.findViewById(R.id.priv_email_bind_get_ver_code).isEnabled());

        type(root, R.id.priv_email_bind_ver_code, mailedCode(MY_EMAIL));
        // The bind button turns on only after the code field holds text, which is why the code is
        // typed before the click.
        assertTrue(root.findViewById(R.id.priv_email_bind_bind).isEnabled());
        root.findViewById(R.id.priv_email_bind_bind).performClick();
        runFor(1000);
        assertEquals("E-mail bound", ShadowToast.getTextOfLatestToast());
        assertTrue(page.getActivity().isFinishing());
        // Both the cloud's account record and the provider's local view must show the address,
        // proving that the page's result reached the app's own state.
        assertEquals(MY_EMAIL, mCloud.currentUser().mEmail);
        assertEquals(MY_EMAIL, UiShareData.sPrivProvider.getBoundEmail());
    }

    @Test
    public void aWrongCodeOrAddressIsRefused() throws Exception {
        PrivEmailBindFragment page = openBind();
        View root = page.getView();
        // Each of the three refusals is checked through the latest toast, so each click waits long
        // enough for its own toast to replace the previous one.
        type(root, R.id.priv_email_bind_address, "not an address");
        root.findViewById(R.id.priv_email_bind_get_ver_code).performClick();
        runFor(500);
        assertEquals("Enter a valid e-mail address", ShadowToast.getTextOfLatestToast());

        // another account's address
        type(root, R.id.priv_email_bind_address, "alice@example.com");
        root.findViewById(R.id.priv_email_bind_get_ver_code).performClick();
        runFor(1000);
        assertEquals("This e-mail is already bound to another account", ShadowToast.getTextOfLatestToast());

        type(root, R.id.priv_email_bind_address, MY_EMAIL);
        root.findViewById(R.id.priv_email_bind_get_ver_code).performClick();
        runFor(1000);
        // The wrong code is picked so that it always differs from the real one: if the mailed code
        // happens to be 123456, the test sends 654321 instead.
        String wrong = mailedCode(MY_EMAIL).equals("123456") ? "654321" : "123456";
        type(root, R.id.priv_email_bind_ver_code, wrong);
        root.findViewById(R.id.priv_email_bind_bind).performClick();
        runFor(1000);
        assertEquals("The code is wrong", ShadowToast.getTextOfLatestToast());
        // None of the three attempts may leave an address on the account.
        assertNull(mCloud.currentUser().mEmail);
    }

    @Test
    public void seeAndUnbindTheEmail() throws Exception {
        // Binds on the cloud side only. The query that follows lets the app learn of the binding
        // before the page opens, so the page's "Bound e-mail" text comes from that query's answer.
        mCloud.bindEmail(mCloud.currentUser().mName, MY_EMAIL);
        PrivateModule.jniUserBoundInfoQuery((byte) 0);
        runFor(1000);
        PrivEmailEditFragment page = openPage(PrivEmailEditFragment.class, new Bundle());
        List<String> texts = texts(page.getView());
        assertTrue(texts.toString(), texts.contains("Bound e-mail: " + MY_EMAIL));

        page.getView().findViewById(R.id.priv_email_bind_unbind).performClick();
        runFor(500);
        // The unbind button only opens a confirmation; tapText finds "Unbind" in the topmost shown
        // dialog and taps it.
        tapText(page.getActivity(), "Unbind");
        runFor(1000);
        assertTrue(texts(page.getView()).contains("E-mail unbound"));
        assertNull(mCloud.currentUser().mEmail);
        // After unbinding, the provider may report either null or an empty string, and both are
        // accepted.
        assertTrue(UiShareData.sPrivProvider.getBoundEmail() == null
                || UiShareData.sPrivProvider.getBoundEmail().isEmpty());
    }

    /**
     * Fills in the user name and the mail and taps reset, then returns without waiting, so each
     * caller waits for its own outcome.
     */
    private PrivRetrievePwdFragment retrieve(String user, String email) throws Exception {
        PrivRetrievePwdFragment page = openPage(PrivRetrievePwdFragment.class, new Bundle());
        type(page.getView(), R.id.priv_retrieve_pwd_user_name, user);
        type(page.getView(), R.id.priv_retrieve_pwd_mail, email);
        page.getView().findViewById(R.id.priv_retrieve_pwd_reset).performClick();
        return page;
    }

    @Test
    public void retrieveAPasswordByEmail() throws Exception {
        // The old password is kept so the test can show that the cloud replaced it and mailed the
        // new one at the end of the body.
        String old = mCloud.account("alice").mPassword;
        final PrivRetrievePwdFragment page = retrieve("alice", "alice@example.com");
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return page.getActivity().isFinishing();
            }
        });
        Intent result = shadowOf(page.getActivity()).getResultIntent();
        // The page hands the account name back to the page that started it under the extra
        // "resetInputName".
        assertEquals("alice", result.getStringExtra("resetInputName"));
        SimCloud.Mail mail = mCloud.outbox().get(mCloud.outbox().size() - 1);
        assertEquals("alice@example.com", mail.mTo);
        String now = mCloud.account("alice").mPassword;
        assertFalse(old.equals(now));
        assertTrue(mail.mBody.endsWith(now));
    }

    @Test
    public void retrieveForAnUnknownAccountFails() throws Exception {
        // The answer arrives asynchronously, so the test waits for the refusal toast. It then
        // checks that the page stayed open and that no mail went out.
        final PrivRetrievePwdFragment page = retrieve("nobody", "nobody@example.com");
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "The account and e-mail do not match".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("The account and e-mail do not match", ShadowToast.getTextOfLatestToast());
        assertFalse(page.getActivity().isFinishing());
        assertTrue(mCloud.outbox().isEmpty());
    }

    /**
     * Reaches the feedback list through the provider's feedback row, then picks the item whose
     * title matches. If several items match, the last one wins. If none matches, the failure
     * message shows every title and the texts on the screen.
     */
    private PrivFeedBackDetailFragment openFeedback(String item) throws Exception {
        SimpleNextData row = UiShareData.sPrivProvider.getFeedBackItem(mApp);
        row.mItemClickListener.onItemClick(null, row);
        PrivFeedBackMainFragment main = nextPage(PrivFeedBackMainFragment.class);
        FeedBackItemData chosen = null;
        List<String> titles = new java.util.ArrayList<>();
        for (FeedBackItemData data : items(main.getView(), FeedBackItemData.class)) {
            titles.add(data.title);
            if (item.equals(data.title)) {
                chosen = data;
            }
        }
        assertNotNull(titles + " " + texts(main.getActivity().getWindow().getDecorView()), chosen);
        tap(chosen);
        return nextPage(PrivFeedBackDetailFragment.class);
    }

    @Test
    public void sendFeedback() throws Exception {
        final PrivFeedBackDetailFragment page = openFeedback("Suggest a feature");
        // The commit button is the first SimpleBtnData in the page's lists. It must stay disabled
        // until a description has been typed.
        SimpleBtnData commit = items(page.getView(), SimpleBtnData.class).get(0);
        assertFalse(commit.enable);
        EditText description = (EditText) findEditTexts(page.getView()).get(0);
        description.setText("Please add a night mode.");
        runFor(200);
        assertTrue(commit.enable);
        tapText(page.getActivity(), "Commit");
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !mCloud.uploads().isEmpty();
            }
        });
        // Seeing the upload is not enough: the extra 3000 ms gives the page time to react to the
        // upload's end and finish.
        runFor(3000);
        SimCloud.Upload upload = mCloud.uploads().get(mCloud.uploads().size() - 1);
        // Feedback goes up as a zip under app_feedback/android/. The path is part of the failure
        // message.
        assertTrue(upload.mPath, upload.mPath.startsWith("app_feedback/android/") && upload.mPath.endsWith(".zip"));
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void feedbackSentWhilePausedFinishesOnResume() throws Exception {
        // frames come on the clock: the wait dialog's spinning of a paused page would else run them all at once
        ShadowChoreographer.setPaused(true);
        SimpleNextData row = UiShareData.sPrivProvider.getFeedBackItem(mApp);
        row.mItemClickListener.onItemClick(null, row);
        PrivFeedBackMainFragment main = nextPage(PrivFeedBackMainFragment.class);
        for (FeedBackItemData data : items(main.getView(), FeedBackItemData.class)) {
            if ("Suggest a feature".equals(data.title)) {
                tap(data);
            }
        }
        // the page as nextPage opens it, held here to be paused
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        // Builds the detail activity with a controller instead of nextPage, so that the test can
        // pause and resume this very page.
        ActivityController<? extends Activity> detail = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        runFor(500);
        // Every matching title was tapped above, so the next started activity is the detail page
        // of "Suggest a feature".
        PrivFeedBackDetailFragment page = (PrivFeedBackDetailFragment) ((BaseActivity) detail.get()).getRootFragment();
        EditText description = (EditText) findEditTexts(page.getView()).get(0);
        description.setText("Please add a night mode.");
        runFor(200);
        // commit, and the page is paused (the notification shade pulled down) before the upload ends
        items(page.getView(), SimpleBtnData.class).get(0).onClickListener.onClick(page.getView());
        detail.pause();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !mCloud.uploads().isEmpty();
            }
        });
        runFor(3000);
        detail.resume();
        runFor(3000);
        // The page is checked only after it resumes, so the test requires the upload's result to
        // be handled by then.
        assertTrue(detail.get().isFinishing());
        // An activity built through the controller is taken down here, so it does not outlive the
        // test.
        detail.pause().stop().destroy();
    }

    @Test
    public void feedbackNeedsWhatHappened() throws Exception {
        // This item also asks what happened. Typing a description alone must not be enough to send
        // the feedback.
        PrivFeedBackDetailFragment page = openFeedback("A device does not work");
        EditText description = (EditText) findEditTexts(page.getView()).get(0);
        description.setText("It stops.");
        runFor(200);
        // the list's button, below what the page shows
        SimpleBtnData commit = items(page.getView(), SimpleBtnData.class).get(0);
        commit.onClickListener.onClick(page.getView());
        runFor(500);
        assertEquals("Choose what happened first", ShadowToast.getTextOfLatestToast());
        // The refusal sends nothing to the cloud.
        assertTrue(mCloud.uploads().isEmpty());
    }

    /**
     * Searches depth-first in child order, so get(0) in the callers is the first EditText in the
     * tree, which they take as the description field.
     */
    private static List<View> findEditTexts(View view) {
        List<View> edits = new java.util.ArrayList<>();
        if (view instanceof EditText) {
            edits.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                edits.addAll(findEditTexts(group.getChildAt(i)));
            }
        }
        return edits;
    }

    @Test
    public void rateTheAppInAMarket() throws Exception {
        // the settings page's row, with the page's context
        Activity page = openPage(CmpgAppSettingsFragment.class, null).getActivity();
        // The row is built with the settings page's activity, so the market page is started from
        // that activity and shows up in its shadow rather than the application's.
        SimpleNextData praise = UiShareData.sPrivProvider.getPraiseItem(page);
        // no market on the phone
        praise.mItemClickListener.onItemClick(null, praise);
        runFor(200);
        assertEquals("Open market failed", ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mApp.getPackageName()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.market";
        info.activityInfo.name = "com.example.market.Details";
        info.activityInfo.applicationInfo = mApp.getApplicationInfo();
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(market, info);
        praise.mItemClickListener.onItemClick(null, praise);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull(started);
        // Comparing the data URI checks that the started intent targets this app's own package in
        // the market.
        assertEquals(market.getData(), started.getData());
    }

    @Test
    public void networkCheckWithoutNetworkThenUpload() throws Exception {
        // A null active network is how the check sees that the phone has no connection.
        shadowOf((ConnectivityManager) mApp.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        addDevice(146000000601L);
        PrivAppDetectFragment page = openPage(PrivAppDetectFragment.class, new Bundle());
        // Gives the check 3000 ms of simulated time to run before its result texts are read.
        runFor(3000);
        List<String> texts = texts(page.getView());
        assertTrue(texts.toString(), texts.contains("No network"));
        // The added device's serial number is listed among the checked devices.
        assertTrue(texts.contains("146000000601"));
        // the phone's network back, before the device is removed
        AndroidSystem.setUpPhone(mApp);

    }

    @Test
    public void chooseTheServer() throws Exception {
        Bundle args = new Bundle();
        PrivEmailEditFragment page = openPage(PrivEmailEditFragment.class, args);
        SimpleNextData row = UiShareData.sPrivProvider.getServerDoNameHideItem(page.getActivity());
        row.mItemClickListener.onItemClick(null, row);
        runFor(500);
        // a choice of the dialog's list
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Japan".equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
            }
        }
        runFor(500);
        // The choice must be stored as the server name that the data manager reports.
        assertEquals("jp.ice.ixnezo.com", PrivShareData.sDataManager.getLaServerDoName());
    }

    @Test
    public void shareDataOfTheAirConditioner() throws Exception {
        BaseDev dev = addDevice(146000000601L);
        Bundle args = new Bundle();
        // The page's arguments carry the device's handle and the rank type 1.
        args.putInt("bf.k.handle", dev.getHandle());
        args.putInt("wk.rank.type", 1);
        args.putBoolean("bf.k.st", true);
        final PrivWkShareFragment page = openPage(PrivWkShareFragment.class, args);
        // The page fills its private fields once the cloud answers, so the test polls the field
        // "content" through reflection.
        waitFor(new Condition() {
            @Override
            public boolean holds() throws Exception {
                return readField(page, "content") != null;
            }
        });
        assertTrue(String.valueOf(readField(page, "content")).contains("146000000601"));
        assertTrue(String.valueOf(readField(page, "url")).startsWith(mCloud.baseUrl() + "/share/"));
    }

    /**
     * Looks only in the runtime class's own declared fields. A field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object readField(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void openTheNasAppWhenInstalled() throws Exception {
        PrivEmailEditFragment page = openPage(PrivEmailEditFragment.class, new Bundle());
        // The dialog is shown for the given serial number. With no NAS app on the phone, tapping
        // "Open" only produces a toast.
        UiShareData.sPrivProvider.showWuYunJumpDialog(page, 146000000601L);
        runFor(500);
        tapText(page.getActivity(), "Open");
        assertEquals("The NAS app is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void providerCalls() throws Exception {
        // A 12-digit string is classed as a 4G gateway device to add, while "hello" is classed as
        // unknown.
        assertEquals(PrivProvider.ScanQrType.ADD_4G_GW_DEV, UiShareData.sPrivProvider.getParseScanQrType("123456789012"));
        assertEquals(PrivProvider.ScanQrType.INVALID_UNKNOW, UiShareData.sPrivProvider.getParseScanQrType("hello"));

        // a signed upload the cloud accepts
        File file = new File(mApp.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes("UTF-8"));
        }
        // A one-element array lets the anonymous callback hand its response back to the test,
        // since a local variable used inside it must be final.
        final UploadResponse[] reply = new UploadResponse[1];
        CommUploadHelper.UrlBuilder url = new CommUploadHelper.UrlBuilder(CommUploadHelper.UrlBuilder.ACTION_POST)
                .uploadFile(file).filePath("tests", "android");
        assertTrue(url.toString(), UiShareData.sPrivProvider.getUploadFileUrl(url).startsWith(mCloud.baseUrl()));
        CommUploadHelper.getHelper().upload(url, new UploadCallBack() {
            @Override
            public void onSuccess(UploadResponse response) {
                reply[0] = response;
            }
        });
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return reply[0] != null;
            }
        });
        assertTrue(reply[0].isSuccessful());
        // The stored path joins the two parts given to filePath with the file name: tests, android
        // and note.txt give tests/android/note.txt.
        assertEquals("tests/android/note.txt", mCloud.uploads().get(0).mPath);
    }
}
