/*
 * Shows one company's message board: it loads stored comments off the main thread, shows the
 * newest page of 20, then asks the server for comments after the last known index. A pull on the
 * list prepends the next older page of 20, and the send button posts a new comment. The Handler
 * receives each result on the UI thread; fetched comments are saved to the database, merged into
 * comments, sorted and the view is reset to the newest page. comments is the full sorted list,
 * showComments the shown slice that backs the adapter, and freshCount with isShow tracks how far
 * back the pulls have reached.
 */
package com.elnetro.peng.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.peng.R;
import com.elnetro.peng.adapter.MessageBoardAdapter;
import com.elnetro.peng.data.MessageBoard;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.util.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MessageBoardActivity extends BaseActivity {

    private String companyUUID;
    /**
     * Only a default; when an intent exists it is replaced by the companyName extra, even if that
     * extra is null.
     */
    private String companyName = "名片碰碰";

    private MessageBoardAdapter adapter;
    /**
     * Visible slice of comments: the newest page first, with older pages inserted at its front by
     * each pull.
     */
    private List<MessageBoard> showComments;
    /**
     * All known comments kept in MessageBoard's natural sort order; the last element's
     * commentIndex becomes lastCommentIndex.
     */
    private List<MessageBoard> comments;
    private LinearLayout progressBarLayout;
    private TextView errorMessage;
    private ProgressDialog loadDialog;
    private EditText commentTextView;
    private Map<String, List<MessageBoard>> map;
    private Button btnBack;
    private Button btnSend;
    private ListView msgList;
    private TextView companyNameTextView;
    /**
     * Comment index of the last sorted comment, sent with every request; stays 0 when nothing is
     * stored locally.
     */
    private int lastCommentIndex;

    /**
     * Number of 20-comment pages counted back from the end that are already shown; 1 means only
     * the newest page.
     */
    private int freshCount = 1;
    /**
     * Becomes false once no older comments remain, after which refresh returns nothing until the
     * shown list goes back to the newest page.
     */
    private boolean isShow = true;
    /**
     * Sent by initData once the database read has finished.
     */
    private static final int LOAD_LOCAL_DATA_OVER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_board_layout);
        Intent intent = getIntent();
        if (intent != null) {
            companyUUID = intent.getStringExtra("companyUUID");
            companyName = intent.getStringExtra("companyName");
        }

        companyNameTextView = (TextView) findViewById(R.id.companyNameTextView);
        companyNameTextView.setText(companyName);
        commentTextView = (EditText) findViewById(R.id.comment);
        commentTextView.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                String inputStr = commentTextView.getText().toString();
                try {
                    boolean nOverMaxLength = false;

                    int startPos = commentTextView.getSelectionStart();
                    int endPos = commentTextView.getSelectionEnd();
                    // GBK stores an ASCII character in 1 byte and a Chinese character in 2, so 280
                    // bytes equals 140 Chinese characters; for example 141 Chinese characters are
                    // 282 bytes and trip the limit.
                    if (s.toString().getBytes("GBK").length > 280) {
                        nOverMaxLength = true;
                    }

                    if (nOverMaxLength) {
                        Toast.makeText(MessageBoardActivity.this, "留言内容长度不能超过140个汉字", Toast.LENGTH_SHORT).show();
                        // The text is cut by characters, not bytes. setText fires this watcher
                        // again, and 140 characters are at most 280 GBK bytes, so the second pass
                        // stops.
                        commentTextView.setText(inputStr.substring(0, 140));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
            }
        });

        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentTextView.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces is refused without a
                // request.
                if (TextUtils.isEmpty(comment)) {
                    Toast.makeText(MessageBoardActivity.this, "请输入您的留言", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog cannot be cancelled; only the handler's -3 and 3 cases dismiss
                    // it.
                    showLoadDialog("发表留言中...");
                    CardPostUtils.doGetGroupComments(comment, lastCommentIndex, companyUUID, handler);
                }
            }
        });

        progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayout);
        errorMessage = (TextView) findViewById(R.id.error_message);

        msgList = (ListView) findViewById(R.id.listView);
        showComments = new ArrayList<MessageBoard>();
        ((PullToRefreshListView) msgList).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull runs a new GetDataTask, which pages through comments already in memory
                // and makes no network request.
                new GetDataTask().execute();
            }
        });

        // Runs after all views exist, because the LOAD_LOCAL_DATA_OVER case writes to them.
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back closes the screen with the slide-out transition and consumes the key; any other key
        // goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
            return true;
        }
        if (!handled) {
            return super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Created while the activity is constructed on the main thread, so every case below runs on
     * the UI thread and may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case -3: // 发表留言失败

                    dismissLoadDialog();
                    Toast.makeText(getApplicationContext(), "发表留言失败", 2000).show();
                    break;

                // The empty-board text is shown only when no comment is known at all; an existing
                // list stays on screen.
                case -2:
                    if (comments == null || comments.size() < 1) {
                        progressBarLayout.setVisibility(View.GONE);
                        errorMessage.setText("还没有人发表留言");
                        errorMessage.setVisibility(View.VISIBLE);
                    }
                    break;

                case LOAD_LOCAL_DATA_OVER:

                    if (comments != null && comments.size() > 0) {
                        progressBarLayout.setVisibility(View.GONE);
                        if (showComments != null) {
                            showComments.clear();
                        }
                        // Keeps at most the last 20: with 35 comments, subList(15, 35) shows
                        // indices 15 to 34.
                        if (comments.size() <= 20) {
                            showComments.addAll(comments);
                        } else {
                            showComments.addAll(comments.subList(comments.size() - 20, comments.size()));
                        }

                        adapter = new MessageBoardAdapter(MessageBoardActivity.this, inflater, showComments, aq);
                        msgList.setAdapter(adapter);
                        // Scrolls to the last row, the end of the sorted list.
                        msgList.setSelection(showComments.size() - 1);
                    }

                    // Runs whether or not local data was found; a null comment with
                    // lastCommentIndex asks for comments after that index.
                    CardPostUtils.doGetGroupComments(null, lastCommentIndex, companyUUID, handler);

                    break;
                case 2: {
                    List<MessageBoard> results = (List<MessageBoard>) msg.obj;
                    if (results != null && results.size() > 0) {
                        for (MessageBoard item : results) {
                            item.setCompanyUUID(companyUUID);
                            // Saved so the next getLocalData on opening this board already has
                            // them.
                            dbHelper.saveMessageBoard(item);
                        }

                        // Under the list's lock, so a pull's GetDataTask never slices it mid-merge.
                        synchronized (comments) {
                            comments.addAll(results);
                            if (comments.size() > 1) {
                                Collections.sort(comments);
                            }
                        }
                        // The list cannot be empty here because results were just added.
                        MessageBoard mb = comments.get(comments.size() - 1);
                        lastCommentIndex = mb.getCommentIndex();

                        errorMessage.setVisibility(View.GONE);
                        progressBarLayout.setVisibility(View.GONE);
                        if (showComments != null) {
                            showComments.clear();
                        }
                        // Back to the newest page, so a later pull starts again from the page
                        // just before it.
                        freshCount = 1;
                        isShow = true;
                        if (comments.size() <= 20) {
                            showComments.addAll(comments);
                        } else {
                            showComments.addAll(comments.subList(comments.size() - 20, comments.size()));
                        }

                        adapter = new MessageBoardAdapter(MessageBoardActivity.this, inflater, showComments, aq);
                        msgList.setAdapter(adapter);
                        msgList.setSelection(showComments.size() - 1);
                    } else {
                        if (comments == null || comments.size() < 1) {
                            progressBarLayout.setVisibility(View.GONE);
                            errorMessage.setText("还没有人发表留言");
                            errorMessage.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                }
                // Shows the empty-board text without hiding the progress layout.
                case 203:
                    errorMessage.setText("还没有人发表留言");
                    errorMessage.setVisibility(View.VISIBLE);
                    break;

                // Successful post: the dialog is closed and the input cleared, then any returned
                // comments are merged exactly as in case 2.
                case 3: { // 留言板发表信息

                    dismissLoadDialog();
                    commentTextView.setText("");
                    Toast.makeText(getApplicationContext(), "发表留言成功", 2000).show();

                    List<MessageBoard> results = (List<MessageBoard>) msg.obj;
                    if (results != null && results.size() > 0) {
                        errorMessage.setVisibility(View.GONE);
                        for (MessageBoard item : results) {
                            item.setCompanyUUID(companyUUID);
                            dbHelper.saveMessageBoard(item);
                        }

                        synchronized (comments) {
                            comments.addAll(results);
                            if (comments.size() > 1) {
                                Collections.sort(comments);
                            }
                        }
                        MessageBoard mb = comments.get(comments.size() - 1);
                        lastCommentIndex = mb.getCommentIndex();

                        if (showComments != null) {
                            showComments.clear();
                        }
                        // Back to the newest page, so a later pull starts again from the page
                        // just before it.
                        freshCount = 1;
                        isShow = true;
                        if (comments.size() <= 20) {
                            showComments.addAll(comments);
                        } else {
                            showComments.addAll(comments.subList(comments.size() - 20, comments.size()));
                        }

                        adapter = new MessageBoardAdapter(MessageBoardActivity.this, inflater, showComments, aq);
                        msgList.setAdapter(adapter);
                        msgList.setSelection(showComments.size() - 1);
                    }

                    break;
                }
            }
        }

    };

    // 本地数据
    private void getLocalData() {
        // Runs on initData's worker thread and finishes before LOAD_LOCAL_DATA_OVER is sent, so
        // the handler always finds comments set.
        comments = dbHelper.getMessageBoardList(companyUUID);
        if (comments != null && comments.size() > 0) {
            Collections.sort(comments);
            MessageBoard mb = comments.get(comments.size() - 1);
            lastCommentIndex = mb.getCommentIndex();
        } else {
            // An empty list, not null, so the handler and GetDataTask can add to it and lock on
            // it.
            comments = new ArrayList<MessageBoard>();
        }
    }

    // 本地数据
    private void initData() {
        // The database read runs off the UI thread, and the result reaches the views only through
        // the handler.
        new Thread() {
            public void run() {
                getLocalData();
                handler.sendEmptyMessage(LOAD_LOCAL_DATA_OVER);
            };
        }.start();
    }

    private void getNetData(Message msg) {
        new Thread() {
            public void run() {

                List<MessageBoard> results = (List<MessageBoard>) msg.obj;
                if (results != null && results.size() > 0) {
                    for (MessageBoard item : results) {
                        item.setCompanyUUID(companyUUID);
                        dbHelper.saveMessageBoard(item);
                    }

                    comments.addAll(results);
                    if (comments.size() > 1) {
                        Collections.sort(comments);
                    }
                    MessageBoard mb = comments.get(comments.size() - 1);
                    lastCommentIndex = mb.getCommentIndex();

                    handler.sendEmptyMessage(202);
                } else {
                    if (comments == null || comments.size() < 1) {
                        handler.sendEmptyMessage(203);
                    }
                }

            };
        }.start();
    }

    /**
     * Takes the next older page from comments in the background and prepends it to the shown list
     * on the UI thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<MessageBoard>> {

        @Override
        protected List<MessageBoard> doInBackground(Void... params) {
            List<MessageBoard> result = new ArrayList<MessageBoard>();
            if (comments != null) {
                synchronized (comments) {
                    if (isShow) {
                        // With freshCount 1 and 35 comments: 35 > 20 and 35 <= 40, so subList(0,
                        // 15) returns the 15 oldest and isShow turns false. With 50: 50 > 40, so
                        // subList(10, 30) returns 20 comments and freshCount becomes 2; the next
                        // pull returns subList(0, 10). With 20 or fewer, nothing is returned.
                        if ((comments.size() > (freshCount * 20)) && comments.size() <= ((freshCount + 1) * 20)) {
                            result.addAll(comments.subList(0, comments.size() - freshCount * 20));
                            isShow = false;
                        } else if (comments.size() > ((freshCount + 1) * 20)) {
                            result.addAll(comments.subList(comments.size() - (freshCount * 20 + 1) - 19, comments.size()
                                    - freshCount * 20));
                            freshCount++;
                        } else {
                            isShow = false;
                        }
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<MessageBoard> result) {

            if (result != null && result.size() > 0) {
                // Inserted at the front so the list still reads from oldest to newest; the adapter
                // is rebuilt over the same list.
                showComments.addAll(0, result);

                adapter = new MessageBoardAdapter(MessageBoardActivity.this, inflater, showComments, aq);
                msgList.setAdapter(adapter);
            }

            // Call onRefreshComplete when the list has been refreshed.
            ((PullToRefreshListView) msgList).onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    private void showLoadDialog(String tipInfo) {
        // A new dialog is made on each call and only the latest one is kept in loadDialog.
        loadDialog = new ProgressDialog(this);
        loadDialog.setMessage(tipInfo);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    private void dismissLoadDialog() {
        // Skips dismissing when no dialog was ever shown or it is already closed.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    private void openKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }, 500);
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentTextView.getWindowToken(), 0);
    }

}
