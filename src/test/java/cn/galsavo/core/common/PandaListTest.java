/*
 * Robolectric tests cover the PandaList game list, opened from the demo's 游戏列表 button, against a
 * stub server that serves pages of games. openList builds MainActivity, clicks the button and
 * builds PandaList from the intent it started. games counts adapter rows without the footer.
 * scrollToEnd reports the last row as visible and the list as idle, which makes PandaList request
 * the next page. The tests check row contents, paging up to 23 games, retry after errors and
 * queueing downloads with the DownloadManager.
 */
package cn.galsavo.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pridatra.fusion.paysdk.demo.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import stub.server.PlatformServer;
import testsupport.Ui;

/** The game list from the demo's 游戏列表 button, its paging, retry and download. */
@RunWith(RobolectricTestRunner.class)
public class PandaListTest {

    private PlatformServer server;
    private PandaList list;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        Ui.freshProcess();
        server = Ui.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The list is found as the first ListView in PandaList's view tree.
     */
    private void openList() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.click(main.getWindow().getDecorView(), "游戏列表");
        Intent intent = shadowOf(main).getNextStartedActivity();
        list = Robolectric.buildActivity(PandaList.class, intent).setup().get();
        listView = (ListView) Ui.all(list.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof ListView).findFirst().get();
    }

    /**
     * The footer row is part of the adapter count, so it is subtracted to count games only; for
     * example, 11 rows with one footer is 10 games.
     */
    private int games() {
        return listView.getAdapter().getCount() - listView.getFooterViewsCount();
    }

    /**
     * Passes first=0 and visible=total=rows, meaning every row up to the end is on screen, then an
     * idle scroll state: the pair that starts the next page load.
     */
    private void scrollToEnd() {
        int rows = listView.getAdapter().getCount();
        list.onScroll(listView, 0, rows, rows);
        list.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Builds a fresh row view with no convertView to reuse.
     */
    private View row(int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    @Test
    public void pagesLoadOnScrollingToTheEnd() throws Exception {
        openList();
        // Opening the list first asks for storage write permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        Ui.waitFor(() -> games() == 10);
        List<String> texts = new ArrayList<>();
        for (View view : Ui.all(row(0))) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        // A row's texts in view order: the download button, the name, the category and the size.
        assertEquals(List.of("下载", "熊猫快跑 1", "动作冒险", "13MB"), texts);
        // game 5 has no picture and no download, also in a row that showed game 2
        assertEquals(View.INVISIBLE, Ui.find(row(4), "下载").getVisibility());
        // Passing row(1) as convertView reuses a row that had a visible button; showing game 5 in
        // it must still hide the button.
        assertEquals(View.INVISIBLE, Ui.find(listView.getAdapter().getView(4, row(1), listView), "下载").getVisibility());

        // Pages hold 10 games, so scrolling gives 20 and then 23, the last page being short. A
        // further scroll adds nothing, checked after one idle second.
        scrollToEnd();
        Ui.waitFor(() -> games() == 20);
        scrollToEnd();
        Ui.waitFor(() -> games() == 23);
        scrollToEnd();
        Ui.idle(1000);
        assertEquals(23, games());

        // The view with id 0x10000001 finishes the list when clicked.
        list.findViewById(0x10000001).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void retryAfterALoadError() throws Exception {
        // The server is down before the list opens, so the first load fails and shows the error
        // text with a 重试 button.
        server.stop();
        openList();
        Ui.waitFor(() -> Ui.find(list.getWindow().getDecorView(), "数据加载错误").isShown());
        // The new server is kept in the field so that tearDown stops the running one.
        server = Ui.startServer();
        Ui.click(list.getWindow().getDecorView(), "重试");
        Ui.waitFor(() -> games() == 10);
        assertTrue(listView.isShown());

        // a next page that fails is asked for again on the next scroll
        server.stop();
        scrollToEnd();
        // The footer is the last adapter row. It shows while the page request runs and becomes
        // GONE when the request fails, which lets a later scroll ask for that page again.
        View foot = row(listView.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, foot.getVisibility());
        Ui.waitFor(() -> foot.getVisibility() == View.GONE);
        server = Ui.startServer();
        scrollToEnd();
        Ui.waitFor(() -> games() > 10);
        // Only the second page arrives: 20 games, not 23.
        assertEquals(20, games());
    }

    @Test
    public void downloadQueuesTheGameWithTheDownloadManager() throws Exception {
        openList();
        Ui.waitFor(() -> games() == 10);
        // Game 2's row. Its server title and apk name become the download request's title, URI and
        // destination file.
        Ui.click(row(1), "下载");
        Ui.waitForToast("已添加到下载列表");
        ShadowDownloadManager downloads = shadowOf(
                (DownloadManager) list.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("星海征途 2", shadowOf(request).getTitle().toString());
        assertEquals(Uri.parse(server.baseUrl() + "/download/g2.apk"), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/g2.apk"));

        // With the server down the download fails with its toast, and no second request reaches
        // the DownloadManager.
        server.stop();
        Ui.click(row(2), "下载");
        Ui.waitForToast("下载游戏失败，请重试");
        assertEquals(1, downloads.getRequestCount());
    }
}
