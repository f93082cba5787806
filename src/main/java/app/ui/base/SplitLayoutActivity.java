/*
 * Stacks four horizontal panels vertically inside the base mainLayout, in the order one, two,
 * three, four from top to bottom. onCreate inserts the column at index 0, so views added later
 * with addView are drawn above it. Subclasses add content to panels two and four and set each
 * panel's height in unscaled units.
 */
package app.ui.base;

import android.view.View;
import android.widget.LinearLayout;

public class SplitLayoutActivity extends BaseActivity
{
    private LinearLayout panelFour;
    private LinearLayout panelTwo;
    private LinearLayout panelOne;
    private LinearLayout panelThree;

    @Override
    public void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout v = new LinearLayout(this);
        v.setOrientation(android.widget.LinearLayout.VERTICAL);
        addViewAt(v, 0);

        panelOne=new LinearLayout(this);
        v.addView(panelOne);

        panelTwo=new LinearLayout(this);
        v.addView(panelTwo);

        panelThree=new LinearLayout(this);
        v.addView(panelThree);

        panelFour=new LinearLayout(this);
        v.addView(panelFour);
    }

    protected void addToPanelTwo(View view)
    {
        panelTwo.addView(view);
    }

    protected void addToPanelFour(View view)
    {
        panelFour.addView(view);
    }

    /**
     * Width stays MATCH_PARENT because createLayoutParams scales only positive sizes. A height of
     * 100 with heightScale 2 becomes 200 pixels. These setters must be called after onCreate,
     * which creates the panels.
     */
    protected final void setPanelTwoHeight(int height) {
        panelTwo.setLayoutParams(createLayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    protected final void setPanelThreeHeight(int height) {
        panelThree.setLayoutParams(createLayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    protected final void setPanelOneHeight(int height) {
        panelOne.setLayoutParams(createLayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    protected final void setPanelFourHeight(int height) {
        panelFour.setLayoutParams(createLayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

}
