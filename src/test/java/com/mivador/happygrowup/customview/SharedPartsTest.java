/*
 * Checks the shared building blocks with PreviewActivity as host. It covers the preview screen
 * playing its "video" extra, BaseFragment through the small PageFragment below,
 * TurnToActivityUtils for fragment switching and screen starts, BaseTextView's fade-in and
 * VideoUtil.play. The fragment test runs in order on one host. The fragment is added, then its
 * view, progress dialog, list paging and network helper are used. A second fragment replaces it,
 * and finally the start helpers are checked against the host's started intents.
 */
package com.mivador.happygrowup.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivador.happygrowup.activity.PreviewActivity;
import com.mivador.happygrowup.beans.AppPicBean;
import com.mivador.happygrowup.framework.OkHttpManager;
import com.mivador.happygrowup.framework.adapter.MyBaseAdapter;
import com.mivador.happygrowup.framework.request.RequestMaker;
import com.mivador.happygrowup.utils.TurnToActivityUtils;
import com.mivador.happygrowup.utils.VideoUtil;
import com.norrarex.AppTest;
import com.norrarex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest extends AppTest {

    /** A page of the app's kind, as a screen built on BaseFragment would write it. */
    public static class PageFragment extends BaseFragment {
        @Override
        public void initView(View view) {
        }

        @Override
        public int findViewResId() {
            // Using the progress dialog layout gives the fragment a view containing a tv_msg to
            // look up.
            return R.layout.dialog_progress_layout;
        }
    }

    private PreviewActivity preview() {
        // Every test uses a preview screen whose extra is a fixed file path.
        return Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("video", "/sdcard/merged.mp4")).setup().get();
    }

    @Test
    public void previewPlaysTheVideoOfItsExtra() {
        ShadowVideoView video = shadowOf((VideoView) preview().findViewById(R.id.share_mp3));
        assertEquals("/sdcard/merged.mp4", video.getVideoPath());
        // Once prepared, the preview starts playing.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void fragmentUsesItsActivityAndTheHelpersStartScreensAndSwitchFragments() {
        PreviewActivity activity = preview();
        FragmentManager fragments = activity.getSupportFragmentManager();
        PageFragment first = new PageFragment();
        PageFragment second = new PageFragment();
        // With no current fragment, the helper just adds the new one and returns it. Pending
        // transactions are executed so the fragment's view exists before it is used.
        assertSame(first, TurnToActivityUtils.changFragment(android.R.id.content, null, first, fragments.beginTransaction()));
        fragments.executePendingTransactions();
        assertNotNull(first.view.findViewById(R.id.tv_msg));
        assertTrue(first.showProgressDialog("加载中").isShowing());
        first.disMissProgressDialog();

        XListView list = new XListView(activity);
        MyBaseAdapter<String> adapter = new MyBaseAdapter<String>(activity) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return new TextView(parent.getContext());
            }
        };
        // With the third argument at 1 the items replace the adapter's list, and at 2 they are
        // added to it. So the later call at 1 leaves only "d".
        first.xListViewLoadData(list, 2, 1, adapter, new ArrayList<>(Arrays.asList("a", "b")));
        first.xListViewLoadData(list, 2, 2, adapter, Arrays.asList("c"));
        assertEquals(Arrays.asList("a", "b", "c"), adapter.getList());
        first.xListViewLoadData(list, 2, 1, adapter, Arrays.asList("d"));
        assertEquals(1, list.getCount());

        List<Object> answers = new ArrayList<>();
        // The fake server answers the app picture request. A failure would add the code instead,
        // so the equality check below would fail rather than wait.
        first.getNetWorkHttp(RequestMaker.getInstance().getAppPic(), new OkHttpManager.OnHttpCallBack<AppPicBean>() {
            @Override
            public void onSuccess(AppPicBean bean, String json, int code) {
                answers.add(bean.getData().get(0).getAd_pic());
            }

            @Override
            public void onFail(String msg, int code) {
                answers.add(code);
            }
        });
        waitFor(() -> !answers.isEmpty());
        assertEquals("http://app.studyhub.example/media/ad.png", answers.get(0));

        // Switching from first to second hides first and adds second.
        assertSame(second, TurnToActivityUtils.changFragment(android.R.id.content, first, second, fragments.beginTransaction()));
        fragments.executePendingTransactions();
        assertTrue(first.isHidden());
        assertTrue(second.isAdded());

        // turnToActivityWithData puts its value under data_flag. The for-result helper uses the
        // "bean" key and passes the given request code.
        TurnToActivityUtils.turnToActivityWithData(activity, PreviewActivity.class, "course");
        assertEquals("course", shadowOf(activity).getNextStartedActivity().getSerializableExtra(TurnToActivityUtils.data_flag));
        TurnToActivityUtils.turnToNormalActivityForResult(activity, PreviewActivity.class, 3, "course");
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, forResult.requestCode);
        assertEquals("course", forResult.intent.getSerializableExtra("bean"));
    }

    @Test
    public void textFadesInAndVideoUtilPlaysAPath() {
        PreviewActivity activity = preview();
        // BaseTextView is transparent right after setText and reaches full alpha after 300 ms of
        // main-looper time.
        BaseTextView text = new BaseTextView(activity);
        text.setText("Hello");
        assertEquals("Hello", text.getText().toString());
        assertEquals(0f, text.getAlpha(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, text.getAlpha(), 0);

        VideoView videoView = new VideoView(activity);
        // VideoUtil.play sets the path on the view and starts it.
        VideoUtil.play(new MediaController(activity), videoView, "/sdcard/lesson.mp4");
        assertEquals("/sdcard/lesson.mp4", shadowOf(videoView).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
    }
}
