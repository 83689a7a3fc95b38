/*
 * Loads messages one page at a time and appends each as a three-line row of title, content and
 * creation time. A scroll listener asks for the next page when the last row is visible and fewer
 * rows than the server's total are loaded. The number of rows already loaded is sent as the skip.
 * Unread items are sent back as read, one request each, as they arrive.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.MessageResponse;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.request.PutMessageRequest;
import com.renladex.bike.rx.ErrorCodeAction;

/**
 * The user's messages page, opened from the drawer's message row: newest first, the next page
 * loaded at the end of the list. A message shown is read, so each unread one is marked read.
 */
public class MessageActivity extends BaseUiActivity {
    private ArrayAdapter<String> adapter;
    /**
     * Total number of messages reported by the server, updated on every page.
     */
    private int count;
    /**
     * True while a page request is running, so scroll events do not start a second one.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        getNavigationBar().setTitleText(R.string.message_title);
        ListView listView = findViewById(R.id.lv_messages);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: count 45 and 20 rows loaded, with the last visible row reaching row 20,
                // requests skip 20. A list that is empty or complete starts no request.
                if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount < count) {
                    requestMessages(totalItemCount);
                }
            }
        });
        // The first page starts at skip 0.
        requestMessages(0);
    }

    private void requestMessages(int skip) {
        // Set before the request so that scroll callbacks during the load do nothing.
        loading = true;
        showLoadingDialog(getContext());
        MessageRequest request = new MessageRequest();
        request.Skip = skip;
        ApiClient.getMessage(request).subscribe(response -> {
            loading = false;
            dismisLoading();
            count = response.data.count;
            for (MessageResponse.Item item : response.data.items) {
                // Rows are appended, so later pages follow the earlier ones.
                adapter.add(item.title + "\n" + item.content + "\n" + item.createdAt);
                if (!item.isRead) {
                    PutMessageRequest read = new PutMessageRequest();
                    read.id = item.id;
                    read.isRead = true;
                    // Each mark-read request is independent; its result is ignored, and its errors
                    // go to the shared error handler.
                    ApiClient.putMessageRead(read).subscribe(r -> { }, new ErrorCodeAction(getContext()));
                }
            }
        }, new ErrorCodeAction(getContext()) {
            @Override public void call(Throwable throwable) {
                super.call(throwable);
                // Cleared on failure too, so further scrolling can retry the same page.
                loading = false;
                dismisLoading();
            }
        });
    }
}
