// Stand-in for BadgeView (q.rorbin.badgeview): a round badge in a chosen colour, sized by the badge text size, placed by gravity.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

public class QBadgeView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textSize;
    private int gravity = Gravity.END | Gravity.TOP;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        setBadgeTextSize(11, true);
    }

    public QBadgeView setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    /**
     * @param isSpValue true: size in sp, false: size in pixels
     */
    public QBadgeView setBadgeTextSize(float size, boolean isSpValue) {
        textSize = isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()) : size;
        invalidate();
        return this;
    }

    /** Where the badge sits in this view, a Gravity value. */
    public QBadgeView setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int diameter = (int) (textSize * 1.6f);
        Rect badge = new Rect();
        Gravity.apply(gravity, diameter, diameter, new Rect(0, 0, getWidth(), getHeight()), badge);
        canvas.drawCircle(badge.exactCenterX(), badge.exactCenterY(), diameter / 2f, backgroundPaint);
    }
}
