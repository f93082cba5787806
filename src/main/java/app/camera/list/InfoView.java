/*
 * Shows an information screen with a header title and a scrolling block of text over a stretched
 * background image. The text is built once in the constructor from a string array resource, the
 * app's version name and the lines of a bundled compliance text asset, and nothing updates it
 * afterwards.
 */
package app.camera.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.ui.base.ScaledFrameLayout;
import app.display.DisplaySizes;
import app.support.AppConfig;
import app.support.DialogHelper;
import app.widget.ScaledImageView;
import app.widget.TitleTextView;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import jp.co.minovan.cctvviewer.R;

public class InfoView extends ScaledFrameLayout {

    private final static int headerWidth = DisplaySizes.DISPLAY_WIDTH_SMALL;
    private final static int contentWidth = DisplaySizes.DISPLAY_WIDTH_SMALL;
    /**
     * The content height is the large display width minus the 68-unit header and another 74.
     */
    private final static int contentHeight = DisplaySizes.DISPLAY_WIDTH_LARGE
            - 68 - 74;
    /**
     * The text is 25 units narrower than the content area it scrolls in.
     */
    private final static int textWidth = contentWidth - 25;

    public InfoView(Context context) {
        super(context);

        // --背景部分--------------------------------------
        setBackgroundColor(Color.BLACK);

        // --ごっそり識別用Layout--------------------------------------
        LinearLayout wholeLayout = new LinearLayout(context);
        LinearLayout titleLayout = new LinearLayout(context);
        FrameLayout contentLayout = new FrameLayout(context);

        wholeLayout.addView(titleLayout);
        wholeLayout.addView(contentLayout);
        wholeLayout.setOrientation(LinearLayout.VERTICAL);

        // -タイトルヘッダー部分---標準テンプレート---------------------------------------
        titleLayout.setBackgroundResource(R.drawable.c999_bar_header);
        titleLayout.setLayoutParams(createLayoutParams(headerWidth, 68));
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);

        TitleTextView titleText = new TitleTextView(context);
        titleText.setText(R.string.lbl_info_header_title);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(28.0f);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textLayoutParams.weight = 1.0f;

        textLayout.setLayoutParams(textLayoutParams);
        textLayout.setGravity(Gravity.CENTER);
        textLayout.addView(titleText);

        titleLayout.addView(textLayout);
        // -コンテンツ部分-------------------------------------------------------------
        LinearLayout imageLayout = new LinearLayout(context);
        ScaledImageView imageView = new ScaledImageView(context);
        imageView.setImageResource(R.drawable.c999_list_bg);
        imageView.setScaleType(ScaleType.FIT_XY);
        imageLayout.addView(imageView, createLayoutParams(contentWidth, contentHeight));

        contentLayout.addView(imageLayout);

        LinearLayout linearLayout = new LinearLayout(context);

        // --text----------------------------------------
        TitleTextView titleTextView = new TitleTextView(context);
        titleTextView.setSingleLine(false);
        titleTextView.setTextSize(22.0f);
        // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT and is passed here as the height,
        // so the text block grows with its content.
        linearLayout.addView(titleTextView, createLayoutParams(textWidth, -2));

        ScrollView scrollView = new ScrollView(context);
        scrollView.setFadingEdgeLength(0);
        // The ScrollView goes into the same FrameLayout as the image, so the text scrolls over a
        // fixed background.
        scrollView.addView(linearLayout);

        contentLayout.addView(scrollView, createLayoutParams(contentWidth, contentHeight));
        // --メッセージ追加----------------------------------------
        String[] textArray = DialogHelper.getTextArrayWithNewlines(context,
                R.array.M007_001);

        StringBuilder sbuilder = new StringBuilder();
        // Index 1 of the array is used, so the resource must have at least two entries or this
        // line throws; index 0 is not shown here.
        sbuilder.append(textArray[1]);
        sbuilder.append("    " + getResources().getString(R.string.lbl_info_version) + " : ");
        // Four newlines separate the version line from the compliance text that follows.
        sbuilder.append(AppConfig.getVersionName(context) + "\n\n\n\n");
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = context.getAssets().open("text/compliance.txt");
            reader = new BufferedReader(new InputStreamReader(is));

            String testStr = null;
            while ((testStr = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets a newline back, the last one
                // included; after an IOException the text read so far is still shown.
                sbuilder.append(testStr + "\n");
            }
        } catch (IOException e) {
            // 読み込めた分だけを表示する
        } finally {
            // Closing the reader also closes the asset stream under it; if open failed, reader is
            // still null and there is nothing to close.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {

            }
        }
        titleTextView.setText(sbuilder);
        setScaledPadding(linearLayout, 15, 0, 10);
        addView(wholeLayout);
    }
}
