/*
 * Bottom action bar for one item, identified by type and targetid, that lets a signed-in user
 * comment on, like, collect and share it. Every action except share first checks Constant.user and
 * opens LoginActivity when it is null. Comment opens a bottom PopupWindow with an input field and
 * hides the bar until that popup is dismissed. Like and collect call ChannelApi and pick the add
 * or remove call from the public liked and collected flags, which the host sets. Share passes the
 * public url and share text fields to a ShareView. Set type and targetid before any click, because
 * each ChannelApi call reads them at that moment.
 */
package com.veldato.yinjiang.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.yinjiang.R;

public class ComonEditLayout extends LinearLayout implements View.OnClickListener {
    private Context context;
    private String type;
    private String targetid;
    public int count;
    /**
     * onClick reads this to choose between unlike and like, and nothing in this class changes it
     * after a request, so the host must set it from the item's state.
     */
    public boolean liked = false;
    public boolean collected = false;
    /**
     * The share fields are read only when the share button is clicked, so they can be set or
     * changed any time before that.
     */
    public String url;
    public String shareTitle;
    public String shareContent;
    public String shareImageUrl;


    private ShareView shareView;
    public TextView likeCountText;
    public TextView commentCountText;

    public RelativeLayout likeLayout;
    public RelativeLayout commentLayout;

    public ImageView commentButton;
    public ImageView likeButton;
    public ImageView collectButton;
    public ImageView shareButton;
    public TextView commentText;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTargetid() {
        return targetid;
    }

    public void setTargetid(String targetid) {
        this.targetid = targetid;
    }

    public ComonEditLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ComonEditLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();

    }

    /**
     * Delegates to the three-argument constructor, which already stores context and runs
     * initViews, so the views are inflated once.
     */
    public ComonEditLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    private LinearLayout editLayout;

    /**
     * Inflates the layout into this view and binds each child, with the comment icon and comment
     * text sharing one click path. It runs from the constructors and returns this. Calling it
     * again would inflate a second copy of the layout. ShareView is built here from the stored
     * context, which is why the constructors set context first.
     */
    public ComonEditLayout initViews() {

        LayoutInflater.from(getContext()).inflate(R.layout.edit_comonlayout, this, true);

        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        commentButton = (ImageView) findViewById(R.id.comment_img);
        likeButton = (ImageView) findViewById(R.id.dianzan);

        likeCountText = (TextView) findViewById(R.id.like_count);
        commentCountText = (TextView) findViewById(R.id.comment_count);
        likeLayout = (RelativeLayout) findViewById(R.id.like_layout);
        commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);

        collectButton = (ImageView) findViewById(R.id.collect);
        shareButton = (ImageView) findViewById(R.id.share);

        commentText = (TextView) findViewById(R.id.comment_txt);
        commentButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        commentText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareView = new ShareView(context);
        return this;

    }

    public void startLoginActivity() {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    private PopupWindow inputPopup;

    @Override
    public void onClick(View v) {
        if (v == commentButton || v == commentText) {
            if (Constant.user == null) {
                startLoginActivity();
                return;
            }
            // Each comment click builds a new input view and popup. inputPopup holds only the
            // latest one, and that is the popup the send handler dismisses.
            final View inputView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input, null);

            final EditText commentEdit = (EditText) inputView.findViewById(R.id.conment_et);
            commentEdit.setFocusable(true);
            commentEdit.setFocusableInTouchMode(true);
            commentEdit.requestFocus();
            TextView sendButton = (TextView) inputView.findViewById(R.id.commmet_send);
            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whitespace-only text counts as empty: the popup stays open and shows a
                    // toast. Non-blank text is sent untrimmed, so "  hi " is posted with its
                    // spaces.
                    if ("".equals(commentEdit.getText().toString().trim())) {
                        Toast.makeText(context, "请输入评论", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ChannelApi.comment(type, targetid, commentEdit.getText().toString());
                    editLayout.setVisibility(VISIBLE);
                    inputView.setVisibility(GONE);
                    inputPopup.dismiss();

                    hideSoftInput(commentEdit);
                }
            });
            showSoftInput(commentEdit);
            inputPopup = new PopupWindow(inputView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            inputPopup.setFocusable(true);
            inputPopup.setBackgroundDrawable(new BitmapDrawable());
            // ADJUST_RESIZE lets the window shrink for the keyboard, so the bottom-anchored popup
            // stays above it.
            inputPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);

            inputPopup.showAtLocation(editLayout, Gravity.BOTTOM, 0, 0);
            inputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    editLayout.setVisibility(VISIBLE);
                }
            });
            // The bar stays hidden while the popup is up, and the dismiss listener shows it again
            // however the popup closes.
            editLayout.setVisibility(GONE);

            return;
        }
        if (v == likeButton) {
            if (Constant.user == null) {
                startLoginActivity();
                return;
            }
            // Each click sends one request, and the liked value at click time decides whether it
            // is like or unlike.
            if (liked) {
                ChannelApi.unlike(type, targetid);
            } else {
                ChannelApi.like(type, targetid);
            }

            return;
        }
        if (v == collectButton) {
            if (Constant.user == null) {
                startLoginActivity();
                return;
            }
            if (collected) {
                ChannelApi.uncollect(type, targetid);
            } else {
                ChannelApi.collect(type, targetid);
            }
            return;
        }
        // Sharing needs no login. The data is pushed to shareView just before it is shown, so the
        // latest field values are used.
        if (v==shareButton) {
            shareView.setShareData(url, shareTitle, shareContent, shareImageUrl);
            shareView.showAtBottom(shareButton);
            return;
        }
    }

    /**
     * Runs the same path as tapping the comment icon, including the login check, so code can open
     * the input popup.
     */
    public void performCommentClick() {
        commentButton.callOnClick();
    }

    /**
     * 弹出输入法窗口
     */
    private void showSoftInput(final EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) editText
                .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /*
    * 隐藏输入法窗口
    * */
    private void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
