/*
 * Lets a signed-in user pick one season ticket from a list loaded from the server and buy it from
 * their account balance. onCreate sets up the grid, a title-bar link to LiandouRechargeActivity
 * and the explanatory text, then calls refresh, which fills the adapter and resets the selection.
 * A tap on the grid stores the chosen item in curTick and enables the buy button. The button
 * checks the account, compares the balance with the price, asks for confirmation and posts the
 * purchase. The balance row is redrawn on each resume and on each UserInfoUpdatedEvent.
 */
package com.renladex.bike.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.SeasonTick;
import com.renladex.bike.model.response.PostSeasonTicksReponse;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.BuySeasonTickAdapter;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DialogUtil;

import java.util.List;

import rx.functions.Action1;

/**
 * The activity is its own grid item listener, so taps go to onItemClick; onEvent overrides a
 * method declared by UserInfoBaseActivity.
 */
public class BuySeasonTicksActivity extends UserInfoBaseActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.buy_season_ticks_explain)
    TextView buySeasonTicksExplain;

    @BindView(R.id.tv_balance)
    TextView tvBalance;

    @BindView(R.id.buy_season_tips)
    TextView buy_season_tips_title;


    @BindView(R.id.gv_seasontick)
    ExpandableHeightGridView seasonGridView;

    @BindView(R.id.btn_buy_seasontick)
    TextView btnBuySeasonTicket;

    private BuySeasonTickAdapter adapter;
    /**
     * Holds the last list received by refresh; the adapter gets the same items.
     */
    private List<QuerySeasonTicketReponse.Item> seasonTicks;
    /**
     * The offer the buy flow acts on: set from the adapter when a cell is selected and reset to
     * null when a reload succeeds.
     */
    QuerySeasonTicketReponse.Item curTick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_seasonticks);
        // The bound view fields stay null until this call, and every following line uses them.
        ButterKnife.bind(this, this);
        adapter = new BuySeasonTickAdapter(this);
        buy_season_tips_title.setText(R.string.P2_2_W5);

        seasonGridView.setAdapter(adapter);
        seasonGridView.setOnItemClickListener(this);
        //设置不能滑动
        seasonGridView.setExpanded(true);

        navigationBar.setTitleText(R.string.P2_2_W8);
        // Sign-in state is checked at tap time: a signed-out user is sent to the login library's
        // sign-in flow, a signed-in one to the recharge screen.
        navigationBar.addRightView(getString(R.string.P2_2_W3), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSignIn()) {
                    LoginLibrary.getInstance().goSignIn();
                } else {
                    LiandouRechargeActivity.launchFrom(getContext());
                }
            }
        });
        // The free-duration setting is divided by 60 and formatted without trailing zeros; the
        // result fills "{0}" in one of two price templates.
        final String freeItem = NumericUtil.doubleRemovedTrailZero(
                AppSettings.getInstance().getAppSettings().seasonticketFreeDuration / 60);
        final String priceText;
        // The constant is the receiver, so a null deduction kind selects the P2_2_W25 template
        // instead of throwing; only the exact value "Times" selects P2_2_W26.
        if ("Times".equals(AppSettings.getInstance().getAppSettings().seasonTicketDeductionKind)) {
            priceText = getString(R.string.P2_2_W26).replace("{0}", freeItem);
        } else {
            priceText = getString(R.string.P2_2_W25).replace("{0}", freeItem);
        }
        // The chosen price text and P2_2_W7 become the first and second format arguments of
        // P2_10_S1_7.
        String freeMinsText = String.format(getResources().getString(R.string.P2_10_S1_7), priceText, getString(R.string.P2_2_W7));

        buySeasonTicksExplain.setText(Html.fromHtml(StringFormatHelper.getAgreementText(getContext(), freeMinsText)));
        // The link in the explanation is colored with purple_4, and tapping it opens the Terms
        // article.
        SpanableUtil.addHrefClick(buySeasonTicksExplain, getResources().getColor(R.color.purple_4),
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        SDKArticleActivity.launchFrom(BuySeasonTicksActivity.this.getContext(), getString(R.string.P2_2_2_W1), SDKArticleFragment.ArticleCode.Terms);

                    }
                });

        // The button stays disabled until a cell is selected; refresh disables it again whenever a
        // new list arrives.
        btnBuySeasonTicket.setEnabled(false);
        btnBuySeasonTicket.setText(R.string.P2_2_W8);
        refresh();

    }

    /**
     * Shows a loading dialog and requests the offers. On success the adapter content is replaced,
     * curTick is dropped and the button disabled, so a choice from an older list cannot be bought.
     * On failure the loading dialog closes and NetWorkErrorDialog may show its own dialog, whose
     * buttons finish the screen or call refresh again; when it returns null, the generic
     * ErrorCodeAction handling runs instead.
     */
    private void refresh() {
        showLoadingDialog(this);
        ApiClient.querySeasonTicket()
                .subscribe(new Action1<QuerySeasonTicketReponse>() {
                    @Override
                    public void call(QuerySeasonTicketReponse reponse) {
                        seasonTicks = reponse.data.items;
                        adapter.clear();
                        adapter.addAll(seasonTicks);
                        curTick = null;
                        btnBuySeasonTicket.setEnabled(false);
                        BuySeasonTicksActivity.this.dismisLoading();
                    }
                }, new ErrorCodeAction(this) {
                    @Override
                    public void call(Throwable throwable) {
                        BuySeasonTicksActivity.this.dismisLoading();
                        NetWorkErrorDialog errorDialog = NetWorkErrorDialog.shouldShowNetWorkErrorDialog(throwable,
                                BuySeasonTicksActivity.this.getContext(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BuySeasonTicksActivity.this.finish();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BuySeasonTicksActivity.this.refresh();
                                    }
                                });
                        if (errorDialog == null) {
                            super.call(throwable);
                        }
                    }
                });
    }

    @Override
    public void onEvent(UserInfoUpdatedEvent userInfoUpdatedEvent) {
        // Keeps the balance row current when user info changes while this screen is open.
        refreshLiandou();
    }

    /**
     * Hides the parent of tvBalance, so the whole balance row disappears, when nobody is signed
     * in. Otherwise it shows the row and fills P2_1_1_S1_1 with a label, the currency's
     * customFormatting value and the available amount without trailing zeros.
     */
    private void refreshLiandou() {
        if (!isSignIn()) {
            ((View) tvBalance.getParent()).setVisibility(View.GONE);
        } else {
            UserInfo userInfo = MainApplication.getApplication().getUserInfo();
            ((View) tvBalance.getParent()).setVisibility(View.VISIBLE);
            String formatDoubleText = NumericUtil.doubleRemovedTrailZero(userInfo.depositAccount.availableAmount);
            tvBalance.setText(GoBikeHtml.fromHtml(getContext(), R.string.P2_1_1_S1_1,
                    getContext().getString(R.string.P2_2_W2),
                    AppSettings.getInstance().getAppSettings().getCurrency().customFormatting,
                    formatDoubleText));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLiandou();
    }

    /**
     * Both the login library's flag and a non-null cached UserInfo are required, so refreshLiandou
     * never reads the balance from a missing UserInfo.
     */
    private boolean isSignIn() {
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        return LoginLibrary.getInstance().isUserSignedIn() && userInfo != null;
    }

    /**
     * A disabled button gets no clicks, so this runs only after a cell was selected.
     * preconditionAccount checks the account for a PAY action, and any result other than
     * GOODHEALTH stops here.
     */
    @OnClick(R.id.btn_buy_seasontick)
    public void onClickBuySeasonTicks() {
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        ErrorCodeAction.WorkableType type = ErrorCodeAction.preconditionAccount(this, userInfo,
                true,
                ErrorCodeAction.WorkType.PAY);
        if (type != ErrorCodeAction.WorkableType.GOODHEALTH) {
            return;
        }

        // When the balance is below the price, a ServiceThrowable with code 461 and the SERVER
        // reason is built locally and handed to ErrorCodeAction, so the case is reported like a
        // server error and no request is sent. An equal balance passes: 30 available for a price
        // of 30 continues.
        if (MainApplication.getApplication().getUserInfo().depositAccount.availableAmount < curTick.price) {
            ServiceThrowable throwable = new ServiceThrowable(
                    getString(R.string.P2_1_5_W10), 461, ServiceThrowable.THROWABLERESON.SERVER);
            new ErrorCodeAction(this).call(throwable);
            return;
        }
        // The period, without trailing zeros, replaces "{0}" in P2_2_W11, and the text of
        // TimeUnitKey is swapped for All_W17.
        String period = NumericUtil.doubleRemovedTrailZero(curTick.period);
        String sucessText = getString(R.string.P2_2_W11).replace("{0}", period)
                .replace(getString(R.string.TimeUnitKey), getString(R.string.All_W17));


        // Only the OK listener below does anything; cancelling just closes the dialog.
        DialogUtil.showDialogOkCancel(getContext(), sucessText
                , getResources().getString(R.string.P1_0_W19), getResources().getString(R.string.P0_2_W11),
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries only the id of curTick as it is when OK is tapped.
                SeasonTick seasonTick = new SeasonTick();
                seasonTick.seasonticketId = curTick.id;
                BuySeasonTicksActivity.this.showLoadingDialog(BuySeasonTicksActivity.this.getContext());
                ApiClient.postSeasonTick(seasonTick)
                        .subscribe(new Action1<PostSeasonTicksReponse>() {
                            @Override
                            public void call(PostSeasonTicksReponse postSeasonTicksReponse) {
                                // Closes the loading dialog and asks for fresh user info so the
                                // balance reflects the charge. It then opens the result screen
                                // with the bought item and finishes this screen.
                                BuySeasonTicksActivity.this.dismisLoading();
                                UserInfoRequester.refreshUserInfo();
                                BuySeasonTickReultActivity.launchForm(BuySeasonTicksActivity.this,
                                        BuySeasonTicksActivity.this.curTick,
                                        BuySeasonTickReultActivity.Result.BUY);
                                finish();
                            }
                        }, new ErrorCodeAction(BuySeasonTicksActivity.this.getContext()) {
                            @Override
                            public void call(Throwable throwable) {
                                BuySeasonTicksActivity.this.dismisLoading();
                                // Same network dialog as in refresh; its retry reloads the list
                                // rather than posting the purchase again.
                                NetWorkErrorDialog errorDialog = NetWorkErrorDialog.shouldShowNetWorkErrorDialog(throwable,
                                        BuySeasonTicksActivity.this.getContext(),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                BuySeasonTicksActivity.this.finish();
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                BuySeasonTicksActivity.this.refresh();
                                            }
                                        });
                                if (errorDialog == null) {
                                    // 483: the season ticket offer has changed, reload the list
                                    if (throwable instanceof ServiceThrowable && ((ServiceThrowable) throwable).getCode() == 483) {
                                        // A dialog that cannot be cancelled shows the server's
                                        // message, and its OK button reloads the list, which also
                                        // clears curTick.
                                        CommonDialog.Params params = CommonDialog.paramsBuilder(BuySeasonTicksActivity.this.getContext())
                                                .setCancelable(false)
                                                .setMessage(throwable.getMessage())
                                                .setOkButton(R.string.P1_0_3_W36, v -> {
                                                    BuySeasonTicksActivity.this.refresh();
                                                }).build();
                                        CommonDialog.show(BuySeasonTicksActivity.this.getContext(), params);
                                    } else {
                                        // Every other error goes to the generic ErrorCodeAction
                                        // handling.
                                        super.call(throwable);
                                    }

                                }
                            }
                        });

            }


        });
    }

    /**
     * Tapping the selected cell again sets the adapter selection to -1 and disables the button.
     * Tapping any other cell selects it, copies the adapter's item into curTick and enables the
     * button. For example, taps on cells 2, 2 and 0 give selections 2, -1 and 0.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == adapter.getSelectPos()) {
            adapter.setSelectPos(-1);
            btnBuySeasonTicket.setEnabled(false);
        } else {
            adapter.setSelectPos(position);
            curTick = adapter.getSelectSeasonTick();
            btnBuySeasonTicket.setEnabled(true);
        }
    }

}
