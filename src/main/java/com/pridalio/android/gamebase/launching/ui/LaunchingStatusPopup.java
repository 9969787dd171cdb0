/*
 * Turns a launching status into the matching user-facing step: nothing, a toast, an alert dialog,
 * a store visit or a maintenance page. show switches on the status code and delegates to one popup
 * method per case. Each path can end by calling the caller's OnCloseListener, either at once, on a
 * dialog button, or after the store or maintenance screen reports back. Screens started for a
 * result are tracked by MarketOpener and MaintenancePage, so the host activity must forward
 * onActivityResult here. Titles and button labels come from the current DisplayLanguage set.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Launching 서버로부터 받은 상태에 따라 안내 팝업을 출력하는 클래스.
 */
public final class LaunchingStatusPopup {
    private static final String TAG = "LaunchingStatusPopup";

    // 팝업을 닫을 때 호출되는 콜백 인터페이스
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Kept per instance so that a result arriving later through onActivityResult reaches the same
     * helper that started the screen.
     */
    private final MarketOpener mMarketOpener = new MarketOpener();
    private final MaintenancePage mMaintenancePage = new MaintenancePage();

    /**
     * Launching 상태 별 팝업을 출력한다.
     *
     * @param activity context
     * @param launchingInfo GETCONFIG(Launching 정보) 데이터
     * @param listener
     */
    public void show(@NonNull final Activity activity, @NonNull final LaunchingInfo launchingInfo,
                     @Nullable final OnCloseListener listener) {
        final LaunchingStatus status = launchingInfo.getStatus();
        // Example: code 303 or 304 opens the maintenance popup, 202 shows a toast and closes at
        // once, and 300 leads to the store.
        switch (status.getCode()) {
            // Playable codes with nothing to show: the listener runs synchronously, before show
            // returns.
            case LaunchingStatus.IN_SERVICE:
            case LaunchingStatus.IN_TEST:
            case LaunchingStatus.IN_REVIEW: {
                if (listener != null) {
                    listener.onClose();
                }
                break;
            }
            case LaunchingStatus.RECOMMEND_UPDATE: {
                showUpdateRecommendedPopup(activity, status.getMessage(), launchingInfo.getMarketUrl(), listener);
                break;
            }
            // The toast does not block, so the listener runs right after the toast is queued,
            // while it is still on screen.
            case LaunchingStatus.IN_SERVICE_BY_QA_WHITE_LIST: {
                SimpleToast.showToast(activity, status.getMessage(), Toast.LENGTH_LONG);
                if (listener != null) {
                    listener.onClose();
                }
                break;
            }
            case LaunchingStatus.REQUIRE_UPDATE: {
                showUpdateRequiredPopup(activity, status.getMessage(), launchingInfo.getMarketUrl(), listener);
                break;
            }
            // The listener runs when the close button is pressed. Nothing else happens here, so
            // any further handling of a blocked user is up to the caller.
            case LaunchingStatus.BLOCKED_USER: {
                showBlockedUserPopup(activity, status.getMessage(), listener);
                break;
            }
            case LaunchingStatus.TERMINATED_SERVICE: {
                showServiceClosedPopup(activity, status.getMessage(), listener);
                break;
            }
            case LaunchingStatus.INSPECTING_SERVICE:
            case LaunchingStatus.INSPECTING_ALL_SERVICES: {
                showServiceCheckPopup(activity, status.getMessage(), launchingInfo.getMaintenanceInfo(), listener);
                break;
            }
            // Shows the server's own message under the generic error title; the listener runs on
            // OK.
            case LaunchingStatus.INTERNAL_SERVER_ERROR: {
                showPopup(activity, DisplayLanguage.getLanguageSet().common_error_label,
                        status.getMessage(), DisplayLanguage.getLanguageSet().common_ok_button,
                        new OnCloseListener() {
                            @Override
                            public void onClose() {
                                if (listener != null) {
                                    listener.onClose();
                                }
                            }
                        });
                break;
            }
            default: {
                // Code 0, for instance, gives "Unknown status code (0)". The server message is not
                // shown on this path.
                final String errorMessage = "Unknown status code (" + status.getCode() + ")";
                showPopup(activity, DisplayLanguage.getLanguageSet().common_error_label,
                        errorMessage, DisplayLanguage.getLanguageSet().common_ok_button,
                        new OnCloseListener() {
                            @Override
                            public void onClose() {
                                if (listener != null) {
                                    listener.onClose();
                                }
                            }
                        });
                break;
            }
        }
    }

    /**
     * 최신 버전이 아닐 때 "나중에 업데이트" 버튼이 있는 팝업을 출력한다.
     *
     * @param activity context
     * @param message 팝업에 출력할 메세지
     * @param marketUrl 업데이트 할 마켓 URL
     * @param listener
     */
    public void showUpdateRecommendedPopup(@NonNull final Activity activity, @NonNull final String message,
            @NonNull final String marketUrl,
            @Nullable final OnCloseListener listener) {
        Logger.d(TAG, "showUpdateRecommendedPopup(" + message + ")");

        // Re-shows this same popup when the store screen closes, so choosing update now never ends
        // the flow. Only the later button reaches the caller's listener.
        final MarketOpener.OnCloseListener marketViewCloseListener = new MarketOpener.OnCloseListener() {
            @Override
            public void onClose() {
                // 마켓에서 돌아오면 Handler로 팝업을 다시 출력한다.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The no-argument Handler binds to the Looper of the thread running the
                        // store close callback. The whole popup is rebuilt with the same
                        // arguments, including a fresh close listener for the next store visit.
                        showUpdateRecommendedPopup(activity, message, marketUrl, listener);
                    }
                });
            }
        };

        SimpleAlertDialog.show(activity, DisplayLanguage.getLanguageSet().launching_update_recommended_title, message,
                DisplayLanguage.getLanguageSet().launching_update_now_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d(TAG, "Clicked update now button.");
                        // 38291 is passed to MarketOpener as its request code. MaintenancePage is
                        // given 38292, so it ignores results carrying this code.
                        mMarketOpener.openMarket(activity, marketUrl, marketViewCloseListener,
                                38291);
                    }
                },
                DisplayLanguage.getLanguageSet().launching_update_later_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d(TAG, "Clicked update later button.");
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                }, false
        );
    }

    /**
     * 최신 버전을 사용해야 할 때 출력하는 팝업.
     * 팝업이 내려간 후 마켓으로 이동한다. (마켓에서 back button으로 복귀하더라도 팝업이 다시 출력되지 않는다.)
     *
     * @param activity context
     * @param message 팝업에 출력할 메세지
     * @param marketUrl 업데이트 할 마켓 URL
     * @param listener
     */
    public void showUpdateRequiredPopup(@NonNull final Activity activity, @NonNull final String message,
            @NonNull final String marketUrl,
            @Nullable final OnCloseListener listener) {
        Logger.d(TAG, "showUpdateRequiredPopup(" + message + ")");

        // The dialog's single button opens the store. The caller is told only once the store
        // screen closes.
        showPopup(activity, DisplayLanguage.getLanguageSet().launching_update_required_title, message,
                DisplayLanguage.getLanguageSet().launching_update_now_label, new OnCloseListener() {
                    @Override
                    public void onClose() {
                        // Unlike the recommended flow, this close callback does not show the popup
                        // again; it hands control back to the caller.
                        mMarketOpener.openMarket(activity, marketUrl, new MarketOpener.OnCloseListener() {
                            @Override
                            public void onClose() {
                                if (listener != null) {
                                    listener.onClose();
                                }
                            }
                        }, 38291);

                    }
                }
        );
    }

    /**
     * 사용이 정지된 유저에게 표시할 팝업을 출력한다.
     *
     * @param activity context
     * @param message 팝업에 출력할 메세지
     * @param listener
     */
    public void showBlockedUserPopup(@NonNull Activity activity, @NonNull String message,
                                     @Nullable OnCloseListener listener) {
        Logger.d(TAG, "showBlockedUserPopup(" + message + ")");


        showPopup(activity, DisplayLanguage.getLanguageSet().launching_blocked_user_title, message,
                DisplayLanguage.getLanguageSet().common_close_button, listener);
    }

    /**
     * 서비스를 종료해야 할 때 출력하는 팝업.
     * 팝업이 내려진 후, 현재 task를 종료한다.
     *
     * @param activity context
     * @param message 팝업에 출력할 메세지
     * @param listener
     */
    public void showServiceClosedPopup(@NonNull final Activity activity, @NonNull String message,
                                       @Nullable final OnCloseListener listener) {
        Logger.d(TAG, "showServiceClosedPopup(" + message + ")");

        showPopup(activity, DisplayLanguage.getLanguageSet().launching_service_closed_title, message,
                DisplayLanguage.getLanguageSet().common_close_button, new OnCloseListener() {
                    @Override
                    public void onClose() {
                        // Runs before the listener, so the caller is notified only after the
                        // finish of this activity, and of those below it in the task with the same
                        // affinity, has been requested.
                        ActivityCompat.finishAffinity(activity);

                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                }
        );
    }

    /**
     * 서버 점검으로 서비스를 할 수 없는 경우 출력하는 팝업.
     * 팝업에는 서버 점검 시 필요한 데이터가 표시되지 않으며, 상세 정보 보기 버튼 클릭 시 상세 정보가 담긴 페이지를 표시한다.
     *
     * @param activity context
     * @param message 서버 점검으로 서비스를 할 수 없는 경우 사용자에게 보여줄 메세지
     * @param maintenanceInfo 서버 점검 관련 데이터가 담긴 MaintenanceInfo object
     * @param listener
     */
    public void showServiceCheckPopup(@NonNull final Activity activity, @NonNull final String message,
                                      @NonNull final LaunchingMaintenanceInfo maintenanceInfo,
                                      @Nullable final OnCloseListener listener) {
        Logger.d(TAG, "showServiceCheckPopup(" + message + ")");

        // The only button opens the detail page and there is no close button, so the listener is
        // reached only after the maintenance page returns a result.
        SimpleAlertDialog.show(activity, DisplayLanguage.getLanguageSet().launching_maintenance_title, message,
                DisplayLanguage.getLanguageSet().common_show_detail_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 38292 becomes MaintenancePage's stored request code. This close callback
                        // fires from onActivityResult, not from the dialog.
                        mMaintenancePage.show(activity, message, maintenanceInfo, new MaintenancePage.OnCloseListener() {
                            @Override
                            public void onClose() {
                                Logger.v(TAG, "Maintenance popup closed.");
                                if (listener != null) {
                                    listener.onClose();
                                }
                            }
                        }, 38292);
                    }
                }, false);
    }

    /**
     * Shared single-button dialog: any press of the button calls the listener if one was given. A
     * null buttonText is passed on to SimpleAlertDialog unchanged.
     */
    private void showPopup(@NonNull Activity activity, @NonNull String title, @NonNull String message,
                           @Nullable String buttonText, @Nullable final OnCloseListener listener) {
        SimpleAlertDialog.show(activity, title, message, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        }, false);
    }

    /**
     * ActivityResult callback onActivityResult() 시 전달된 데이터 처리
     *
     * @param requestCode callback에 전달된 RequestCode
     * @param resultCode callback에 전달된 ResultCode
     * @param data callback에 전달된 Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both helpers see every result. MaintenancePage ignores codes other than the one it
        // stored, and the host activity must call this for the maintenance listener to run at all.
        mMarketOpener.onActivityResult(requestCode, resultCode, data);
        mMaintenancePage.onActivityResult(requestCode, resultCode, data);
    }
}
