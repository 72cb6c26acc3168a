/*
 * dispatchTouchEvent takes over touches once a drag starts at the content's edge: the child gets a
 * cancel, and the drag moves a shared offset that layoutChildren turns into positions for the
 * child, header and footer. On release the offset either slides back to 0, or parks at one bar
 * height and calls the listener. The owner must then call refreshFinish or loadmoreFinish; these
 * show a result and slide back after 500 ms. mState gates all of this: drags start only in
 * STATE_INIT, and mSlideRunnable returns STATE_DONE to STATE_INIT once the offset reaches 0.
 */
package com.brisanor.xygc.views.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 下拉刷新、上拉加载的布局。第一个子 View（来自 XML）是可拉动的内容，
 * 头部和尾部由本布局自己添加。
 */
public class PullToRefreshLayout extends ViewGroup {

	/**
	 * Called on the main thread from the touch release. No new pull starts until the matching
	 * finish method is called, because the state stays busy.
	 */
	public interface OnPullListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * STATE_DONE lasts from a finish call until the slide back reaches 0, and new pulls are
	 * refused during it.
	 */
	private static final int STATE_INIT = 0;
	private static final int STATE_REFRESHING = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_DONE = 3;

	/**
	 * Null when the layout has no XML child; touch handling and layoutChildren then leave
	 * everything in place.
	 */
	private View mPullableView;
	private TextView mTv_header;
	private LinearLayout mLl_footer;
	private ImageView mIv_loading;
	private TextView mTv_footer;

	private OnPullListener mListener;
	private boolean mPullDownEnable = true;
	private boolean mPullUpEnable = true;

	private int mState = STATE_INIT;
	// 内容的位移：大于 0 为下拉，小于 0 为上拉
	private float mOffset;
	/**
	 * Where mSlideRunnable is heading; it is set only through slideTo.
	 */
	private float mTarget;
	/**
	 * mDownY decides when the finger has moved past the touch slop; mLastY gives the change since
	 * the previous event.
	 */
	private float mDownY;
	private float mLastY;
	/**
	 * True from the MOVE that starts a drag until the UP or CANCEL; while it is true, events stay
	 * with this layout.
	 */
	private boolean mPulling;
	/**
	 * The direction is fixed when a drag starts, and the offset is clamped to that side.
	 */
	private boolean mPullDown;
	/**
	 * The header and footer height, and also the release threshold a drag must reach to trigger.
	 */
	private int mBarHeight;
	private int mTouchSlop;
	private Handler mHandler = new Handler();

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before initView adds the header and footer, so index 0 is still the XML child.
		mPullableView = getChildAt(0);
		initView();
	}

	private void initView() {
		Context context = getContext();
		float density = getResources().getDisplayMetrics().density;
		// 50 dp in pixels, e.g. 150 px at density 3.
		mBarHeight = (int) (50 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mTv_header = new TextView(context);
		mTv_header.setGravity(Gravity.CENTER);
		mTv_header.setTextColor(Color.GRAY);
		addView(mTv_header);

		mLl_footer = new LinearLayout(context);
		mLl_footer.setGravity(Gravity.CENTER);
		mIv_loading = new ImageView(context);
		mIv_loading.setVisibility(View.GONE);
		int size = (int) (24 * density);
		mLl_footer.addView(mIv_loading, new LinearLayout.LayoutParams(size, size));
		mTv_footer = new TextView(context);
		mTv_footer.setTextColor(Color.GRAY);
		mTv_footer.setPadding((int) (8 * density), 0, 0, 0);
		mLl_footer.addView(mTv_footer);
		addView(mLl_footer);
		updateText();
	}

	public View getPullableView() {
		return mPullableView;
	}

	public void setOnPullListener(OnPullListener listener) {
		mListener = listener;
	}

	public void setGifLoadmoreView(GifDrawable drawable) {
		mIv_loading.setImageDrawable(drawable);
	}

	public void setPullDownEnable(boolean enable) {
		mPullDownEnable = enable;
	}

	public void setPullUpEnable(boolean enable) {
		mPullUpEnable = enable;
	}

	/**
	 * @param result 0 成功，1 失败
	 */
	public void refreshFinish(int result) {
		// Ignored unless a refresh is running, so a late or repeated call does nothing.
		if (mState != STATE_REFRESHING) {
			return;
		}
		mState = STATE_DONE;
		mTv_header.setText(result == 0 ? "刷新成功" : "刷新失败");
		// The result text stays in view for 500 ms, then the header slides away.
		hideLater();
	}

	/**
	 * @param result 0 成功，1 失败
	 */
	public void loadmoreFinish(int result) {
		if (mState != STATE_LOADING) {
			return;
		}
		mState = STATE_DONE;
		mIv_loading.setVisibility(View.GONE);
		mTv_footer.setText(result == 0 ? "加载成功" : "加载失败");
		hideLater();
	}

	private void hideLater() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				slideTo(0);
			}
		}, 500);
	}

	private void updateText() {
		if (mState == STATE_REFRESHING) {
			mTv_header.setText("正在刷新...");
		} else if (mState == STATE_LOADING) {
			mIv_loading.setVisibility(View.VISIBLE);
			mTv_footer.setText("正在加载...");
		} else if (mState == STATE_INIT) {
			// The idle text switches to the release hint once the drag reaches one bar height.
			mTv_header.setText(mOffset >= mBarHeight ? "释放立即刷新" : "下拉刷新");
			mTv_footer.setText(-mOffset >= mBarHeight ? "释放立即加载" : "上拉加载更多");
		}
	}

	/**
	 * Removing any pending frame first keeps a single slide running; a new target replaces the old
	 * one.
	 */
	private void slideTo(float target) {
		mTarget = target;
		mHandler.removeCallbacks(mSlideRunnable);
		mHandler.post(mSlideRunnable);
	}

	private Runnable mSlideRunnable = new Runnable() {
		@Override
		public void run() {
			// Each frame closes a third of the remaining gap, at least 4 px, every 16 ms. From 150
			// to 0 the offset goes 100, 66.7, 44.4, 29.6 and so on; once the gap is no larger than
			// the step, it snaps to the target.
			float distance = Math.abs(mTarget - mOffset);
			float step = Math.max(distance / 3, 4);
			if (distance <= step) {
				mOffset = mTarget;
				// Only a slide home after a finish call resets the state; parking at plus or minus
				// one bar height keeps the busy state.
				if (mOffset == 0 && mState == STATE_DONE) {
					mState = STATE_INIT;
					updateText();
				}
			} else {
				mOffset += mTarget > mOffset ? step : -step;
				mHandler.postDelayed(this, 16);
			}
			// Runs on every frame, including the last one, so the views track the offset.
			layoutChildren();
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		// The DOWN always reaches the child and is always claimed, so this layout also receives
		// the MOVE and UP events that follow.
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mLastY = y;
			mPulling = false;
			super.dispatchTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			mLastY = y;
			// A drag starts at most once per gesture, only while idle, only past the slop, and
			// only when the child cannot scroll further that way; canScrollVertically(-1) being
			// false means the top is reached. The sign check on the offset lets a new drag catch a
			// bar that is still sliding home, but only in the same direction.
			if (!mPulling && mState == STATE_INIT && mPullableView != null
					&& Math.abs(y - mDownY) > mTouchSlop) {
				if (dy > 0 && mOffset >= 0 && mPullDownEnable
						&& !mPullableView.canScrollVertically(-1)) {
					mPulling = true;
					mPullDown = true;
				} else if (dy < 0 && mOffset <= 0 && mPullUpEnable
						&& !mPullableView.canScrollVertically(1)) {
					mPulling = true;
					mPullDown = false;
				}
				if (mPulling) {
					// Stops a slide that is still running, so it does not fight the finger.
					mHandler.removeCallbacks(mSlideRunnable);
					// 子 View 不再处理这次触摸
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// The child ends its own gesture on the cancel, so a pull does not also
					// register as a tap on the content.
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (mPulling) {
				// The content moves at half the finger's speed: with a 150 px bar, the finger must
				// travel 300 px to reach the threshold. The delta of the MOVE that starts the drag
				// is included.
				mOffset += dy / 2;
				// Reversing a pull-down stops at 0 instead of turning into a pull-up, and the
				// other way round.
				mOffset = mPullDown ? Math.max(mOffset, 0) : Math.min(mOffset, 0);
				updateText();
				layoutChildren();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancel ends a drag the same way an up does, so a gesture taken away still settles the
		// bar.
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// The UP is not passed to the child, which has already had a cancel.
				release();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void release() {
		// At most one threshold can hold, because the offset stays on one side. Reaching one bar
		// height parks the bar fully in view and starts the work.
		if (mOffset >= mBarHeight) {
			mState = STATE_REFRESHING;
			updateText();
			slideTo(mBarHeight);
			if (mListener != null) {
				// The state is already set, so a finish call made from inside onRefresh is
				// accepted.
				mListener.onRefresh(this);
			}
		} else if (-mOffset >= mBarHeight) {
			mState = STATE_LOADING;
			updateText();
			slideTo(-mBarHeight);
			if (mListener != null) {
				mListener.onLoadMore(this);
			}
		} else {
			// Short drags slide home with the state still STATE_INIT.
			slideTo(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		if (mPullableView != null) {
			// An unbounded height, as inside a ScrollView, takes the child's own measured height;
			// otherwise the child fills the given height exactly.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				mPullableView.measure(exactWidth, heightMeasureSpec);
				height = mPullableView.getMeasuredHeight();
			} else {
				mPullableView.measure(exactWidth,
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
		int barSpec = MeasureSpec.makeMeasureSpec(mBarHeight, MeasureSpec.EXACTLY);
		// Null before onFinishInflate, since initView runs only from there; the header and footer
		// are created together, so one check covers both.
		if (mTv_header != null) {
			mTv_header.measure(exactWidth, barSpec);
			mLl_footer.measure(exactWidth, barSpec);
		}
		// The header and footer are not counted: at rest they sit outside this view's bounds and
		// show only as the offset moves.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	private void layoutChildren() {
		if (mPullableView == null) {
			return;
		}
		// The offset is cut to whole pixels. The header sits just above the child and the footer
		// just below, so at offset 150 the header spans 0 to 150 and the child starts at 150.
		int offset = (int) mOffset;
		int width = getMeasuredWidth();
		int height = mPullableView.getMeasuredHeight();
		mPullableView.layout(0, offset, width, offset + height);
		mTv_header.layout(0, offset - mBarHeight, width, offset);
		mLl_footer.layout(0, offset + height, width, offset + height + mBarHeight);
		// Redraws after moves made outside a layout pass, such as those from touch events or slide
		// frames.
		invalidate();
	}
}
