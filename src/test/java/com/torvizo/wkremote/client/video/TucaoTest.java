package com.torvizo.wkremote.client.video;

import static com.torvizo.wkremote.client.AppRun.frames;
import static com.torvizo.wkremote.client.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tucao.TucaoWebView;
import com.umeng.socialize.controller.a_2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The comment (tucao) jobs from a video's details reached from the app's start, against the
 * stand-in servers: Harbour Lights has 13 tucaos there, the fourth with 12 replies.
 */
@RunWith(RobolectricTestRunner.class)
public class TucaoTest {

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** Harbour Lights' details from the main screen's video tab, on the tucao tab. */
    private static VideoDetailsTabAct details(MainActivity2 main) throws Exception {
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // Tab 1 of the main screen is the video tab; it is laid out before Harbour Lights is
        // tapped in its pager.
        frames(main);
        VideoTest.tap(main, main.findViewById(R.id.video_pager), "Harbour Lights");
        VideoDetailsTabAct details = (VideoDetailsTabAct) AppRun.follow(main);
        // The tab strip's first child holds the tab views; its child 1 is the tucao tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) details.findViewById(R.id.video_details_tab_pager_tab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        frames(details);
        return details;
    }

    private static PullToRefreshListView tucaoList(VideoDetailsTabAct details) {
        // Looks through the details screen's fragments for the tucao tab; the AssertionError names
        // the problem instead of a NullPointerException later.
        for (Fragment f : AppRun.fragments(details)) {
            if (f instanceof TucaoFragment) {
                return (PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
            }
        }
        throw new AssertionError("no tucao tab");
    }

    /** The shown TextView under root whose text holds the text, or null. */
    static TextView shown(View root, String text) {
        // Matches on a substring, so a row holding more text than the given words still counts.
        return AppRun.shown(root, shown -> shown.contains(text));
    }

    /** Scrolls the list a row at a time until a row shows the text, waiting for it; that row. */
    static View row(PullToRefreshListView list, String text) throws Exception {
        // found is a one-slot array because the lambda can't assign a local; a non-null value also
        // ends both loops. Each attempt scans again from position 0, so rows that a page load
        // added since the last attempt are reached too.
        final ListView rows = list.getRefreshableView();
        final View[] found = new View[1];
        until(text, 5000, () -> {
            for (int i = 0; i < rows.getCount() && found[0] == null; i++) {
                rows.setSelection(i);
                // setSelection scrolls the row into view, and 20 ms of looper time lets the list
                // lay it out and bind it before its text is looked for.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                TextView view = shown(rows, text);
                // Climbs from the matching TextView to the ancestor whose parent is the ListView,
                // which is the row itself; with no match the view is null and nothing is climbed.
                for (View v = view; v != null && found[0] == null; v = (View) v.getParent()) {
                    if (v.getParent() == rows) {
                        found[0] = v;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean received(String what) {
        for (String line : AppRun.cloud.received()) {
            if (line.contains(what)) {
                return true;
            }
        }
        return false;
    }

    /** Another viewer's tucao, posted to the stand-in as the app posts one. */
    private static void postElsewhere(String tid, String content) throws Exception {
        // No port in the URL, so HTTP's default port 80 on the loopback address is used.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/tucao/saveduanzi").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // Only spaces are form-encoded, as +, so content holding &, = or + would change the
            // fields; callers pass plain words.
            out.write(("tid=" + tid + "&content=" + content.replace(' ', '+')).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void tucaoTabShowsThePageRefreshesPagesAndLikes() throws Exception {
        VideoDetailsTabAct details = details(AppRun.start());
        PullToRefreshListView list = tucaoList(details);
        // The first row found waits for the first page; the hot tucao is then looked up on it.
        row(list, "The fishing village feels like home.");
        View hot = row(list, "The lighthouse keeper is the best character.");
        assertEquals("12", text(hot, R.id.video_tucao_list_content_like));
        assertEquals("12", text(hot, R.id.video_tucao_list_content_remark));
        // Not on the first page; it arrives only when older tucaos are pulled up.
        assertNull(shown(list, "The opening shot of the harbour at night is beautiful."));

        // A like counts at once and at the stand-in; taken back, the count goes down again.
        hot.findViewById(R.id.video_tucao_list_content_like_layout).performClick();
        assertEquals("13", text(hot, R.id.video_tucao_list_content_like));
        // did=1004 is the hot tucao's id, the same one its share link carries further down.
        until("the like", 5000, () -> received("/tucao/savelikes?") && received("did=1004"));
        hot.findViewById(R.id.video_tucao_list_content_like_layout).performClick();
        assertEquals("12", text(hot, R.id.video_tucao_list_content_like));
        until("the like taken back", 5000, () -> received("/tucao/revokelikes?"));

        // Pulled up, the older tucaos come below; then there are no more.
        AppRun.pull(details, list, false);
        // false pulls up, for older tucaos; true pulls down, for newer ones.
        row(list, "The opening shot of the harbour at night is beautiful.");
        AppRun.pull(details, list, false);
        // A second pull up finds nothing older and says so in a toast.
        until("no more", 5000, () -> details.getString(R.string.tsukkomi_refresh_no_more).equals(ShadowToast.getTextOfLatestToast()));

        // Pulled down, what others posted since comes on top.
        postElsewhere("1000", "Just finished the last episode.");
        AppRun.pull(details, list, true);
        row(list, "Just finished the last episode.");
        // The toast counts the single tucao posted since the list loaded.
        assertEquals("1 new tucaos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postedTucaoJoinsTheListAndTheStandIn() throws Exception {
        MainActivity2 main = AppRun.start();
        VideoDetailsTabAct details = details(main);
        PullToRefreshListView list = tucaoList(details);
        row(list, "The lighthouse keeper is the best character.");
        // The write row's input opens the send screen.
        row(list, details.getString(R.string.video_tucao_write)).findViewById(R.id.video_tucao_list_input).performClick();
        SendTucaoActivity send = (SendTucaoActivity) AppRun.follow(details);

        // Blank text is refused before anything is sent.
        ((EditText) send.findViewById(R.id.vomit_slot_act_text)).setText("   ");
        send.findViewById(R.id.actionbar_send).performClick();
        assertEquals(send.getString(R.string.video_tucao_send_txt_without_content), ShadowToast.getTextOfLatestToast());
        assertFalse(received("/tucao/saveduanzi"));

        ((EditText) send.findViewById(R.id.vomit_slot_act_text)).setText("A harbour to remember.");
        send.findViewById(R.id.actionbar_send).performClick();
        // Waits for the send screen to finish before going back to the details.
        until("sent", 5000, send::isFinishing);
        AppRun.back(send, details);
        View posted = row(list, "A harbour to remember.");
        // The new row's time reads as just posted.
        assertEquals(details.getString(R.string.tsukkomi_just_new), text(posted, R.id.video_tucao_list_content_time));

        // Stored at the stand-in: the details opened again read it back.
        AppRun.back(details, main);
        row(tucaoList(details(main)), "A harbour to remember.");
    }

    @Test
    public void threadShowsRepliesPagesTakesAReplyAndPraise() throws Exception {
        VideoDetailsTabAct details = details(AppRun.start());
        PullToRefreshListView list = tucaoList(details);
        // The content area of a row opens its thread.
        row(list, "The lighthouse keeper is the best character.")
                .findViewById(R.id.video_tucao_list_content_layout).performClick();
        TucaoCommentActivity thread = (TucaoCommentActivity) AppRun.follow(details);
        PullToRefreshListView replies = (PullToRefreshListView) thread.findViewById(R.id.pull_refresh_list_comment);
        // The thread lists the tucao itself first, then its newest replies; Agreed! is older and
        // not yet loaded.
        row(replies, "The lighthouse keeper is the best character.");
        row(replies, "Well said.");
        row(replies, "Totally.");
        assertNull(shown(replies, "Agreed!"));

        // Pulled down, the older replies come.
        AppRun.pull(thread, replies, true);
        // Here pulling down loads older replies, the opposite of the list, where pulling up does.
        row(replies, "Agreed!");
        // The toast counts the replies the pull added.
        assertEquals("2 new", ShadowToast.getTextOfLatestToast());

        // A reply is sent, shown and stored.
        ((EditText) thread.findViewById(R.id.tucao_comment_edit)).setText("Best lighthouse on TV.");
        thread.findViewById(R.id.tucao_comment_send).performClick();
        until("the reply stored", 5000, () -> received("POST api.tvremote.example/tucao/savecomment"));
        View reply = row(replies, "Best lighthouse on TV.");
        until("the reply's floor", 5000, () -> text(reply, R.id.comment_list_time).startsWith("13 floor "));

        // Praise on a reply counts at once and at the stand-in.
        View praised = row(replies, "Totally.");
        praised.findViewById(R.id.comment_list_like_layout).performClick();
        assertEquals("3", text(praised, R.id.comment_list_like));
        until("the praise", 5000, () -> received("/tucao/savecommentpraise?") && received("cid=1020"));

        // Back on the list, the tucao counts the new reply.
        AppRun.back(thread, details);
        // 12 replies plus the one sent gives 13.
        assertEquals("13", text(row(list, "The lighthouse keeper is the best character."), R.id.video_tucao_list_content_remark));
    }

    @Test
    public void olderCommentScreenShowsRefreshesAndPagesThePage() throws Exception {
        MainActivity2 main = AppRun.start();
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        frames(main);
        // Started directly, this screen takes the video from these extras: its vid, name, type,
        // source and source page.
        Intent intent = new Intent(main, VideoDetalisTucaoAct.class);
        intent.putExtra("vid", "dsm-101");
        intent.putExtra("itemname", "Harbour Lights");
        intent.putExtra("type", "2");
        intent.putExtra("from", "dsm");
        intent.putExtra("srcpage", "dianbo");
        main.startActivity(intent);
        VideoDetalisTucaoAct older = (VideoDetalisTucaoAct) AppRun.follow(main);
        PullToRefreshListView list = (PullToRefreshListView) older.findViewById(R.id.pull_refresh_list);
        View hot = row(list, "The lighthouse keeper is the best character.");
        hot.findViewById(R.id.video_duanzi_zan).performClick();
        // On this screen the like count is the button's own text: 12 + 1.
        assertEquals("13", text(hot, R.id.video_duanzi_zan));
        until("the like", 5000, () -> received("/tucao/savelikes?"));

        // Pulled down, it asks for what is newer, and posts nothing.
        postElsewhere("1000", "Just finished the last episode.");
        AppRun.pull(older, list, true);
        row(list, "Just finished the last episode.");
        assertEquals("1 new tucaos", ShadowToast.getTextOfLatestToast());
        assertTrue(received("/tucao/pulldown?"));
        // Qualified with the app's host, unlike the blank-text check, because the test itself has
        // just posted to the same path.
        assertFalse(received("api.tvremote.example/tucao/saveduanzi"));

        // Pulled up, the older tucaos come below its oldest.
        AppRun.pull(older, list, false);
        row(list, "The opening shot of the harbour at night is beautiful.");
    }

    /** Taps the share dialog's button. */
    private static void share(FragmentActivity activity, int button) {
        // Lets the share dialog show before its fragment is looked up by tag, and lets the share
        // run after the tap.
        frames(activity);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TsukkomiShareDialog");
        dialog.getDialog().findViewById(button).performClick();
        frames(activity);
    }

    @Test
    public void videoAndCommentShareCompleteThroughTheShareStandIn() throws Exception {
        VideoDetailsTabAct details = details(AppRun.start());
        PullToRefreshListView list = tucaoList(details);
        row(list, "The lighthouse keeper is the best character.");
        // Entries are read from the size taken here, so earlier entries in a_2.posted don't shift
        // the indexes.
        int before = a_2.posted.size();
        details.findViewById(R.id.video_details_bar_right).performClick();
        // The entry joins platform, title, text and link with " | "; the video's link carries only
        // the topic's tid.
        share(details, R.id.dialog_tsukkomi_weixin);
        assertEquals("WEIXIN Harbour Lights | Harbour Lights | http://static1.example/tucao/topic.html?tid=1000&tsrc=wkapp",
                a_2.posted.get(before));

        row(list, "The lighthouse keeper is the best character.")
                .findViewById(R.id.video_tucao_list_content_layout).performClick();
        TucaoCommentActivity thread = (TucaoCommentActivity) AppRun.follow(details);
        row((PullToRefreshListView) thread.findViewById(R.id.pull_refresh_list_comment), "Well said.");
        thread.findViewById(R.id.actionbar_right).performClick();
        // The comment's link adds the tucao's did to the topic's tid, and its title and text are
        // the tucao's content.
        share(thread, R.id.dialog_tsukkomi_weixincircle);
        assertEquals("WEIXIN_CIRCLE The lighthouse keeper is the best character. | The lighthouse keeper is the best character."
                + " | http://static1.example/tucao/topic.html?tid=1000&did=1004&tsrc=wkapp", a_2.posted.get(before + 1));
        // Nothing was shared for real (code -1), so neither screen says it was.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpPageOpensInTheWebViewAndItsBridgeOpensAVideo() throws Exception {
        MainActivity2 main = AppRun.start();
        main.findViewById(R.id.menu_open_drawer).performClick();
        frames(main);
        main.findViewById(R.id.feedback).performClick();
        TucaoWebView web = (TucaoWebView) AppRun.follow(main);
        WebView view = (WebView) web.findViewById(R.id.wv_message);
        // The last URL the web view was told to load: the help page with the client's marker.
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://static1.example/foreign/help.html?wkfrom=client"));
        // The page the web view loads is the stand-in's, with the calls to the app's bridge.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream one token, so next() returns the entire
            // page.
            assertTrue(page.useDelimiter("\\A").next().contains("WKinterface.Invoke"));
        }
        // Robolectric's WebView runs no engine: the test reports the page loaded, as one would.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        // After onPageFinished the page shows and the progress bar hides; the title comes from
        // onReceivedTitle.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Help");
        assertTrue(view.isShown());
        assertEquals("Help", web.getTitle());
        assertFalse(web.findViewById(R.id.webview_progressbar).isShown());

        // The page's "watch" link: the bridge opens the video's details.
        web.Invoke("dianbo", "{\"itemname\":\"Harbour Lights\",\"vid\":\"dsm-101\",\"from\":\"dsm\",\"type\":\"2\",\"pic\":\"\"}");
        // Invoke is called directly, as the page's WKinterface.Invoke would call it, with the
        // dianbo action and the video's JSON.
        Activity details = AppRun.follow(web);
        assertEquals(VideoDetailsTabAct.class, details.getClass());
        // Opened from the page, the details carry srcpage push.
        assertEquals("push", details.getIntent().getStringExtra("srcpage"));
    }
}
