/*
 * Drives OkHttpManager against the local server that AppTest starts. One case sends a course
 * request with an empty token and expects it to be refused. One runs with the server down, and one
 * reads back the raw requests to see how parameters travel. Answers come back asynchronously, so
 * each test polls with waitFor until the expected toast or callback shows up.
 */
package com.mivador.happygrowup.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivador.happygrowup.GlobalConstants;
import com.mivador.happygrowup.beans.CourseBean;
import com.mivador.happygrowup.customview.ProgressDialog_Loading;
import com.mivador.happygrowup.framework.callback.SimpleImpOnHttpCallBack;
import com.mivador.happygrowup.framework.request.RequestMaker;
import com.norrarex.AppTest;
import com.norrarex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpManagerTest extends AppTest {

    /**
     * Collects what each recorder() callback gets: the bean on success and the integer code on
     * failure. JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<Object> answers = new ArrayList<>();

    private OkHttpManager.OnHttpCallBack<Object> recorder() {
        return new OkHttpManager.OnHttpCallBack<Object>() {
            @Override
            public void onSuccess(Object bean, String json, int code) {
                answers.add(bean);
            }

            @Override
            public void onFail(String msg, int code) {
                answers.add(code);
            }
        };
    }

    @Test
    public void refusedAnswerReachesOnFailDismissesDialogAndShowsMessage() {
        // The dialog is already showing when it is handed to SimpleImpOnHttpCallBack, so the test
        // can see that the failure path closes it.
        ProgressDialog_Loading dialog = new ProgressDialog_Loading(Robolectric.buildActivity(MainActivity.class).setup().get());
        dialog.show("加载中");
        List<Object> succeeded = new ArrayList<>();
        OkHttpManager.getManager().getHttpData(RequestMaker.getInstance().getCourse("", "3", "11"), new SimpleImpOnHttpCallBack<CourseBean>(dialog) {
            @Override
            public void onSuccessData(CourseBean bean, String jsonStr, int code) {
                succeeded.add(bean);
            }
        });
        // The refusal shows up only as the toast with the expected text, and waitFor keeps idling
        // the main looper until it appears.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertTrue(succeeded.isEmpty());
    }

    @Test
    public void noServerGivesNoNetCode() throws Exception {
        // With nothing listening on the proxy port, the call cannot connect and onFail gets
        // NO_NET_CODE.
        server.stop();
        try {
            OkHttpManager.getManager().getHttpData(RequestMaker.getInstance().getAppPic(), recorder());
            waitFor(() -> !answers.isEmpty());
            assertEquals(GlobalConstants.NO_NET_CODE, answers.get(0));
        } finally {
            // Restarts on the same port so the @After in AppTest still has a running server to
            // wait for and stop.
            server = new StubServer().start(Integer.getInteger("http.proxyPort"));
        }
    }

    @Test
    public void getCarriesParamsInTheQueryAndPostAsJsonBody() {
        OkHttpManager.getManager().getHttpData(RequestMaker.getInstance().getCourse("1001", "3", "11"), recorder());
        OkHttpManager.getManager().getHttpData(RequestMaker.getInstance().dubbedShareAndHomeWorke("1001", "3", "11", "5", true), recorder());
        // Both calls run at once, so their answers may arrive in either order; that is why the
        // checks use contains and pick the CourseBean by instanceof.
        waitFor(() -> answers.size() == 2);
        // The GET yields the CourseBean, so the 404 failure is the POST's answer.
        assertTrue(answers.contains(404));
        CourseBean course = (CourseBean) answers.get(answers.get(0) instanceof CourseBean ? 0 : 1);
        assertEquals("1001", course.getData().getToken());
        // Requests are logged with the method and an absolute URL, as a proxy receives them.
        String get = server.requests.stream().filter(r -> r.contains("partResource")).findFirst().get();
        assertTrue(get, get.startsWith("GET http://app.studyhub.example/rest/course/partResource?") && get.contains("token=1001") && get.contains("courseId=11"));
        String post = server.requests.stream().filter(r -> r.contains("dubbedShareAndHomeWorke")).findFirst().get();
        // The POST body is JSON in which the strings "1001" and "5" go out as numbers and the flag
        // as a boolean.
        assertTrue(post, post.startsWith("POST http://app.studyhub.example/rest/dubbed/dubbedShareAndHomeWorke ")
                && post.contains("\"token\":1001") && post.contains("\"dubbedId\":5") && post.contains("\"isHomeWorke\":true"));
    }
}
