package app.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import jp.co.minovan.cctvviewer.R;

/**
 * Builds and shows modal dialogs from string-array resources or title/text maps. The dialog text
 * goes into a custom two-TextView layout.
 */
public final class DialogHelper {

    /**
     * ダイアログのBuilderを作成します。
     *
     * @param context Context of Activity class
     * @param resId   R.array value
     * @return AlertDialog.Builder
     */
    private static AlertDialog.Builder createBuilder(final Context context,
                                                     final int resId) {
        return createMessageBuilder(context,
                getTextArrayWithNewlines(context, resId));
    }



    /**
     * メッセージのみ含むダイアログを作成します。
     *
     * @param context Context of Activity class
     * @param parts   メッセージの含むstring値のArray
     * @return AlertDialog.Builder
     */
    private static AlertDialog.Builder createMessageBuilder(
            final Context context, final String[] parts) {

        int padding = 30;
        float titleTextSize = 20.0F;
        float bodyTextSize = 17.0F;
        int titleBottomPadding = 10;
        int side = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //Back以外のキー入力を無効にする
        DialogInterface.OnKeyListener key = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                // Returning true consumes the event. Every key except Back is swallowed, including
                // both down and up events. Back passes through, so it cancels the dialog and fires
                // the cancel listener.
                return keyCode != KeyEvent.KEYCODE_BACK;
            }
        };
        builder.setOnKeyListener(key);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        builder.setView(layout);

        TextView titleText = new TextView(context);
        // Precondition: parts has at least two elements. Element 0 is the large centred title and
        // element 1 is the body. A null element shows as empty text.
        titleText.setText(parts[0]);
        titleText.setTextSize(titleTextSize);
        titleText.setGravity(Gravity.CENTER);
        titleText.setPadding(side, side, side, titleBottomPadding);
        layout.addView(titleText);

        TextView bodyText = new TextView(context);
        bodyText.setText(parts[1]);
        bodyText.setTextSize(bodyTextSize);
        bodyText.setGravity(Gravity.CENTER);
        layout.addView(bodyText);
        // Padding values are raw pixels, not dp. Text sizes are in sp.
        layout.setPadding(padding, side, padding, side);

        return builder;

    }

    /**
     * OnCancelListener を生成する
     *
     * @param cancelListener OnClickListener to set
     * @return OnCancelListener
     */
    private static DialogInterface.OnCancelListener createCancelListener(
            final DialogInterface.OnClickListener cancelListener) {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                if (null != cancelListener) {
                    // The which value is 0, not a BUTTON_ constant (those are negative). Listeners
                    // that switch on which see a cancel as neither button. A null listener makes
                    // cancel a no-op.
                    cancelListener.onClick(dialog, 0);
                }
            }
        };
    }

    /**
     * 改行コードがきた場合、端末に合わせて置き換える
     *
     * @param context Context of Activity class
     * @param resId   R.string value
     * @return String
     */
    public static String getTextWithNewlines(
            final Context context, final int resId) {
        String regex = "\u00a5n";
        String text =
                context.getResources().getString(resId).replace(regex,
                        System.getProperty("line.separator"));
        return text;
    }

    /**
     * 改行コードがきた場合、端末に合わせて置き換える
     *
     * @param context Context of Activity class
     * @param resId   R.array value
     * @return String
     */
    public static String[] getTextArrayWithNewlines(
            final Context context, final int resId) {
        String regex = "\u00a5n";
        String[] text =
                context.getResources().getStringArray(resId);
        // Only element 1, the body, is converted. The title keeps the sequence as is. The array
        // must have at least two elements.
        text[1] = text[1].replace(regex,
                System.getProperty("line.separator"));
        return text;
    }

    /**
     * 指定されたリソースより取得したテキストをダイアログに
     * 表示して、ユーザーからの確認を要求します。
     *
     * @param context        Context of Activity class
     * @param resId          R.array value
     * @param positiveAction AlertDialog.setPositiveButton click listener
     * @param negativeAction AlertDialog.setNegativeButton ClickListener
     */
    public static void showConfirmDialog(final Context context,
                                         final int resId,
                                         final DialogInterface.OnClickListener positiveAction,
                                         final DialogInterface.OnClickListener negativeAction) {
        AlertDialog.Builder builder =
                createBuilder(context, resId);
        // Cancelling by Back behaves like pressing the negative button.
        builder.setOnCancelListener(createCancelListener(negativeAction));
        builder.setPositiveButton(R.string.btn_alert_ok, positiveAction);
        builder.setNegativeButton(R.string.btn_alert_cancel, negativeAction);
        builder.create();
        builder.show();
    }

    /**
     * 指定のメッセージをダイアログに表示して、ユーザーからの確認を要求します。
     *
     * @param context        Context of Activity class
     * @param parts          メッセージの含む値のMap
     * @param positiveAction AlertDialog.setPositiveButton click listener
     */
    public static void showMapDialog(final Context context,
                                     final Map<String, String> parts,
                                     final DialogInterface.OnClickListener positiveAction) {
        showMapDialogWithDetail(context, parts, positiveAction, null);
    }

    /**
     * 指定のメッセージをダイアログに表示して、ユーザーに詳細ボタンを表示します。
     *
     * @param context        Context of Activity class
     * @param parts          メッセージの含むの値のMap
     * @param positiveAction OKボタンのclick listener
     * @param detailAction   AlertDialog.setPositiveButton click listener
     */
    public static void showMapDialogWithDetail(final Context context,
                                               final Map<String, String> parts,
                                               final DialogInterface.OnClickListener positiveAction,
                                               final DialogInterface.OnClickListener detailAction) {
        // A missing "Title" or "Text" key gives null, which shows as empty text.
        String[] strTexts = {parts.get("Title"), parts.get("Text")};
        AlertDialog.Builder builder =
                createMessageBuilder(context, strTexts);
        // Cancel always calls positiveAction, the OK action, even when a detail button is shown.
        builder.setOnCancelListener(createCancelListener(positiveAction));
        if (detailAction == null) {
            builder.setPositiveButton(R.string.btn_alert_ok, positiveAction);
        } else {
            // With a detail action, Detail takes the positive slot and OK moves to the negative
            // slot.
            builder.setPositiveButton(R.string.btn_alert_detail, detailAction);
            builder.setNegativeButton(R.string.btn_alert_ok, positiveAction);
        }
        builder.create();
        builder.show();
    }

    /**
     * 指定されたリソースより取得したテキストをダイアログに
     * 表示して、ユーザーの確認を要求します。
     *
     * @param context        Context of Activity class
     * @param resId          R.array value
     * @param positiveAction AlertDialog.setPositiveButton click listener
     */
    public static void showOkDialog(final Context context, final int resId,
                                    final DialogInterface.OnClickListener positiveAction) {
        AlertDialog.Builder builder =
                createBuilder(context, resId);
        builder.setOnCancelListener(createCancelListener(positiveAction));
        builder.setPositiveButton(R.string.btn_alert_ok, positiveAction);
        builder.create();
        builder.show();
    }

    /**
     * 指定されたリソースより取得したテキストをダイアログに
     * 表示します。
     *
     * @param context        Context of Activity class
     * @param resId          R.array value
     * @param positiveAction AlertDialog.setPositiveButton click listener
     */
    public static void showNoticeDialog(final Context context,
                                        final int resId,
                                        final DialogInterface.OnClickListener positiveAction) {
        AlertDialog.Builder builder =
                createBuilder(context, resId);
        builder.setOnCancelListener(createCancelListener(positiveAction));
        builder.setPositiveButton(R.string.btn_alert_ok, positiveAction);
        builder.create();
        builder.show();
    }

    /**
     * 指定されたリソースより取得したテキストを指定した時間だけ表示する。
     *
     * @param context        Context of Activity class
     * @param resId          R.array value
     * @param positiveAction 表示時間経過後に呼び出すclick listener
     * @param waitTime       表示時間（ミリ秒）
     */
    public static void showTimedDialog(final Context context,
                                       final int resId,
                                       final DialogInterface.OnClickListener positiveAction,
                                       final long waitTime) {
        final AlertDialog dialog =
                createBuilder(context, resId)
                        .create();
        dialog.show();
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, usually the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // positiveAction must be non-null and receives a null dialog. It still runs after
                // the delay even if Back already cancelled the dialog. It runs before dismiss().
                positiveAction.onClick(null, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        }, waitTime);
    }

    /**
     * 再試行有無のダイアログを表示します。
     *
     * @param context        Context of Activity class
     * @param resId          R.array value
     * @param positiveAction AlertDialog.setPositiveButton click listener
     * @param negativeAction AlertDialog.setNegativeButton click listener
     */
    public static void showRetryDialog(final Context context,
                                       final int resId,
                                       final DialogInterface.OnClickListener positiveAction,
                                       final DialogInterface.OnClickListener negativeAction) {

        AlertDialog.Builder builder =
                createBuilder(context, resId);
        // Cancelling counts as choosing Disconnect.
        builder.setOnCancelListener(createCancelListener(negativeAction));
        builder.setPositiveButton(R.string.btn_alert_retry, positiveAction);
        builder.setNegativeButton(R.string.btn_alert_disconnect, negativeAction);
        builder.create();
        builder.show();
    }
}
