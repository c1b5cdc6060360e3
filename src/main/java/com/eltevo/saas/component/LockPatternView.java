/*
 * Custom view for a 3x3 unlock pattern. Touches are mapped to grid cells, collected into an
 * ordered list plus a drawn[][] mask, and reported to an OnPatternListener, while onDraw renders
 * the connecting path and the nine dots from the same state. A gesture runs DOWN (reset and first
 * hit), MOVE (every historical and current point tested) and UP (pattern reported); CANCEL clears
 * it. addCell is the only place that adds to the list and mask and resetPattern the only one that
 * clears them, which keeps the two in step. Display mode changes the colours or, in Animate, how
 * many cells are revealed over time.
 */
package com.eltevo.saas.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码控件：画出九个点和手指经过的连线，并回报手指经过的点
 */
public class LockPatternView extends View {
    private static final int SIZE = 3;
    private static final long ANIMATE_STEP = 700;// 动画模式下每个点的显示间隔（毫秒）

    /**
     * 九宫格中的一个点，row、column 为 0..2
     */
    public static class Cell {
        /**
         * One shared instance per position, so Cell.of returns the same object for the same
         * coordinates; Cell does not override equals, so pattern.indexOf relies on this identity.
         */
        private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

        static {
            for (int i = 0; i < SIZE; i++) {
                for (int j = 0; j < SIZE; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            // Throws ArrayIndexOutOfBoundsException for coordinates outside 0..2.
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * Correct：正常显示；Animate：按顺序逐个显示已有图案；Wrong：以错误颜色显示
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    /**
     * Callbacks are made synchronously from touch handling or clearPattern, and every list
     * argument is a fresh copy, so a listener may keep it.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in the order they were added; drawn mirrors membership so duplicate checks need no
     * list search.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(SIZE * SIZE);
    private final boolean[][] drawn = new boolean[SIZE][SIZE];
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private float touchX = -1, touchY = -1;// 手指位置，抬起后为-1
    /**
     * Uptime at which Animate mode was set; onDraw measures reveal progress from it.
     */
    private long animateStart;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private static final int COLOR_NORMAL = Color.parseColor("#9e9e9e");
    private static final int COLOR_CORRECT = Color.parseColor("#3492e9");
    private static final int COLOR_WRONG = Color.parseColor("#f55050");

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Each switch into Animate restarts the reveal from the first cell.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        if (displayMode == DisplayMode.Animate) {
            animateStart = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    /**
     * Unlike resetPattern, this also notifies the listener; ACTION_CANCEL goes through here.
     */
    public void clearPattern() {
        resetPattern();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            java.util.Arrays.fill(row, false);
        }
        // Any reset also drops Wrong or Animate back to Correct, so a new gesture starts in normal
        // colours.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square of the smaller side. When the height is UNSPECIFIED the measured height
        // is only a suggested minimum, so the width is used instead.
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = getMeasuredWidth();
        }
        setMeasuredDimension(side, side);
    }

    private float cellWidth() {
        return getWidth() / (float) SIZE;
    }

    private float cellHeight() {
        return getHeight() / (float) SIZE;
    }

    private float centerX(int column) {
        return (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return (row + 0.5f) * cellHeight();
    }

    /**
     * 手指所在的点（离点中心不超过点间距的0.35倍），没有则为null
     */
    private Cell cellAt(float x, float y) {
        // Truncating division picks the grid cell; on a 300-wide view each column is 100, so x =
        // 250 gives column 2.
        int column = (int) (x / cellWidth());
        int row = (int) (y / cellHeight());
        // Negative coordinates need their own test because (int) truncates toward zero, so x = -20
        // would otherwise map to column 0.
        if (x < 0 || y < 0 || column >= SIZE || row >= SIZE) {
            return null;
        }
        // Only the inner circle counts. On a 300x300 view the radius is 100*0.35 = 35, so
        // (150,180) is 30 from the centre cell's middle and hits, while (150,190) at 40 misses.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        float dx = x - centerX(column), dy = y - centerY(row);
        return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
    }

    /**
     * 加入手指经过的点；与上一个点之间隔着的未选点一并加入
     */
    private boolean detectAndAddHit(float x, float y) {
        Cell cell = cellAt(x, y);
        // Already-selected cells are ignored, so each cell appears at most once in a pattern.
        if (cell == null || drawn[cell.row][cell.column]) {
            return false;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row, dColumn = cell.column - last.column;
            // True only for a two-step jump with no axis at distance 1, such as (0,0)->(0,2),
            // (0,0)->(2,0) or (0,0)->(2,2); a knight-like move such as (0,0)->(1,2) has dRow 1 and
            // adds nothing in between.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                // Halving a delta of ±2 gives ±1, the skipped cell, and a delta of 0 stays 0; last
                // (2,0) to cell (0,2) gives middle (2-1, 0+1) = (1,1).
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                if (!drawn[middle.row][middle.column]) {
                    // Going through addCell means the listener sees the middle cell as its own
                    // step before the target.
                    addCell(middle);
                }
            }
        }
        addCell(cell);
        return true;
    }

    private void addCell(Cell cell) {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new gesture starts from an empty pattern in Correct mode, discarding
                // whatever was still shown.
                resetPattern();
                touch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Points batched between MOVE events are tested one by one so a fast swipe does
                // not pass over a cell's hit circle unseen.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    touch(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                touch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // -1 marks that no finger is down, so onDraw stops extending the line to a touch
                // point.
                touchX = touchY = -1;
                // A gesture that hit no cell reports nothing; onPatternDetected never receives an
                // empty pattern.
                if (!pattern.isEmpty()) {
                    invalidate();
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    private void touch(float x, float y) {
        // Checked before the hit is added so onPatternStart fires once per gesture, on its first
        // cell.
        boolean first = pattern.isEmpty();
        if (detectAndAddHit(x, y) && first && listener != null) {
            listener.onPatternStart();
        }
        touchX = x;
        touchY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int shown = pattern.size();
        if (displayMode == DisplayMode.Animate) {
            // One cell shows at once and one more every ANIMATE_STEP ms; 1500 ms after
            // setDisplayMode(Animate) gives 1 + 1500/700 = 1 + 2 = 3 cells.
            shown = Math.min(shown, 1 + (int) ((SystemClock.uptimeMillis() - animateStart) / ANIMATE_STEP));
            if (shown < pattern.size()) {
                // Another frame is scheduled only while cells remain hidden, so redrawing stops
                // once the reveal is complete.
                postInvalidateOnAnimation();
            }
        }
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        // Dot radius is 30% of the smaller cell side, a little inside the 35% hit radius used by
        // cellAt.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;

        // 连线
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(radius / 4);
        // rewind clears the reused Path but keeps its internal storage for the next frame.
        path.rewind();
        for (int i = 0; i < shown; i++) {
            Cell cell = pattern.get(i);
            if (i == 0) {
                path.moveTo(centerX(cell.column), centerY(cell.row));
            } else {
                path.lineTo(centerX(cell.column), centerY(cell.row));
            }
        }
        // The trailing segment to the finger is drawn only while touching and after at least one
        // cell.
        if (shown > 0 && touchX >= 0) {
            path.lineTo(touchX, touchY);
        }
        canvas.drawPath(path, pathPaint);

        // 九个点：外圈 + 选中时的实心圆
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                // indexOf < shown hides cells not yet revealed in Animate mode; in the other modes
                // shown equals the pattern size, so every drawn cell counts.
                boolean selected = drawn[row][column] && pattern.indexOf(Cell.of(row, column)) < shown;
                dotPaint.setStyle(Paint.Style.STROKE);
                dotPaint.setStrokeWidth(radius / 10);
                dotPaint.setColor(selected ? color : COLOR_NORMAL);
                canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
                dotPaint.setStyle(Paint.Style.FILL);
                // A selected dot gets a fill of radius/3, an idle one radius/6.
                canvas.drawCircle(centerX(column), centerY(row), selected ? radius / 3 : radius / 6, dotPaint);
            }
        }
    }
}
