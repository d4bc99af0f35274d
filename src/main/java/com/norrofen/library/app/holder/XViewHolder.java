package com.norrofen.library.app.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder 公共Holder类 主要完成对View初始化和Value赋值
 * 
 */
public class XViewHolder {
	/**
	 * Caches findViewById results per id for this row; a missing id stores null, which reads as
	 * absent, so it is searched again each call.
	 */
	private SparseArray<View> viewArray = new SparseArray<View>();
	/**
	 * 适配器View对象
	 */
	private View mConvertView;
	/**
	 * View索引值
	 */
	private int mPosition;

	/**
	 * ViewHolder 构造函数
	 * 
	 * @param context
	 * @param parent
	 * @param layoutID
	 * @param position
	 */
	public XViewHolder(Context context, int position, ViewGroup parent,
			int layoutID) {
		this.mPosition = position;
		// attachToRoot is false: the adapter adds the row itself, while parent still supplies the
		// layout params.
		this.mConvertView = LayoutInflater.from(context).inflate(layoutID,
				parent, false);
		// The tag links the row view back to this holder; get() depends on it when the view is
		// recycled.
		this.mConvertView.setTag(this);

	}

	/**
	 * 获取ViewHolder
	 * 
	 * @param context
	 * @param convertView
	 * @param parent
	 * @param layoutID
	 * @param position
	 * @return
	 */
	public static XViewHolder get(Context context, int position,
			View convertView, ViewGroup parent, int layoutID) {
		XViewHolder holder = null;
		if (convertView == null) {
			holder = new XViewHolder(context, position, parent, layoutID);
		} else {
			// A recycled view must carry an XViewHolder tag, or the cast throws, or a null tag
			// fails on the next line; layoutID is ignored and only the position is refreshed.
			holder = (XViewHolder) convertView.getTag();
			holder.mPosition = position;
		}

		return holder;
	}

	/**
	 * 获取View对象
	 * 
	 * @param viewID
	 * @return
	 */
	public <T extends View> T getView(int viewID) {
		View view = viewArray.get(viewID);
		if (view == null) {
			view = this.mConvertView.findViewById(viewID);
			viewArray.put(viewID, view);
		}
		// Unchecked cast: a wrong T surfaces as ClassCastException at the caller's assignment.
		return (T) view;
	}

	/**
	 * 设置TextView默认值
	 * 
	 * @param viewID
	 * @param value
	 * @return
	 */
	public XViewHolder setTextViewValue(int viewID, String value) {
		// These setters cast without checking: an id of another view type throws
		// ClassCastException, and an id absent from the layout throws NullPointerException.
		TextView tView = (TextView) getView(viewID);
		tView.setText(value);
		return this;
	}

	/**
	 * 设置TextView文字和文字颜色
	 * 
	 * @param viewID
	 * @param value
	 * @param valueColor
	 * @return
	 */
	public XViewHolder setTextViewValueAndColor(int viewID, String value,
			int valueColor) {
		TextView tView = (TextView) getView(viewID);
		tView.setText(value);
		tView.setTextColor(valueColor);
		return this;
	}

	/**
	 * 设置Button默认文本
	 * 
	 * @param viewID
	 * @param value
	 * @return
	 */
	public XViewHolder setButtonValue(int viewID, String value) {
		Button btState = (Button) getView(viewID);
		btState.setText(value);
		return this;
	}

	/**
	 * 设置按键文本和文字颜色
	 * 
	 * @param viewID
	 * @param value
	 * @param valueColor
	 * @return
	 */
	public XViewHolder setButtonValueAndColor(int viewID, String value,
			int valueColor) {
		Button btState = (Button) getView(viewID);
		btState.setText(value);
		btState.setTextColor(valueColor);
		return this;
	}

	/**
	 * 设置按键文本和按键背景颜色
	 * 
	 * @param viewID
	 * @param value
	 * @param backColor
	 * @return
	 */
	public XViewHolder setButtonValueAndBackColor(int viewID, String value,
			int backColor) {
		Button btState = (Button) getView(viewID);
		btState.setText(value);
		btState.setBackgroundColor(backColor);
		return this;
	}

	/**
	 * 设置按键文本、文字颜色和按键背景颜色
	 * 
	 * @param viewID
	 * @param value
	 * @param valueColor
	 * @param backColor
	 * @return
	 */
	public XViewHolder setButtonValueAndBackColor(int viewID, String value,
			int valueColor, int backColor) {
		Button btState = (Button) getView(viewID);
		btState.setText(value);
		btState.setTextColor(valueColor);
		btState.setBackgroundColor(backColor);
		return this;
	}

	/**
	 * 设置View是否可见
	 * 
	 * @param viewID
	 * @param isvisable
	 *            : 是否可见 true:可见
	 * @param isGoneOrInvisable
	 *            : 不可见的表现（Gone,Invisable）
	 * @return
	 */
	public XViewHolder setViewIsVisible(int viewID, Boolean isvisable,
			Boolean isGoneOrInvisable) {
		View view = getView(viewID);
		// Both flags are boxed; null for isvisable, or for isGoneOrInvisable when hiding, throws
		// NullPointerException on unboxing.
		if (isvisable) {
			view.setVisibility(View.VISIBLE);
		} else {
			if (isGoneOrInvisable) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
		}
		return this;
	}

	/**
	 * 设置ImageView的默认图片
	 * 
	 * @param viewID
	 * @param resID
	 * @return
	 */
	public XViewHolder setImageResource(int viewID, int resID) {
		ImageView view = (ImageView) getView(viewID);
		view.setImageResource(resID);
		return this;
	}

	/**
	 * 设置ImageView的默认图片
	 * 
	 * @param viewID
	 * @param bm
	 * @return
	 */
	public XViewHolder setImageBitmap(int viewID, Bitmap bm) {
		ImageView view = (ImageView) getView(viewID);
		view.setImageBitmap(bm);
		return this;
	}

	/**
	 * 返回生成的ConvertView
	 * 
	 * @return View
	 */
	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 获取View的position
	 * 
	 * @return int
	 */
	public int getPostion() {
		return mPosition;
	}
}
