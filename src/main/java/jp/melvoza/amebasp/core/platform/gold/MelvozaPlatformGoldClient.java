/*
 * Calls the platform's gold endpoints: reading a total, fetching a transaction ID, deducting
 * points and cancelling a transaction. drawPoint chains the others into one blocking sequence that
 * runs after a login. It fetches a transaction ID and posts the deduction under that ID; if the
 * deduction fails or its wait is interrupted, it cancels the transaction, and after a failed
 * deduction it also reports the cancel to a separate log server. Each asynchronous reply is caught
 * by a small listener class that stores the result or exception and releases a CountDownLatch, so
 * the task thread can wait and then read the stored fields. The transaction calls set the AMEGOLD
 * client info on the manager, while getTotalPoint and cancelLog set the Melvoza values.
 */
package jp.melvoza.amebasp.core.platform.gold;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthReponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * アメゴ
 */
public class MelvozaPlatformGoldClient extends AbstractMelvozaPlatformClient {

    // ============================================================
    // フィールド
    // ============================================================

    private static final Log log = LogFactory.getLog(MelvozaPlatformGoldClient.class);



    // ============================================================
    // 定数
    // ============================================================

    private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/gold/";


    // ============================================================
    // コンストラクタ
    // ============================================================

    public MelvozaPlatformGoldClient(MelvozaOAuthManager oauthManager) {
        super(oauthManager);
    }


    /**
     * アメゴールドの合計を取得します
     * @param listener
     */
    public void getTotalPoint(
            final MelvozaOAuthRequestListener<GetTotalPointResult> listener) {

        // Unlike getHistoryId, cancelHistory and drawPoint, the total is read with the Melvoza
        // client info, not the AMEGOLD one.
        oauthManager.setOAuthClientInfo(
                MelvozaOAuthConst.MELVOZA_CLIENT_ID,
                MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getTotalPoint/json";

        Map<String, String> parameterMap = new HashMap<String, String>();

        oauthManager.sendGetRequest(
                url,
                parameterMap,
                listener,
                new MelvozaOAuthReponseConverter<GetTotalPointResult>() {
                    @Override
                    public GetTotalPointResult convert(String responseStr) throws Exception {
                        // The raw Map cast reaches into the reply's "data" member. Every converter
                        // in this class unwraps the reply the same way before mapping.
                        return ClassUtil.adjustObjectType(
                                ((Map) JSON.decode(responseStr)).get("data"),
                                GetTotalPointResult.class);
                    }
                });

    }


    /**
     * アメゴールド減算
     * @param point
     * @param description
     * @param pointMasterId
     * @param listener
     */
    public void drawPoint(
            String point,
            String description,
            String pointMasterId,
            final MelvozaOAuthRequestListener<DrawPointResult> listener) {

        // アメゴールド用のクライアント情報を設定
        oauthManager.setOAuthClientInfo(
                MelvozaOAuthConst.AMEGOLD_CLIENT_ID,
                MelvozaOAuthConst.AMEGOLD_CLIENT_SECRET,
                MelvozaOAuthConst.AMEGOLD_SCOPE);

        // The whole sequence runs only after a successful login and blocks on latches, so it needs
        // a thread that may wait while the manager delivers callbacks. If those callbacks had to
        // run on this same thread, the awaits would never return.
        runNeedLoginTask(listener, new Runnable() {
            @Override
            public void run() {

                // ----------------------------------------
                // 取引ID取得
                // ----------------------------------------

                CountDownLatch latch = new CountDownLatch(1);
                // Each request gets its own latch of count one. The listener counts it down from
                // onSuccess or onFailure, and returning from await makes the stored result or
                // exception visible to this thread.
                GetHistoryIdResultListener getHistoryIdResultListener = new GetHistoryIdResultListener(latch);
                getHistoryId(getHistoryIdResultListener);
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    if (log.isDebugEnabled()) {
                        log.debug("アメゴールドの取引ID取得を待っている間に、割り込みが発生しました", e);
                    }
                    // The interrupt flag is restored so callers further up the thread still see
                    // it. No transaction ID exists yet, so nothing needs cancelling and the method
                    // returns.
                    Thread.currentThread().interrupt();
                    listener.onFailure(e);
                    return;
                }

                // A failed fetch is reported here without returning. The deduction below is still
                // skipped because the listener stores a result only in onSuccess, so result stays
                // null.
                if (getHistoryIdResultListener.exception != null) {
                    listener.onFailure(getHistoryIdResultListener.exception);
                }

                // ----------------------------------------
                // 減算処理
                // ----------------------------------------

                if (getHistoryIdResultListener.result != null) {
                    String historyId = getHistoryIdResultListener.result.getHistoryId();

                    String url = BASE_URL + "drawPoint/json";

                    Map<String, String> parameterMap = new HashMap<String, String>();
                    // historyId ties the deduction to the transaction just fetched, and the same
                    // ID is passed to the cancel and log calls if the deduction fails or is
                    // interrupted.
                    parameterMap.put("historyId", historyId);
                    parameterMap.put("point", point);
                    parameterMap.put("description", description);
                    parameterMap.put("pointMasterId", pointMasterId);

                    CountDownLatch latch1 = new CountDownLatch(1);
                    DrawPointResultListener drawPointResultListener = new DrawPointResultListener(latch1);
                    oauthManager.sendPostRequest(
                            url,
                            parameterMap,
                            drawPointResultListener,
                            new MelvozaOAuthReponseConverter<DrawPointResult>() {
                                @Override
                                public DrawPointResult convert(String responseStr) throws Exception {
                                    return ClassUtil.adjustObjectType(
                                            ((Map) JSON.decode(responseStr)).get("data"),
                                            DrawPointResult.class);
                                }
                            });

                    // If this wait is interrupted, the deduction may still be in flight or already
                    // applied, so the transaction is cancelled instead of being left open.
                    try {
                        latch1.await();
                    } catch (InterruptedException e) {
                        if (log.isDebugEnabled()) {
                            log.debug("アメゴールドの減算処理を待っている間に、割り込みが発生しました", e);
                        }

                        // 減算処理の待機中に割り込まれた場合は、取引情報をキャンセルします
                        CountDownLatch latch2 = new CountDownLatch(1);
                        CancelHistoryResultListener cancelHistoryResultListener = new CancelHistoryResultListener(latch2);
                        cancelHistory(
                                String.valueOf(historyId),
                                pointMasterId,
                                cancelHistoryResultListener);
                        // If this wait is also interrupted, the outcome is judged from whatever
                        // the cancel listener holds at that moment, which may be nothing yet.
                        try {
                            latch2.await();
                        } catch (InterruptedException ee) {
                            if (log.isDebugEnabled()) {
                                log.debug("アメゴールドの取引キャンセル処理を待っている間に、割り込みが発生しました", ee);
                            }
                        }

                        // キャンセルの失敗か、減算処理の失敗のどちらか一方を通知
                        if (cancelHistoryResultListener.exception != null) {
                            // Exactly one failure reaches the caller, in this order: a cancel
                            // error, then a deduction error that arrived before the interrupt, and
                            // otherwise the interrupt itself. For example, if the deduction had
                            // not answered and the cancel succeeded, both exceptions are null and
                            // the InterruptedException e is reported.
                            listener.onFailure(cancelHistoryResultListener.exception);
                        } else if (drawPointResultListener.exception == null) {
                            listener.onFailure(e);
                        } else {
                            listener.onFailure(drawPointResultListener.exception);
                        }
                        // Returning here keeps the success and failure handling below, which reads
                        // the deduction listener's fields, from running after an interrupt.
                        return;
                    }

                    // A failed deduction is followed by two requests in order, first the cancel
                    // and then the cancel log, and each is waited for before going on.
                    if (drawPointResultListener.exception != null) {
                        // 減算処理で失敗した場合、取引をキャンセルします
                        CountDownLatch latch2 = new CountDownLatch(1);
                        CancelHistoryResultListener cancelHistoryResultListener = new CancelHistoryResultListener(latch2);
                        cancelHistory(
                                String.valueOf(historyId),
                                pointMasterId,
                                cancelHistoryResultListener);
                        try {
                            latch2.await();
                        } catch (InterruptedException e) {
                            if (log.isDebugEnabled()) {
                                log.debug("アメゴールドの取引キャンセル処理を待っている間に、割り込みが発生しました", e);
                            }
                        }

                        if (cancelHistoryResultListener.exception != null) {
                            // A cancel failure is reported at once. The log request still follows,
                            // and the check before the final report keeps the caller from getting
                            // a second failure.
                            listener.onFailure(cancelHistoryResultListener.exception);
                        }

                        // アメゴキャンセルログサーバーにログを残します
                        CountDownLatch latch3 = new CountDownLatch(1);
                        CancelLogResultListener cancelLogResultListener = new CancelLogResultListener(latch3);
                        // point must parse as a decimal int here; for example, "100" becomes 100.
                        // Otherwise Integer.parseInt throws NumberFormatException out of the task,
                        // and neither the log request nor the deduction failure below is sent.
                        cancelLog(
                                historyId,
                                Integer.parseInt(point),
                                pointMasterId,
                                cancelLogResultListener);
                        // Waits so the deduction failure is reported only after the log request
                        // has finished; the log outcome is not passed to the caller.
                        try {
                            latch3.await();
                        } catch (InterruptedException e) {
                            if (log.isDebugEnabled()) {
                                log.debug("アメGキャンセルログ収集処理を待っている間に、割り込みが発生しました", e);
                            }
                        }

                        // 減算処理の失敗を通知(キャンセルの失敗を通知済みの場合を除く)
                        if (cancelHistoryResultListener.exception == null) {
                            // Reached only when the cancel succeeded, so the caller hears the
                            // deduction error. When the cancel failed, that error was the one
                            // already reported.
                            listener.onFailure(drawPointResultListener.exception);
                        }

                    } else if (drawPointResultListener.result != null) {
                        // Success is reported only when the deduction returned a non-null result
                        // and no exception.
                        listener.onSuccess(drawPointResultListener.result);
                    }

                }

            }
        });

    }


    /**
     * 取引ID取得
     * @param listener
     */
    public void getHistoryId(
            final MelvozaOAuthRequestListener<GetHistoryIdResult> listener) {

        oauthManager.setOAuthClientInfo(
                MelvozaOAuthConst.AMEGOLD_CLIENT_ID,
                MelvozaOAuthConst.AMEGOLD_CLIENT_SECRET,
                MelvozaOAuthConst.AMEGOLD_SCOPE);

        String url = BASE_URL + "draw/getHistoryId/json";

        Map<String, String> parameterMap = new HashMap<String, String>();

        // Sent as POST with an empty parameter map; the reply's "data" member carries the ID that
        // drawPoint then passes to the deduction.
        oauthManager.sendPostRequest(
                url,
                parameterMap,
                listener,
                new MelvozaOAuthReponseConverter<GetHistoryIdResult>() {
                    @Override
                    public GetHistoryIdResult convert(String responseStr) throws Exception {
                        return ClassUtil.adjustObjectType(
                                ((Map) JSON.decode(responseStr)).get("data"),
                                GetHistoryIdResult.class);
                    }
                });
    }


    /**
     * 取引キャンセル
     * @param historyId
     * @param pointMasterId
     * @param listener
     */
    public void cancelHistory(
            String historyId,
            String pointMasterId,
            final MelvozaOAuthRequestListener<CancelHistoryResult> listener) {

        oauthManager.setOAuthClientInfo(
                MelvozaOAuthConst.AMEGOLD_CLIENT_ID,
                MelvozaOAuthConst.AMEGOLD_CLIENT_SECRET,
                MelvozaOAuthConst.AMEGOLD_SCOPE);

        String url = BASE_URL + "draw/cancelHistory/json";

        Map<String, String> parameterMap = new HashMap<String, String>();
        // drawPoint passes the same historyId and pointMasterId it used for the deduction, so the
        // cancel targets that transaction.
        parameterMap.put("historyId", historyId);
        parameterMap.put("pointMasterId", pointMasterId);

        oauthManager.sendPostRequest(
                url,
                parameterMap,
                listener,
                new MelvozaOAuthReponseConverter<CancelHistoryResult>() {
                    @Override
                    public CancelHistoryResult convert(String responseStr) throws Exception {
                        return ClassUtil.adjustObjectType(
                                ((Map) JSON.decode(responseStr)).get("data"),
                                CancelHistoryResult.class);
                    }
                });

    }


    // ============================================================
    // プライベートメソッド
    // ============================================================

    /**
     * ログインが完了してから処理を実行します。
     * @param listener
     * @param task
     */
    private void runNeedLoginTask(final MelvozaOAuthRequestListener listener,
                                  final Runnable task) {
        // The task runs inside the login success callback, so it executes on whatever thread the
        // manager uses for that callback. On login failure the task never runs.
        oauthManager.login(new MelvozaOAuthRequestListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                task.run();
            }

            @Override
            public void onFailure(Throwable exception) {
                // With a null listener, a login failure goes unreported instead of throwing
                // NullPointerException.
                if (listener != null) {
                    listener.onFailure(exception);
                }
            }
        });
    }


    /**
     * 減算処理が失敗した時にキャンセル用のログをログサーバーへ送信します。
     * @param historyId
     * @param point
     * @param pointMasterId
     * @param listener
     */
    private void cancelLog(
            String historyId,
            int point,
            String pointMasterId,
            final MelvozaOAuthRequestListener<Void> listener) {

        // This switches the manager to the Melvoza client info, so after a failed deduction the
        // manager no longer holds the AMEGOLD values drawPoint set.
        oauthManager.setOAuthClientInfo(
                MelvozaOAuthConst.MELVOZA_CLIENT_ID,
                MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // The log goes to the log server rather than BASE_URL and through
        // sendGetRequestWithoutAuthority, with no converter since the listener is typed Void.
        String url = MelvozaPlatformConst.LOG_SERVER_URL + "api/cancelLog";

        Map<String, String> parameterMap = new HashMap<String, String>();
        // The ID comes from the manager's logged-in user, which relies on the login that drawPoint
        // performs before reaching this call.
        parameterMap.put("id", oauthManager.getLoginUserMelvozaId());
        parameterMap.put("hid", historyId);
        // point arrives as an int and is turned back into a string, so a value such as "0100"
        // given to drawPoint is sent here as "100".
        parameterMap.put("point", String.valueOf(point));
        parameterMap.put("pmid", pointMasterId);

        oauthManager.sendGetRequestWithoutAuthority(
                url,
                parameterMap,
                listener,
                null);

    }



    // ============================================================
    // サブクラス
    // ============================================================


    /**
     * 取引ID取得時のリスナ
     */
    protected static class GetHistoryIdResultListener implements MelvozaOAuthRequestListener<GetHistoryIdResult> {

        private final CountDownLatch latch;

        /**
         * Public fields are written by the callback and read by drawPoint after await. The latch,
         * not volatile, makes the writes visible, since actions before countDown happen-before a
         * successful return from await.
         */
        public GetHistoryIdResult result = null;

        public Throwable exception = null;

        public GetHistoryIdResultListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(GetHistoryIdResult result) {
            this.result = result;
            // The latch is released only after the field is stored, so a reader woken by await
            // finds it set.
            latch.countDown();
        }

        @Override
        public void onFailure(Throwable exception) {
            this.exception = exception;
            latch.countDown();
        }

    }

    /**
     * アメゴ減算時のリスナ
     */
    protected static class DrawPointResultListener implements MelvozaOAuthRequestListener<DrawPointResult> {

        private final CountDownLatch latch;

        /**
         * result and exception both stay null while the deduction is unanswered; drawPoint's
         * interrupt path uses that to tell a pending deduction from a failed one.
         */
        public DrawPointResult result = null;

        public Throwable exception = null;

        public DrawPointResultListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(DrawPointResult result) {
            this.result = result;
            latch.countDown();
        }

        @Override
        public void onFailure(Throwable exception) {
            this.exception = exception;
            latch.countDown();
        }

    }

    /**
     * アメゴキャンセル時のリスナ
     */
    protected static class CancelHistoryResultListener implements MelvozaOAuthRequestListener<CancelHistoryResult> {

        private final CountDownLatch latch;

        public CancelHistoryResult result = null;

        /**
         * drawPoint reads only this field: null after the wait counts as a successful cancel,
         * whether or not a result arrived.
         */
        public Throwable exception = null;

        public CancelHistoryResultListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(CancelHistoryResult result) {
            this.result = result;
            latch.countDown();
        }

        @Override
        public void onFailure(Throwable exception) {
            this.exception = exception;
            latch.countDown();
        }

    }

    /**
     * アメゴキャンセル時ログ用システムへのリクエストのリスナ
     */
    protected static class CancelLogResultListener implements MelvozaOAuthRequestListener<Void> {

        private final CountDownLatch latch;

        /**
         * No result field is kept because the log request has no converter and its listener is
         * typed Void.
         */
        public Throwable exception = null;

        public CancelLogResultListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(Void result) {
            // There is nothing to store on success; releasing the latch lets drawPoint go on to
            // report the deduction failure.
            latch.countDown();
        }

        @Override
        public void onFailure(Throwable exception) {
            this.exception = exception;
            latch.countDown();
        }

    }
}
