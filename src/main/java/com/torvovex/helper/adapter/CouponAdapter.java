/*
 * Feeds a list with rows of two coupon cells, reusing each row's views through a ViewHolder kept
 * in the row's tag. Each bound cell also carries its CouponModel in its own tag, which the one
 * shared onClick reads back to open the coupon link, showing a toast when that fails. addItems
 * appends to the very list the adapter was given and does not notify, so callers call
 * notifyDataSetChanged afterwards.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.britevio.helper.R;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.utils.AppUtils;

import java.util.List;

/**
 * 每行显示两张优惠券，second 为空时隐藏右边一张
 */
public class CouponAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The caller's list itself, not a copy, so changes by the caller and by addItems both show up
     * in getCount.
     */
    private List<Pair<CouponModel, CouponModel>> rows;

    // the views' own context is used: the list's answer may arrive while its fragment is detached
    public CouponAdapter(Context context, List<Pair<CouponModel, CouponModel>> rows) {
        this.rows = rows;
    }

    public void addItems(List<Pair<CouponModel, CouponModel>> items) {
        rows.addAll(items);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_row, parent, false);
            holder = new ViewHolder();
            // Listeners are set once when a row is inflated; the coupon a cell opens is read from
            // its tag at click time, so recycled rows still open the right coupon.
            holder.left = convertView.findViewById(R.id.coupon_left);
            holder.right = convertView.findViewById(R.id.coupon_right);
            holder.left.setOnClickListener(this);
            holder.right.setOnClickListener(this);
            // The row view's tag holds the holder while each cell's tag holds its coupon, so the
            // two never collide.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Pair<CouponModel, CouponModel> row = rows.get(position);
        bindCoupon(holder.left, row.first);
        if (row.second == null) {
            // INVISIBLE rather than GONE keeps the space of the right cell in the row; the cell
            // still holds its old tag but takes no taps while invisible.
            holder.right.setVisibility(View.INVISIBLE);
        } else {
            holder.right.setVisibility(View.VISIBLE);
            bindCoupon(holder.right, row.second);
        }
        return convertView;
    }

    private void bindCoupon(View cell, CouponModel coupon) {
        Context context = cell.getContext();
        cell.setTag(coupon);
        // Glide replaces any load still pending on a recycled ImageView with this one, so an old
        // picture does not land in a reused cell.
        Glide.with(context).load(coupon.getPic()).into((ImageView) cell.findViewById(R.id.coupon_pic));
        ((TextView) cell.findViewById(R.id.coupon_title)).setText(coupon.getTitle());
        ((TextView) cell.findViewById(R.id.coupon_price)).setText(context.getString(R.string.coupon_price, coupon.getPrice()));
        ((TextView) cell.findViewById(R.id.coupon_amount)).setText(context.getString(R.string.coupon_amount, coupon.getCoupon()));
    }

    @Override
    public void onClick(View v) {
        // bindCoupon set this tag; cell views carry no other tag.
        CouponModel coupon = (CouponModel) v.getTag();
        if (!AppUtils.openTaobaoLink(v.getContext(), coupon.getUrl())) {
            Toast.makeText(v.getContext().getApplicationContext(), "尚未安装手机淘宝", Toast.LENGTH_LONG).show();
        }
    }

    private static class ViewHolder {
        View left;
        View right;
    }
}
