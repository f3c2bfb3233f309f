/*
 * Lets the user rate a finished trip with one to five stars, optional tags and free text. onCreate
 * binds the views, fills the order summary from the "order_info" preference, then requests the tag
 * list. The answer arrives in onResponse, which adds one button per tag. Star taps keep the
 * selection contiguous, and tag taps add or remove ids in selectedTags. Submit sends the score,
 * joined tags and text, and on success opens TripDetailActivity for the same order.
 */
package com.pelraria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelraria.app.R;
import com.pelraria.app.http.ApiClient;
import com.pelraria.app.util.PreferenceHelper;
import com.pelraria.app.util.RequestParams;
import com.pelraria.app.util.ToastUtil;
import com.pelraria.app.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {


    //起点
    TextView startStationView;
    //终点
    TextView endStationView;
    //线路
    TextView lineView;
    //票价
    TextView priceView;
    //班次
    TextView shiftView;
    //座位
    TextView seatView;
    //订单
    TextView orderView;
    //上车时间
    TextView getOnTimeView;
    //一星
    ImageView oneStarView;
    //二星
    ImageView twoStarView;
    //三星
    ImageView threeStarView;
    //四星
    ImageView fourStarView;
    //五星
    ImageView fiveStarView;
    //标签流局部管理器
    private FlowLayout tagLayout;
    private TextView titleView;
    //评论内容
    private EditText commentEdit;
    private TextView refundView;
    //标签管理列表
    private ArrayList selectedTags = new ArrayList();
    //订单信息
    JSONObject orderInfo;

    /**
     * order_info is kept as a JSON string. If it fails to parse, the exception is only logged,
     * orderInfo is left empty and the fields stay blank.
     */
    private void loadOrderInfo() {
        try {
            orderInfo = new JSONObject((String) PreferenceHelper.getValue
                    (this, "order_info", ""));
            startStationView.setText(orderInfo.optString("startStationName"));
            endStationView.setText(orderInfo.optString("endStationName"));
            lineView.setText(orderInfo.optString("pathName"));
            // optDouble yields NaN when fee is absent; a fee of 12 shows as "12.0".
            priceView.setText(String.valueOf(orderInfo.optDouble("fee")));
            shiftView.setText(orderInfo.optString("shiftName"));
            seatView.setText(orderInfo.optString("seatNo"));
            orderView.setText(orderInfo.optString("orderId"));
            getOnTimeView.setText(orderInfo.optString("getOnTime"));
        } catch (JSONException e) {
            e.printStackTrace();
            orderInfo = new JSONObject();
        }
    }

    private void loadTags() {
        showLoading("");
        HashMap requestParams = RequestParams.create();
        // The reply to this request comes back through onResponse, which matches it by this path.
        ApiClient.getInstance().sendActivityRequest(Request.Method.GET,
                "/service/comment/tags/query", requestParams, null,
                this, true);
    }

    private void submitComment() {
        showLoading("");
        HashMap requestParams = RequestParams.create();
        // orderId comes from orderInfo, so it is an empty string when order_info could not be
        // parsed.
        requestParams.put("orderId", orderInfo.optString("orderId"));
        // The text is sent as typed; only a star score of zero blocks submission.
        requestParams.put("content", commentEdit.getText().toString());
        requestParams.put("tags", joinTags());
        requestParams.put("evaluate", getEvaluateScore());
        ApiClient.getInstance().sendActivityRequest(Request.Method.POST,
                "/service/comment/add", requestParams, null, this, true);
    }

    private String joinTags() {
        // Appends each id with a trailing comma, then strips the last comma. So ["3", "7"] becomes
        // "3,7", and an empty list gives "".
        String tagContent = "";
        int len = selectedTags.size();
        for (int i = 0; i < len; i++) {
            tagContent += selectedTags.get(i) + ",";
        }
        return !TextUtils.isEmpty(tagContent) ? tagContent.substring(0,
                tagContent.length() - 1) : "";
    }

    private String getEvaluateScore() {
        // Counts the selected stars. Because onClick keeps the selection contiguous from the first
        // star, the count equals the highest selected star. For example, tapping the third star
        // from none selects stars one to three and gives "3".
        int score = 0;
        if (oneStarView.isSelected()) {
            score++;
        }
        if (twoStarView.isSelected()) {
            score++;
        }
        if (threeStarView.isSelected()) {
            score++;
        }
        if (fourStarView.isSelected()) {
            score++;
        }
        if (fiveStarView.isSelected()) {
            score++;
        }
        return String.valueOf(score);
    }

    public void initViews() {
        refundView = (TextView) findViewById(R.id.refund_textView);
        refundView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_textView);
        startStationView = (TextView) this.findViewById(R.id
                .start_textView);
        endStationView = (TextView) this.findViewById(R.id
                .end_textView);
        lineView = (TextView) this.findViewById(R.id
                .line_value);
        priceView = (TextView) this.findViewById(R.id
                .price_value);
        shiftView = (TextView) this.findViewById(R.id
                .shift_value);
        seatView = (TextView) this.findViewById(R.id
                .seat_value);
        orderView = (TextView) this.findViewById(R.id
                .order_value);
        getOnTimeView = (TextView) this.findViewById(R.id
                .get_on_value);
        tagLayout = (FlowLayout) findViewById(R.id.flowLayout);
        findViewById(R.id.back_imageView).setOnClickListener(this);
        findViewById(R.id.submit_button).setOnClickListener(this);
        commentEdit = (EditText) findViewById(R.id.other_comment_editText);
        oneStarView = (ImageView) findViewById(R.id.one_button);
        twoStarView = (ImageView) findViewById(R.id.two_button);
        threeStarView = (ImageView) findViewById(R.id.three_button);
        fourStarView = (ImageView) findViewById(R.id.four_button);
        fiveStarView = (ImageView) findViewById(R.id.five_button);
        // The star views keep their own selected state, which is the only place the score is
        // stored.
        findViewById(R.id.one_button).setOnClickListener(this);
        findViewById(R.id.two_button).setOnClickListener(this);
        findViewById(R.id.three_button).setOnClickListener(this);
        findViewById(R.id.four_button).setOnClickListener(this);
        findViewById(R.id.five_button).setOnClickListener(this);
    }

    @Override
    public void onMessage(String msg, String url) {
        super.onMessage(msg, url);
    }

    @Override
    public void onResponse(JSONObject response, String url) {
        super.onResponse(response, url);
        // A reply without a code reads as -1 and falls into the failure branch.
        int code = response.optInt("code", -1);
        if (url.equals("/service/comment/tags/query")) {
            if (code == 200) {
                // data is an object whose keys are tag ids and whose values are the names shown on
                // the buttons.
                JSONObject tagsObj = response.optJSONObject("data");
                String id;
                String name;
                Iterator<String> it = tagsObj.keys();
                while (it.hasNext()) {
                    id = String.valueOf(it.next());
                    name = null;
                    try {
                        name = (String) tagsObj.get(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Inflated with tagLayout as parent for its layout params but not attached,
                    // since addView attaches it below.
                    Button button = (Button) LayoutInflater.from(this).inflate
                            (R.layout.view_comment_button, tagLayout, false);
                    button.setText(name);
                    // The id stored as the view tag is what the end of onClick reads to toggle
                    // this tag.
                    button.setTag(id);
                    button.setOnClickListener(this);
                    tagLayout.addView(button);
                }
            } else {
                ToastUtil.showToast(this, "获取标签失败");
            }
        } else if (url.equals("/service/comment/add")) {
            if (code == 200) {
                ToastUtil.showToast(this, "评价成功");
                // Reuses the intent that opened this screen, keeping its extras, and retargets it
                // to TripDetailActivity with the order id added.
                startActivity(getIntent().setClass(this, TripDetailActivity.class)
                        .putExtra("order_id", orderInfo.optString("orderId")));
                finish();
            } else {
                // Shows the server's msg text, which is empty when the reply has none.
                ToastUtil.showToast(this, response.optString("msg"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_imageView:
                finish();
                break;
            case R.id.submit_button:
                // The score is a string, so "0" means no star is selected.
                if (getEvaluateScore().equals("0")) {
                    ToastUtil.showToast(this,
                            "请选择星级评论");
                    break;
                }
                submitComment();
                break;
            case R.id.one_button:
                // Each star toggles itself. Turning a star off clears every higher star, and
                // turning one on fills every lower one. With stars one to four lit, tapping the
                // second leaves only the first, for a score of 1.
                oneStarView.setSelected(!oneStarView.isSelected());
                if (!oneStarView.isSelected()) {
                    twoStarView.setSelected(false);
                    threeStarView.setSelected(false);
                    fourStarView.setSelected(false);
                    fiveStarView.setSelected(false);
                }
                break;
            case R.id.two_button:
                twoStarView.setSelected(!twoStarView.isSelected());
                if (!twoStarView.isSelected()) {
                    threeStarView.setSelected(false);
                    fourStarView.setSelected(false);
                    fiveStarView.setSelected(false);
                } else {
                    oneStarView.setSelected(true);
                }
                break;
            case R.id.three_button:
                threeStarView.setSelected(!threeStarView.isSelected());
                if (!threeStarView.isSelected()) {
                    fourStarView.setSelected(false);
                    fiveStarView.setSelected(false);
                } else {
                    oneStarView.setSelected(true);
                    twoStarView.setSelected(true);
                }
                break;
            case R.id.four_button:
                fourStarView.setSelected(!fourStarView.isSelected());
                if (!fourStarView.isSelected()) {
                    fiveStarView.setSelected(false);
                } else {
                    oneStarView.setSelected(true);
                    twoStarView.setSelected(true);
                    threeStarView.setSelected(true);
                }
                break;
            case R.id.five_button:
                fiveStarView.setSelected(!fiveStarView.isSelected());
                // No star lies above the fifth, so turning it off leaves stars one to four as they
                // were.
                if (fiveStarView.isSelected()) {
                    oneStarView.setSelected(true);
                    twoStarView.setSelected(true);
                    threeStarView.setSelected(true);
                    fourStarView.setSelected(true);
                }
                break;
            case R.id.refund_textView:
                Intent intent = new Intent(this, RefundReasonActivity.class);
                intent.putExtra("order_id", orderInfo.optString("orderId"));
                // Tells RefundReasonActivity the request came from the rating screen.
                intent.putExtra("isFromComment", true);
                startActivity(intent);
                break;
        }
        // Runs after the switch for every clicked view that carries a tag, such as the tag buttons
        // built in onResponse.
        if (v.getTag() != null) {
            v.setSelected(v.isSelected() ? false : true);
            if (v.isSelected()) {
                selectedTags.add(String.valueOf(v.getTag()));
            } else {
                // remove(Object) drops the matching id string; the contains check makes it a no-op
                // when the id is not in the list.
                if (selectedTags.contains(String.valueOf(v.getTag()))) {
                    selectedTags.remove(String.valueOf(v.getTag()));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // initViews must run before loadOrderInfo, which writes into the bound TextViews.
        initViews();
        titleView.setText("添加评价");
        loadOrderInfo();
        // loadTags runs last, so the loading dialog opens after the order summary has been filled.
        loadTags();
    }
}
