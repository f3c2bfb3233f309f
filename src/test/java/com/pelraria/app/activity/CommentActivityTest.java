package com.pelraria.app.activity;

import static com.pelraria.app.activity.MyTripActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelraria.app.Backend;
import com.pelraria.app.R;
import com.pelraria.app.view.FlowLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    private static final int[] STARS = {R.id.one_button, R.id.two_button, R.id.three_button, R.id.four_button, R.id.five_button};

    @After
    public void resetClock() {
        BackendServer.clock = Clock.systemDefaultZone();
    }

    /** The rating screen as a tap on the trip awaiting rating starts it, with its tags loaded. */
    private static CommentActivity openComment() {
        Intent intent = tapFirst(openTrips());
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        Backend.waitUntil(() -> comment.loadingDialog == null);
        return comment;
    }

    /** The stars as lit (1) or not (0), first to fifth. */
    private static String stars(CommentActivity comment) {
        String lit = "";
        for (int id : STARS) {
            lit += comment.findViewById(id).isSelected() ? "1" : "0";
        }
        return lit;
    }

    @Test
    public void serverTagsAndRatingSentOpenTripDetail() throws Exception {
        String token = user("13500070031");
        String id = order(token, 401);
        CommentActivity comment = openComment();
        assertEquals(id, ((TextView) comment.findViewById(R.id.order_value)).getText().toString());

        JSONObject tags = new JSONObject(Backend.post("/service/comment/tags/query", "token=" + token)).getJSONObject("data");
        FlowLayout flow = (FlowLayout) comment.findViewById(R.id.flowLayout);
        String chosen = "";
        assertEquals(tags.length(), flow.getChildCount());
        for (int i = 0; i < flow.getChildCount(); i++) {
            Button tag = (Button) flow.getChildAt(i);
            assertEquals(tags.getString((String) tag.getTag()), tag.getText().toString());
            if (tag.getTag().equals("2") || tag.getTag().equals("5")) {
                tag.performClick();
                chosen += (chosen.isEmpty() ? "" : ",") + tag.getTag();
            }
        }
        comment.findViewById(R.id.three_button).performClick();
        ((EditText) comment.findViewById(R.id.other_comment_editText)).setText("很准时");
        comment.findViewById(R.id.submit_button).performClick();
        Backend.waitUntil(() -> comment.isFinishing());
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        Intent next = shadowOf(comment).getNextStartedActivity();
        assertEquals(TripDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("order_id"));
        assertTrue(next.getBooleanExtra("is_from_trip", false));
        JSONObject kept = new JSONObject(Backend.post("/service/comment/get/" + id, "token=" + token)).getJSONObject("data");
        assertEquals(3, kept.getInt("evaluate"));
        assertEquals("很准时", kept.getString("content"));
        assertEquals(chosen, kept.getString("tags"));
    }

    @Test
    public void missingOrderInfoSubmitGetsServerAnswer() {
        Backend.start();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class).setup().get();
        comment.findViewById(R.id.one_button).performClick();
        comment.findViewById(R.id.submit_button).performClick();
        assertTrue(Backend.waitUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void starRuleNoStarRefusedAndRefundLink() throws Exception {
        String id = order(user("13500070032"), 401);
        CommentActivity comment = openComment();

        comment.findViewById(R.id.submit_button).performClick();
        assertEquals("请选择星级评论", ShadowToast.getTextOfLatestToast());
        Backend.waitUntil(500, () -> false);
        assertEquals(401, Backend.start().orderStatus(id));

        comment.findViewById(R.id.four_button).performClick();
        assertEquals("11110", stars(comment));
        comment.findViewById(R.id.two_button).performClick();
        assertEquals("10000", stars(comment));
        comment.findViewById(R.id.five_button).performClick();
        assertEquals("11111", stars(comment));
        comment.findViewById(R.id.one_button).performClick();
        assertEquals("00000", stars(comment));

        comment.findViewById(R.id.refund_textView).performClick();
        Intent refund = shadowOf(comment).getNextStartedActivity();
        assertEquals(RefundReasonActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals(id, refund.getStringExtra("order_id"));
        assertTrue(refund.getBooleanExtra("isFromComment", false));
        // 已乘车的退票待审核，评价页来的退票页直接关闭
        RefundReasonActivity reason = Robolectric.buildActivity(RefundReasonActivity.class, refund).setup().get();
        ((EditText) reason.findViewById(R.id.feedback_editText)).setText("司机绕路");
        reason.findViewById(R.id.submit_button).performClick();
        assertTrue(Backend.waitUntil(reason::isFinishing));
        assertEquals("退票中", ShadowToast.getTextOfLatestToast());
        assertEquals(305, Backend.start().orderStatus(id));
    }
}
