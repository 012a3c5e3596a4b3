/*
 * Passes raw response bodies to ResponseHandler.sendParserRequest and records what reaches the
 * BaseResponse callbacks and a SpecialErrorListener. The parse helper idles the main looper after
 * each call, so callbacks posted there have run before the assertions. ResponseHandler is a shared
 * singleton. For that reason setUp clears its per-url re-access counts and registers a new
 * listener before every test, so counts do not carry from one test to the next. The tests cover
 * three cases: bodies that succeed, the re-access code and its per-url limit, and the bodies that
 * end in onError.
 */
package com.vivo.familycare.widget.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vivo.common.net.response.BaseResponse;
import com.vivo.common.net.response.HttpBaseResponseBean;
import com.vivo.common.net.response.ResponseHandler;
import com.vivo.common.net.response.SpecialErrorListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend envelope {code, success, msg, data} through ResponseHandler.sendParserRequest.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreResponseHandlerTest {
    /**
     * Data handed to onResponse, in order of arrival.
     */
    private final List<Object> responses = new ArrayList<>();
    /**
     * Each error as "code:msg", so a whole sequence can be compared with a single list.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Number of requestAccess calls made by the handler.
     */
    private int accessRequests;

    private final BaseResponse resp = new BaseResponse() {
        @Override
        public void onResponse(Object data) {
            responses.add(data);
        }

        @Override
        public void onError(int code, String msg) {
            errors.add(code + ":" + msg);
        }
    };

    @Before
    public void setUp() {
        ResponseHandler.INSTANCE.getReAccessTime().clear();
        // Only requestAccess is counted. The dialog callbacks do nothing, so the tests never
        // exercise them.
        ResponseHandler.INSTANCE.registerSpecialErrorListener(new SpecialErrorListener() {
            @Override
            public void requestAccess() {
                accessRequests++;
            }

            @Override
            public void displayChildHasLoginDialog() {
            }

            @Override
            public void displayChildClearDataDialog() {
            }

            @Override
            public void displayOtherDeviceHasLoginDialog() {
            }
        });
    }

    /**
     * Sends one body for the given url and runs the main looper, so both callback lists are up to
     * date when parse returns.
     */
    private void parse(String body, boolean isGet, String url) {
        ResponseHandler.INSTANCE.sendParserRequest(body, resp, isGet, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codeZeroHandsOnDataAnd1000005004TheWholeEnvelope() {
        // With code 0, only the contents of "data" reach onResponse, here a map with key "role".
        parse("{\"code\":0,\"success\":true,\"msg\":\"ok\",\"data\":{\"role\":\"parent\"}}", false, "u");
        // a GET body may come wrapped as jvq_response
        parse("{\"jvq_response\":\"{\\\"code\\\":0,\\\"data\\\":[1]}\"}", true, "u");
        // Code 1000005004 is also delivered through onResponse, but as the whole envelope, parsed
        // into an HttpBaseResponseBean.
        parse("{\"code\":1000005004,\"success\":false,\"msg\":\"m\",\"data\":null}", false, "u");

        assertEquals(3, responses.size());
        assertEquals("parent", ((Map<?, ?>) responses.get(0)).get("role"));
        assertEquals(1, ((List<?>) responses.get(1)).size());
        assertEquals(1000005004, ((HttpBaseResponseBean) responses.get(2)).getCode());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void reAccessAtMostThreeTimesPerUrlUntilASuccess() {
        String envelope = "{\"code\":1000005009,\"success\":false,\"msg\":\"need access\"}";
        // The same 1000005009 envelope is sent five times for one url. All five go to onError, but
        // only the first three call requestAccess.
        for (int i = 0; i < 5; i++) {
            parse(envelope, false, "/widget/childList");
        }
        assertEquals(3, accessRequests);
        // A different url has its own count, so its first 1000005009 triggers requestAccess again,
        // bringing the total to 4.
        parse(envelope, false, "/account/role");
        assertEquals(4, accessRequests);
        // a success clears the count of its url
        parse("{\"code\":0,\"data\":[]}", false, "/widget/childList");
        // After the success reset the count for this url, the next 1000005009 triggers
        // requestAccess once more, bringing the total to 5.
        parse(envelope, false, "/widget/childList");
        assertEquals(5, accessRequests);
        // The seven errors are the five, the one and the one 1000005009 responses. The success
        // adds no error.
        assertEquals(7, errors.size());
        assertEquals("1000005009:need access", errors.get(0));
    }

    @Test
    public void otherCodesUnparseableAndNullBodiesAreErrors() {
        parse("{\"code\":1000003001,\"success\":false,\"msg\":\"bad\"}", false, "u");
        // A body that is not JSON yields code -100 with a null message.
        parse("<html>502</html>", false, "u");
        // A null body yields code -2000.
        parse(null, false, "u");

        assertEquals(List.of("1000003001:bad", "-100:null",
                "-2000:The result of parsing server data is null"), errors);
        assertEquals(0, accessRequests);
        assertTrue(responses.isEmpty());
        // Error codes other than 1000005009 leave no re-access entry for the url.
        assertNull(ResponseHandler.INSTANCE.getReAccessTime().get("u"));
    }
}
