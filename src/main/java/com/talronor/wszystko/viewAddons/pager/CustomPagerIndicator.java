package com.talronor.wszystko.viewAddons.pager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * View Pager page indicator.
 *
 * Draws one dot per page of the pager and highlights the dot of the selected page.
 */
public class CustomPagerIndicator extends RelativeLayout{

    boolean visible = false;
    int selectedPage = 0, savedPage = 0;

    int pageCount;
    int dotSize;

    int dotY;
    /**
     * available width.
     */
    int width;
    /**
     * X coord of the first element
     */
    int startX;

    private Map colors;

    private DisplayMetrics displayMetrics;
    /**
     * stroke width of the dots
     */
    private float strokeWidth;
    private int contentWidth;

    private RectF[] dotRects;
    /**
     * set when the selected page has to be kept by the next setup
     * (restored state or page change).
     */
    private boolean pageChanged = false;

    private Paint strokePaint;
    private Paint fillPaint;

    private Paint activeStrokePaint;
    private Paint activeFillPaint;

    RectF activeRect;
    /**
     * For accessing the shared preferences.
     */
    private Context context;

    public CustomPagerIndicator(Context context) {
        super(context);
    }

    public CustomPagerIndicator(Context context, AttributeSet attribs) {
        super(context, attribs);

    }

    public CustomPagerIndicator(Context context, AttributeSet attribs, int style){
        super(context, attribs, style);
    }

    /**
     * Prepares the indicator for the user.
     */
    final void setupDots(){

        //CANVAS SECTION
        strokeWidth = 1 * displayMetrics.density; // 1dp on the phone

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor((int)colors.get(IndicatorColorKeys.BACKGROUND_STROKE));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor((int)colors.get(IndicatorColorKeys.BACKGROUND_FILL));
        fillPaint.setStyle(Paint.Style.FILL);

        activeStrokePaint = new Paint();
        activeStrokePaint.setAntiAlias(true);
        activeStrokePaint.setColor((int)colors.get(IndicatorColorKeys.ACTIVE_STROKE));
        activeStrokePaint.setStyle(Paint.Style.STROKE);
        activeStrokePaint.setStrokeWidth(strokeWidth);

        activeFillPaint = new Paint();
        activeFillPaint.setAntiAlias(true);
        activeFillPaint.setColor((int)colors.get(IndicatorColorKeys.ACTIVE_FILL));
        activeFillPaint.setStyle(Paint.Style.FILL);

        //10 dp at the phone - always hardcoded
        dotSize = (int)(10 * displayMetrics.density);

        // n dots with a one-dot gap between each pair. Example: 3 pages at density 2 give dotSize
        // 20 and contentWidth (3*2-1)*20 = 100. With width 720, startX is 360-50 = 310.
        contentWidth = (pageCount * 2 - 1) * dotSize;
        //the first element should start at this position
        startX = width / 2 - (contentWidth / 2);
        dotY = (int)(5 * displayMetrics.density); //5 dp

        dotRects = new RectF[pageCount];

        for(int i = 0; i < pageCount; i++){
            // The left edges of neighbouring dots are 2*dotSize apart: a dot, then a gap of the
            // same width.
            int startXPos = i * 2 * dotSize + startX, startYPos = dotY;
            int endXPos = startXPos + dotSize, endYPos = startYPos + dotSize;

            dotRects[i] = new RectF(startXPos, startYPos, endXPos, endYPos);
        }

        // The page is kept only when a restore or setActivOnPage has set pageChanged. The flag is
        // cleared below, so the next setup starts from page 0 again.
        if(pageChanged == false){
            //without a kept page the indicator starts from the first page
            savedPage = 0;
            selectedPage = 0;
        }
        // This uses the same geometry as dotRects[selectedPage], so the active dot covers that
        // inactive dot exactly.
        int activeStartX = startX + selectedPage * 2 *dotSize;
        int activeEndX = startX + selectedPage * 2 *dotSize + dotSize;

        activeRect = new RectF(activeStartX, dotY, activeEndX, dotY + dotSize);

        pageChanged = false;
    }

    /**
     * The inactive dots are drawn first so that the active dot is painted over them.
     */
    private void drawInactiveDots(Canvas canvas){
        for(int i = 0; i < pageCount; i++){
            // Fill comes before stroke so the outline stays visible on top.
            canvas.drawOval(dotRects[i], fillPaint);
            canvas.drawOval(dotRects[i], strokePaint);
        }
    }

    private void drawActiveDot(Canvas canvas){
        canvas.drawOval(activeRect, activeFillPaint);
        canvas.drawOval(activeRect, activeStrokePaint);
    }

    public void attachToPager(ViewPager pager, final Context context, Map colors){

        this.colors = colors;
        this.context = context;

        displayMetrics = context.getResources().getDisplayMetrics();

        // With fewer than two pages no listener is attached and visible stays false. Otherwise the
        // dots are set up for the pager's pages and drawn.
        if(pager.getAdapter().getCount() == 0 || pager.getAdapter().getCount() == 1){
            visible = false;
        }else{
            // setOnPageChangeListener replaces any listener already set on the pager.
            pager.setOnPageChangeListener(new IndicatorPageListener(this, pager));
            pageCount = pager.getAdapter().getCount();
            width = getWidth();
            setupDots();
            visible = true;
            setWillNotDraw(false);
        }


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        if(visible){
            pageChanged = true;
            setupDots();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(visible){

            drawInactiveDots(canvas);
            drawActiveDot(canvas);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);

        // Keeps the restored page so that the next setupDots does not reset it to 0.
        pageChanged = true;

        // context is null until attachToPager has run; in that case the saved page is not read.
        if(context != null){
            // The same preference file and key as in onSaveInstanceState, shared by every
            // indicator instance.
            SharedPreferences gallerySP = context.getSharedPreferences("page_indicator_shared_preferences", Context.MODE_PRIVATE);
            savedPage = gallerySP.getInt("page_selected_key", 0);
            selectedPage = savedPage;

            invalidate();
        }

    }

    /**
     * Save the current position, so it can be shown next time the
     * indicator will be shown
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        pageChanged = false;

        // commit writes synchronously, so the page is stored before the state is returned.
        if(context != null){
            context.getSharedPreferences("page_indicator_shared_preferences", Context.MODE_PRIVATE)
                    .edit().putInt("page_selected_key", savedPage).commit();
        }

        return super.onSaveInstanceState();
    }

    /**
     * Set the active page
     */
    public void setActivOnPage(int page){
        // activeRect is rebuilt only in setupDots, so the new page is drawn only after the next
        // setup.
        this.selectedPage = page;
        savedPage = page;
        pageChanged = true;
    }
}
