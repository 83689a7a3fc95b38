/*
 * An RxJava error action that maps server error codes to dialogs and lets subclasses react through
 * hook methods. call(Throwable) sends anything that is not a ServiceThrowable straight to the
 * hooks with isOverride false. For a ServiceThrowable it builds CommonDialog params from the code.
 * When a dialog was built, it shows it and calls the hooks with isOverride true; otherwise it
 * calls them with false. The hooks and the button callbacks are empty here, so subclasses override
 * them. The static preconditionAccount checks a UserInfo's login and account state for a WorkType
 * and returns a WorkableType. To show a dialog, it builds a ServiceThrowable with a chosen code
 * and runs it through a new instance of this class.
 */
package com.renladex.bike.rx;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.renladex.bike.R;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.event.BillRulesChanagedEvent;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.user.settings.PerfectInfoActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;

public class ErrorCodeAction implements Action1<Throwable> {

    /**
     * Used to build the dialogs, resolve strings and launch screens; for code 482 it is also the
     * Activity that gets finished.
     */
    private Context context;
    public ErrorCodeAction(Context context) {
        this.context = context;
    }

    /**
     * Only one dialog is built per error, picked by the first matching code; a ServiceThrowable
     * whose code is not listed shows nothing.
     */
    @Override
    public void call(final Throwable throwable) {
        throwable.printStackTrace();
        // Client and unknown errors show no dialog here and reach the hooks with isOverride false.
        if (throwable != null && !(throwable instanceof ServiceThrowable)) {
            // 非预定义异常
            if (throwable instanceof ClientThrowable) {
               call(throwable, false);
            } else {
                call(throwable, false);
            }
        } else {
            CommonDialog.Params params = null;
            ServiceThrowable serviceThrowable = ((ServiceThrowable) throwable);
            // The chosen branch decides the buttons and their callbacks; params stays null for any
            // unlisted code.
            int code = serviceThrowable.getCode();
            // 492: OK calls onClickOK and then dials the service number; Cancel calls
            // onClickCancel. preconditionAccount uses this code for locked or refunding accounts.
            if (code == 492) {
                params = new CommonDialog.Params.Builder(context)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P1_0_6_W15, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onClickOK(throwable);
                                Util.callServiceTel(context);
                            }
                        }).setCancelButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onClickCancel(throwable);
                            }
                        }).build();
            } else if (code == 465) {
                // The int setting is turned into text by concatenation, so a limit of 3 turns the
                // template's "{0}" into "3".
                String orderCancelMaxCount = AppSettings.getInstance().getAppSettings().orderCancelMaxCount + "";
                String message = context.getString(R.string.P1_0_3_W35).replace("{0}", orderCancelMaxCount);
                params = new CommonDialog.Params.Builder(context).setTitle(R.string.P1_0_3_W34)
                        .setMessage(message)
                        .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Returns to the main screen before the onClickOK hook runs.
                                MainActivity.launchFrom(context);
                                onClickOK(throwable);
                            }
                        }).build();
            } else if (code == 466) {
                // 466: Same as 467, but with a fixed title from R.string.P1_0_3_W43.
                params = new CommonDialog.Params.Builder(context).setTitle(R.string.P1_0_3_W43)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onClickOK(throwable);
                            }
                        }).build();
            } else if (code == 467) {
                params = new CommonDialog.Params.Builder(context)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onClickOK(throwable);
                            }
                        }).build();
            } else if (code == 482) {
                // 482: The dialog cannot be dismissed, and OK calls no hook. It finishes the
                // current screen unless the context is MainActivity or is not an Activity at all.
                params = new CommonDialog.Params.Builder(context)
                        .setMessage(throwable.getMessage())
                        .setCancelable(false)
                        .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ErrorCodeAction.this.context instanceof Activity) {
                                    Activity activity = (Activity) ErrorCodeAction.this.context;
                                    if (!(activity instanceof MainActivity)) {
                                        activity.finish();
                                    }
                                }
                            }
                        }).build();
            } else if (code == 483) {
                // Posted as soon as the code is handled, before the dialog is shown or clicked.
                SDKEventBus.getDefault().post(new BillRulesChanagedEvent());
                params = new CommonDialog.Params.Builder(context)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MainActivity.launchFrom(context);
                                onClickOK(throwable);
                            }
                        }).build();
            } else if (code == 461) {
                // 461: OK opens LiandouRechargeActivity before onClickOK, and Cancel calls
                // onClickCancel. preconditionAccount raises it when the balance is too low for
                // USEBIKE or PAY.
                params = new CommonDialog.Params.Builder(context)
                        .setMessage(serviceThrowable.getMessage())
                        .setCancelButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClickCancel(throwable);
                            }
                        })
                        .setOkButton(R.string.P1_0_6_W4, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LiandouRechargeActivity.launchFrom(context);
                                onClickOK(throwable);
                            }
                        }).build();
            } else if (code == 4641 || code == 4641) {
                // The message comes from a resource with "{0}" removed, so the server message is
                // ignored here.
                String message = context.getString(R.string.P1_2_3_2_W7).replace("{0}", "");
                params = new CommonDialog.Params.Builder(context)
                                .setCancelable(false)
                                .setMessage(message)
                                .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onClickOK(throwable);
                                    }
                                }).build();

            } else if (code == 462) {
                // 462: OK opens CashDepositRechargeActivity and Cancel calls onClickCancel.
                // preconditionAccount raises it to prompt for an unpaid foregift.
                params = new CommonDialog.Params.Builder(context).setCancelable(false).setMessage(throwable.getMessage())
                        .setOkButton(R.string.P2_1_W12, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CashDepositRechargeActivity.launchFrom(context);
                                onClickOK(throwable);
                            }
                        }).setCancelButton(R.string.P1_1_W2,new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClickCancel(throwable);
                            }
                        })
                        .build();
            } else if (code == 481) {
                // 481: Not cancelable, with a title; OK returns to the main screen, then calls
                // onClickOK.
                params = new CommonDialog.Params.Builder(context).setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainActivity.launchFrom(context);
                                onClickOK(throwable);
                            }
                        })
                        .setCancelable(false)
                        .setTitle(R.string.P1_2_D7_1)
                        .build();
            } else if (code == 4642) {
                // 4642: Shows a fixed resource message. Cancel returns to the main screen before
                // onClickCancel, and OK only shows a toast before onClickOK.
                params = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(context.getString(R.string.P1_2_3_2_W9))
                        .setCancelButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  MainActivity.launchFrom(context);
                                  onClickCancel(throwable);
                              }
                        })
                        .setOkButton(R.string.P1_2_D3_3, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtil.showToast(R.string.debug_toast_still_developing);
                                onClickOK(throwable);
                            }
                        }).build();
            }else if (code == 476 || code == 464) {
                // 476 and 464 share the fixed message used by 4642, with a single OK that returns
                // to the main screen.
                params = new CommonDialog.Params.Builder(context).setCancelable(false)
                        .setMessage(context.getString(R.string.P1_2_3_2_W9))
                        .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 返回主页面
                                MainActivity.launchFrom(context);
                                onClickOK(throwable);
                            }
                        }).build();
            } else if (code == 479) {
                // 479: Same flow as 4704, showing the server message and returning to the main
                // screen on OK.
                params = new CommonDialog.Params.Builder(context).setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MainActivity.launchFrom(context);
                                onClickOK(throwable);
                            }
                        }).build();
            } else if (code == 4704) {
                params = new CommonDialog.Params.Builder(context).setCancelable(false)
                                    .setMessage(throwable.getMessage())
                                      .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            MainActivity.launchFrom(context);
                                            onClickOK(throwable);
                                        }
                                    }).build();
            } else if (code == 500) {
                // 500: Not cancelable; OK only calls onClickOK, with no navigation.
                params = new CommonDialog.Params.Builder(context).setCancelable(false)
                                 .setMessage(throwable.getMessage())
                                 .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         onClickOK(throwable);
                                     }
                                 }).build();
            } else if (code == 4790) {
                // 4790: OK opens the profile completion screen before onClickOK, and Cancel calls
                // onClickCancel. preconditionAccount raises it for PERFECT_INFO.
                params = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_2_W15, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PerfectInfoActivity.Companion.lunchPerfectInfoActivity(context);
                                onClickOK(throwable);
                            }
                        }).setCancelButton(R.string.P0_4_2_W14, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onClickCancel(throwable);
                            }
                        }).build();
            }

            /**
             * 所有需要显示处理的
             */
            if (params != null) {
                // isOverride is true only on this path, so the hooks can tell that a dialog has
                // already been shown.
                CommonDialog.show(context, params);
                call(throwable, true);
            } else {
                call(throwable, false);
            }
        }
    }

    /**
     * Only a ServiceThrowable keeps the caller's isOverride; client and other throwables always
     * get false.
     */
    public void call(Throwable throwable, boolean isOverride) {
        if (throwable instanceof ServiceThrowable) {
            callService((ServiceThrowable) throwable, isOverride);
        } else if (throwable instanceof ClientThrowable) {
            callClient((ClientThrowable) throwable, false);
        } else {
            callUnKnow(throwable, false);
        }
    }

    /**
     * The empty hooks (callService, callClient and callUnKnow) do nothing here and are meant to be
     * overridden by subclasses.
     */
    public void callService(ServiceThrowable throwable, boolean isOverride) {

    }

    public void callClient(ClientThrowable throwable, boolean isOverride) {

    }

    public void callUnKnow(Throwable throwable, boolean isOverride) {

    }

    /**
     * Runs after any navigation that the clicked button starts, except for code 492, where it runs
     * before the dialer opens.
     */
    public void onClickOK(Throwable throwable) {

    }

    public void onClickCancel(Throwable throwable) {

    }
    
    /**
     * 前置条件参数校验业务类型 - {@link #preconditionAccount(Context, UserInfo, boolean, WorkType)}
     */
    public enum WorkType {
        /** 支付 */
        PAY,
        /** 使用单车业务 */
        USEBIKE,
        /** 充值押金 */
        RECHARGEDEPOSIT,
        /** 缴纳押金 */
        RECHARGEFOREGIFT,
        /** 完善资料 */
        PERFECT_INFO
    }
    
    /**
     * 前置条件参数校验后返回的类型 - {@link #preconditionAccount(Context, UserInfo, boolean, WorkType)}
     */
    public static enum WorkableType {
        /**
         * 参数异常
         */
        EXCEPTION,
        
        /**
         * 未登录
         */
        LOGIN,
        
        /**
         * 充值押金
         */
        RECHARGEDEPOSIT,
        
        /**
         * 押金被冻结
         */
        FROZENDEPOSIT,
        
        /**
         * 缴纳押金
         */
        PAYFOREGIFT,
        
        /**
         * 押金被冻结
         */
        FROZENFOREGIFT,
        
        /**
         * 状态正常
         */
        GOODHEALTH
    }
    
    /**
     * The checks run in a fixed order and the first match returns. The order is login, account
     * presence, identity, unpaid foregift, then foregift state for users who must pay one, then
     * deposit balance. Dialogs appear only when showDialog is true, and the returned value never
     * depends on it.
     */
    public static WorkableType preconditionAccount(Context context, @Nullable UserInfo userInfo, boolean showDialog, WorkType type) {
        // 未登陆
        if (userInfo == null) {
            // Only starts sign-in; the LOGIN result is returned either way.
            if (showDialog) {
                LoginLibrary.getInstance().goSignIn();
            }
            return WorkableType.LOGIN;
        }
        
        // 账户 - 发生异常
        if (userInfo.foregiftAccount == null || userInfo.depositAccount == null) {
            // A missing account is reported without any dialog, even when showDialog is true.
            return WorkableType.EXCEPTION;
        }
        
        // 未完善身份
        if (!userInfo.isRegisterIdentity && type == WorkType.PERFECT_INFO) {
            // 未完善资料
            if (showDialog) {
                // Identity is checked only for PERFECT_INFO, which returns FROZENFOREGIFT and may
                // show the 4790 dialog; other types skip this check.
                ServiceThrowable tempThrowable = new ServiceThrowable(context.getString(R.string.P0_4_2_W13),
                        4790, ServiceThrowable.THROWABLERESON.SERVER);
                new ErrorCodeAction(context).call(tempThrowable);
            }
            return WorkableType.FROZENFOREGIFT;
        }
        
        // 押金 - 未支付且非免押金用户
        if (userInfo.foregiftRefundStatus == UserInfo.ForegiftRefundStatus.Unpaid && !userInfo.isFreeForegift) {
            // 充值押金时账户被冻结
            if (type == WorkType.RECHARGEDEPOSIT && userInfo.depositAccount.isLocked) {
                // Within the unpaid branch, a locked deposit account is reported first, and only
                // for RECHARGEDEPOSIT; other types fall through to the foregift lock check.
                if (showDialog) {
                    // 押金被冻结
                    ServiceThrowable tempThrowable = new ServiceThrowable(context.getString(R.string.P2_1_5_W13), 492, ServiceThrowable.THROWABLERESON.SERVER);
                    new ErrorCodeAction(context).call(tempThrowable);
                }
                return WorkableType.FROZENDEPOSIT;
            }
            
            // 押金账户被冻结
            if (userInfo.foregiftAccount.isLocked){
                // A locked foregift account gives the 492 dialog and FROZENFOREGIFT for any work
                // type.
                if (showDialog) {
                    ServiceThrowable tempThrowable = new ServiceThrowable(context.getString(R.string.P2_1_5_W4), 492, ServiceThrowable.THROWABLERESON.SERVER);
                    new ErrorCodeAction(context).call(tempThrowable);
                }
                return WorkableType.FROZENFOREGIFT;
            }
            
            // Otherwise the result is PAYFOREGIFT; the 462 prompt is skipped when the type is
            // RECHARGEFOREGIFT.
            if (type != WorkType.RECHARGEFOREGIFT && showDialog) {
                // 提示去缴纳押金
                ServiceThrowable tempThrowable = new ServiceThrowable(context.getString(R.string.P2_1_5_W1), 462, ServiceThrowable.THROWABLERESON.SERVER);
                new ErrorCodeAction(context).call(tempThrowable);
            }
            
            return WorkableType.PAYFOREGIFT;
        }
        
        // 非免押金用户
        if (!userInfo.isFreeForegift) {
            // 押金退款中
            if (userInfo.foregiftRefundStatus == UserInfo.ForegiftRefundStatus.Refunding) {
                // A foregift that is being refunded counts as unpaid, so it returns PAYFOREGIFT,
                // with a 492 dialog.
                if (showDialog) {
                    ServiceThrowable tempThrowable = new ServiceThrowable(context.getString(R.string.P2_1_5_W7), 492, ServiceThrowable.THROWABLERESON.SERVER);
                    new ErrorCodeAction(context).call(tempThrowable);
                }
                return WorkableType.PAYFOREGIFT;
            }
            
            // 押金账户被冻结
            if (userInfo.foregiftAccount.isLocked){
                if (showDialog) {
                    ServiceThrowable tempThrowable = new ServiceThrowable(context.getString(R.string.P2_1_5_W4), 492, ServiceThrowable.THROWABLERESON.SERVER);
                    new ErrorCodeAction(context).call(tempThrowable);
                }
                return WorkableType.FROZENFOREGIFT;
            }
            
            // 缴纳押金
            if (type == WorkType.RECHARGEFOREGIFT) {
                // RECHARGEFOREGIFT succeeds here, before any deposit lock or balance check. Users
                // with isFreeForegift skip this whole block, including both lock checks.
                return WorkableType.GOODHEALTH;
            }
            
            // 押金被冻结了
            if (userInfo.depositAccount.isLocked) {
                // A locked deposit account stops every remaining type for users who must pay a
                // foregift.
                if (showDialog) {
                    ServiceThrowable tempThrowable = new ServiceThrowable(context.getString(R.string.P2_1_5_W13), 492, ServiceThrowable.THROWABLERESON.SERVER);
                    new ErrorCodeAction(context).call(tempThrowable);
                }
                return WorkableType.FROZENDEPOSIT;
            }
        }
        
        // 当有余额的时候, 可以操作该类型业务
        if (userInfo.depositAccount.availableAmount > 0.0d) {
            // Any positive balance passes for every type; for example, 0.01 gives GOODHEALTH.
            return WorkableType.GOODHEALTH;
        }
        
        // 使用单车
        if (type == WorkType.USEBIKE) {
            // 押金可用余额为 0 元, 但用户拥有季票或优惠券, 也允许用户使用单车继续使用单车
            if (userInfo.depositAccount.availableAmount == 0d && (userInfo.hasSeasonTicket() || userInfo.couponsCount > 0)) {
                return WorkableType.GOODHEALTH;
            }
            
            if (showDialog) {
                ServiceThrowable tempThrowable = new ServiceThrowable(context.getString(R.string.P2_1_5_W10), 461, ServiceThrowable.THROWABLERESON.SERVER);
                new ErrorCodeAction(context).call(tempThrowable);
            }
            return WorkableType.RECHARGEDEPOSIT;
        }
        
        // 直接支付
        if (type == WorkType.PAY) {
            // PAY with a balance of zero or less always needs a recharge; coupons and tickets are
            // not considered here.
            if (showDialog) {
                ServiceThrowable tempThrowable = new ServiceThrowable(context.getString(R.string.P2_1_5_W10), 461, ServiceThrowable.THROWABLERESON.SERVER);
                new ErrorCodeAction(context).call(tempThrowable);
            }
            return WorkableType.RECHARGEDEPOSIT;
        }
        
        // 其他业务类型
        return WorkableType.GOODHEALTH;
    }
}
