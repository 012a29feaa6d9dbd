/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), which no registry
 * serves: a ListView whose row, swiped left, shows the menu that the creator fills; swiped right,
 * the menu closes. Tapping a menu button reports the row, the menu and the button's index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private MenuAdapter mMenuAdapter;

	private int mOpenPosition = INVALID_POSITION;
	private int mTouchPosition = INVALID_POSITION;
	private boolean isSwiping = false;
	private float mDownX;
	private float mDownY;
	private final int mSwipeSlop;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSwipeSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenPosition = INVALID_POSITION;
		mMenuAdapter = adapter == null ? null : new MenuAdapter(adapter);
		super.setAdapter(mMenuAdapter);
	}

	private void openMenu(int position) {
		mOpenPosition = position;
		if (mMenuAdapter != null) {
			mMenuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
			isSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (isSwiping) {
				return true;
			}
			float dx = ev.getX() - mDownX;
			if (mTouchPosition != INVALID_POSITION && Math.abs(dx) > mSwipeSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				isSwiping = true;
				// The menu opens or closes at once here, once the horizontal move passes the touch
				// slop, unlike the library, whose row slides with the finger and is then animated
				// open or shut; a right swipe on any row closes whatever menu is open.
				openMenu(dx < 0 ? mTouchPosition : INVALID_POSITION);
				// The row is neither clicked nor scrolled by this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Wraps each row of the client's adapter, with the menu beside it on the open row.
	 */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					mOpenPosition = INVALID_POSITION;
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					mOpenPosition = INVALID_POSITION;
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Unlike the library, which reuses convertView and hands its content view back to the
			// client's adapter, this stub builds a new row on every call and passes null to the
			// client, so the client never gets a recycled view.
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.addView(mAdapter.getView(position, null, parent),
					new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			if (position == mOpenPosition && mMenuCreator != null) {
				addMenu(row, position);
			}
			return row;
		}

		private void addMenu(LinearLayout row, final int position) {
			final SwipeMenu menu = new SwipeMenu();
			mMenuCreator.create(menu);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setBackground(item.getBackground());
				button.setText(item.getTitle());
				button.setTextColor(item.getTitleColor());
				button.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openMenu(INVALID_POSITION);
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				row.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}
}
