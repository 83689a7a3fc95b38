/*
 * Fetches the account's transactions once when the page opens and lists each one as a single line
 * of text. The loading dialog covers the request and is closed on success and on failure alike; on
 * failure the list stays empty and its empty view shows.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.util.NumericUtil;

/**
 * Lists the account's transactions (date, kind, amount), newest as the server orders them.
 */
public class AccountDetailsActivity extends BaseUiActivity {
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, AccountDetailsActivity.class);
        context.startActivity(intent);
    }

    private ArrayAdapter<String> adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_1_W2);
        setContentView(R.layout.activity_account_details);
        ListView listView = findViewById(R.id.lv_transactions);
        // simple_list_item_1 holds one TextView per row, so each transaction is flattened into one
        // string.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // The empty view shows whenever the adapter has no rows, both while the request is pending
        // and after it fails.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        requestTransactions();
    }

    private void requestTransactions() {
        showLoadingDialog(getContext());
        ApiClient.requestGetAccountTransaction(getContext().toString(), new AccountTransactionRequest()).subscribe(response -> {
            dismisLoading();
            // Clearing before adding keeps a repeated request from listing the same transactions
            // twice.
            adapter.clear();
            for (AccountTransactionResponse.Item item : response.data.items) {
                // Date, kind and amount are joined with two spaces each, in the order the server
                // sends them.
                adapter.add(item.createdAt + "  " + item.kind + "  " + NumericUtil.doubleRemovedTrailZero(item.amount));
            }
        }, new ErrorCodeAction(getContext()) {
            @Override public void call(Throwable throwable) {
                super.call(throwable);
                dismisLoading();
            }
        });
    }
}
